/*
 * Exposes static entry points that start and stop playback through the singleton player in
 * com.torvalia.trtclibrary while presenting callbacks with this package's own types. startPlay
 * wraps the caller's listener in an anonymous subclass of the library listener. Each callback
 * first runs the superclass handler and then, if a caller listener was supplied, forwards the
 * event to it. Where an event carries TRTCCloudDef or TRTCUserInfo objects, they are copied field
 * by field into the com.torvalia.roomlibrary.trtc versions before forwarding. stopPlay goes back
 * through the same getInstance() accessor, so both calls act on whatever instance that accessor
 * returns.
 */
package com.torvalia.roomlibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.torvalia.trtclibrary.trtc.TRTCCloudDef;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;

import java.util.ArrayList;

/**
 * Static-only facade; it holds no state of its own, and every call is delegated to
 * com.torvalia.trtclibrary.TRTCLivePlayer.getInstance().
 */
public class TRTCLivePlayer {
    /**
     * The unqualified TRTCListener parameter is this package's listener type, not the library one,
     * so callers never touch library classes. A null trtcListener is allowed: each callback checks
     * it and then only runs the superclass handler. The listener is final because the anonymous
     * adapter captures it.
     */
    public static void startPlay(final Context context, final FrameLayout rootView, final String uid, final String flvPlayUrl, final boolean mute, final TRTCListener trtcListener){
        // Fully qualified to tell it apart from the parameter type of the same simple name; this
        // adapter object is the one handed to the library player at the end of the method.
        final com.torvalia.trtclibrary.TRTCListener trtcListener1 = new com.torvalia.trtclibrary.TRTCListener() {
            @Override
            public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
                // super runs before forwarding in every override here except onFirstVideoFrame, so
                // library-side handling happens even when the caller passes no listener.
                super.onError(errorCode, errorMsg, extraInfo);
                // Every forwarding step is guarded the same way, which makes a null caller
                // listener mean "superclass handling only".
                if (trtcListener != null) {
                    trtcListener.onError(errorCode, errorMsg, extraInfo);
                }
            }

            // Warnings are forwarded unchanged, with the same Bundle reference the library
            // supplied.
            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                super.onWarning(warningCode, warningMsg, extraInfo);
                if (trtcListener != null) {
                    trtcListener.onWarning(warningCode, warningMsg, extraInfo);
                }
            }

            @Override
            public void onEnterRoom(long result) {
                super.onEnterRoom(result);
                if (trtcListener != null) {
                    trtcListener.onEnterRoom(result);
                }
            }

            @Override
            public void onExitRoom(int reason) {
                super.onExitRoom(reason);
                if (trtcListener != null) {
                    trtcListener.onExitRoom(reason);
                }
            }

            // Room-connection results are plain ints and strings, so they pass straight through
            // without conversion.
            @Override
            public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
                super.onConnectOtherRoom(userId, errCode, errMsg);
                if (trtcListener != null) {
                    trtcListener.onConnectOtherRoom(userId, errCode, errMsg);
                }
            }

            @Override
            public void onDisConnectOtherRoom(int errCode, String errMsg) {
                super.onDisConnectOtherRoom(errCode, errMsg);
                if (trtcListener != null) {
                    trtcListener.onDisConnectOtherRoom(errCode, errMsg);
                }
            }

            @Override
            public void onUserEnter(String userId) {
                super.onUserEnter(userId);
                if (trtcListener != null) {
                    trtcListener.onUserEnter(userId);
                }
            }

            @Override
            public void onUserExit(String userId, int reason) {
                super.onUserExit(userId, reason);
                if (trtcListener != null) {
                    trtcListener.onUserExit(userId, reason);
                }
            }

            // Availability flags are forwarded as given; no state is kept here to filter repeated
            // true or false reports.
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
                if (trtcListener != null) {
                    trtcListener.onUserVideoAvailable(userId, available);
                }
            }

            @Override
            public void onUserSubStreamAvailable(String userId, boolean available) {
                super.onUserSubStreamAvailable(userId, available);
                if (trtcListener != null) {
                    trtcListener.onUserSubStreamAvailable(userId, available);
                }
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                super.onUserAudioAvailable(userId, available);
                if (trtcListener != null) {
                    trtcListener.onUserAudioAvailable(userId, available);
                }
            }

            // The library's volume list uses the trtclibrary TRTCCloudDef type, which is why the
            // parameter is fully qualified while the forwarded list uses the roomlibrary one.
            @Override
            public void onUserVoiceVolume(ArrayList<com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                super.onUserVoiceVolume(userVolumes, totalVolume);
                if (trtcListener != null) {
                    // A fresh list is built on every callback, so the caller never receives the
                    // library's list object. The conversion only happens when a listener exists,
                    // so no copying is done otherwise.
                    ArrayList<com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo> volumeInfos = new ArrayList<>();
                    // Each entry becomes one new roomlibrary entry with userId and volume copied,
                    // keeping order and count; for example, three library entries yield three
                    // entries in the same order. An empty input gives an empty list, still
                    // forwarded with totalVolume.
                    for (com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                        com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo volumeInfo = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo();
                        volumeInfo.userId = info.userId;
                        volumeInfo.volume = info.volume;
                        volumeInfos.add(volumeInfo);
                    }
                    trtcListener.onUserVoiceVolume(volumeInfos, totalVolume);
                }
            }

            @Override
            public void onNetworkQuality(com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCQuality localQuality, ArrayList<com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCQuality> remoteQuality) {
                super.onNetworkQuality(localQuality, remoteQuality);
                if (trtcListener != null) {
                    // The local quality is copied into a new roomlibrary object holding only
                    // userId and quality.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality localQualityCopy = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality();
                    localQualityCopy.userId = localQuality.userId;
                    localQualityCopy.quality = localQuality.quality;
                    ArrayList<com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality> remoteQualityList = new ArrayList<>();
                    // Remote qualities are converted one by one in the same order as the input
                    // list, producing a separate list that the caller may keep or change without
                    // touching the library's list.
                    for (com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCQuality quality : remoteQuality) {
                        com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality q = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality();
                        q.userId = quality.userId;
                        q.quality = quality.quality;
                        remoteQualityList.add(q);
                    }
                    trtcListener.onNetworkQuality(localQualityCopy, remoteQualityList);
                }
            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                // A first frame with a null or empty userId is dropped entirely: neither the
                // superclass handler nor the caller is notified. This is the only callback here
                // that can skip super.
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // Reached only for a non-empty userId, so the forwarded userId is never null or
                // empty.
                super.onFirstVideoFrame(userId, streamType, width, height);
                if (trtcListener != null) {
                    trtcListener.onFirstVideoFrame(userId, streamType, width, height);
                }
            }

            @Override
            public void onFirstAudioFrame(String userId) {
                super.onFirstAudioFrame(userId);
                if (trtcListener != null) {
                    trtcListener.onFirstAudioFrame(userId);
                }
            }

            // Connection lost, reconnect attempt and recovery are three separate callbacks, each
            // forwarded independently; no connection state is tracked in this class.
            @Override
            public void onConnectionLost() {
                super.onConnectionLost();
                if (trtcListener != null) {
                    trtcListener.onConnectionLost();
                }
            }

            @Override
            public void onTryToReconnect() {
                super.onTryToReconnect();
                if (trtcListener != null) {
                    trtcListener.onTryToReconnect();
                }
            }

            @Override
            public void onConnectionRecovery() {
                super.onConnectionRecovery();
                if (trtcListener != null) {
                    trtcListener.onConnectionRecovery();
                }
            }

            @Override
            public void onSpeedTest(com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCSpeedTestResult result, int currentCount, int totalCount) {
                super.onSpeedTest(result, currentCount, totalCount);
                if (trtcListener != null) {
                    // Copies the five speed-test fields: ip, quality, upLostRate, downLostRate and
                    // rtt. currentCount and totalCount are forwarded as-is, so for example
                    // progress 2 of 5 arrives as 2 and 5.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCSpeedTestResult tResult = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCSpeedTestResult();
                    tResult.ip = result.ip;
                    tResult.quality = result.quality;
                    tResult.upLostRate = result.upLostRate;
                    tResult.downLostRate = result.downLostRate;
                    tResult.rtt = result.rtt;
                    trtcListener.onSpeedTest(tResult, currentCount, totalCount);
                }
            }

            @Override
            public void onCameraDidReady() {
                super.onCameraDidReady();
                if (trtcListener != null) {
                    trtcListener.onCameraDidReady();
                }
            }

            @Override
            public void onMicDidReady() {
                super.onMicDidReady();
                if (trtcListener != null) {
                    trtcListener.onMicDidReady();
                }
            }

            @Override
            public void onAudioRouteChanged(int newRoute, int oldRoute) {
                super.onAudioRouteChanged(newRoute, oldRoute);
                if (trtcListener != null) {
                    trtcListener.onAudioRouteChanged(newRoute, oldRoute);
                }
            }

            // The message byte array is passed by reference, not copied, so the caller sees the
            // same array the library delivered.
            @Override
            public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
                super.onRecvCustomCmdMsg(userId, cmdID, seq, message);
                if (trtcListener != null) {
                    trtcListener.onRecvCustomCmdMsg(userId, cmdID, seq, message);
                }
            }

            @Override
            public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
                super.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
                if (trtcListener != null) {
                    trtcListener.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
                }
            }

            // SEI data is likewise forwarded as the same array reference.
            @Override
            public void onRecvSEIMsg(String userId, byte[] data) {
                super.onRecvSEIMsg(userId, data);
                if (trtcListener != null) {
                    trtcListener.onRecvSEIMsg(userId, data);
                }
            }

            @Override
            public void onStartPublishCDNStream(int err, String errMsg) {
                super.onStartPublishCDNStream(err, errMsg);
                if (trtcListener != null) {
                    trtcListener.onStartPublishCDNStream(err, errMsg);
                }
            }

            @Override
            public void onStopPublishCDNStream(int err, String errMsg) {
                super.onStopPublishCDNStream(err, errMsg);
                if (trtcListener != null) {
                    trtcListener.onStopPublishCDNStream(err, errMsg);
                }
            }

            @Override
            public void onSetMixTranscodingConfig(int err, String errMsg) {
                super.onSetMixTranscodingConfig(err, errMsg);
                if (trtcListener != null) {
                    trtcListener.onSetMixTranscodingConfig(err, errMsg);
                }
            }

            // The unqualified TRTCCloudDef here is the imported trtclibrary one, so frame is a
            // library object converted below.
            @Override
            public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
                super.onRenderVideoFrame(userId, streamType, frame);
                if (trtcListener != null) {
                    // Scalar fields (pixelFormat, bufferType, width, height, timestamp, rotation)
                    // are copied by value into a new roomlibrary frame.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVideoFrame videoFrame = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVideoFrame();
                    videoFrame.pixelFormat = frame.pixelFormat;
                    videoFrame.bufferType = frame.bufferType;
                    // The texture is rebuilt as a new roomlibrary object; only textureId and the
                    // two EGL context references are carried over. The code reads frame.texture
                    // directly, so it expects the library frame to carry a texture object.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCTexture texture = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCTexture();
                    texture.textureId = frame.texture.textureId;
                    texture.eglContext10 = frame.texture.eglContext10;
                    texture.eglContext14 = frame.texture.eglContext14;
                    videoFrame.texture = texture;
                    // data and buffer are reference assignments, so the caller's frame shares the
                    // pixel memory with the library frame rather than holding a copy.
                    videoFrame.data = frame.data;
                    videoFrame.buffer = frame.buffer;
                    videoFrame.width = frame.width;
                    videoFrame.height = frame.height;
                    videoFrame.timestamp = frame.timestamp;
                    videoFrame.rotation = frame.rotation;
                    trtcListener.onRenderVideoFrame(userId, streamType, videoFrame);
                }
            }

            // Captured, per-user played and mixed audio frames all use the same four-field
            // conversion: data, sampleRate, channel and timestamp.
            @Override
            public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame) {
                super.onCapturedAudioFrame(frame);
                if (trtcListener != null) {
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame audioFrame = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    // The audio data array is shared by reference; only the wrapper object is new.
                    audioFrame.data = frame.data;
                    audioFrame.sampleRate = frame.sampleRate;
                    audioFrame.channel = frame.channel;
                    audioFrame.timestamp = frame.timestamp;
                    trtcListener.onCapturedAudioFrame(audioFrame);
                }
            }

            @Override
            public void onPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame frame, String userId) {
                // The userId is forwarded unchanged next to the converted frame, so the caller can
                // tell which remote user's audio this is.
                super.onPlayAudioFrame(frame, userId);
                if (trtcListener != null) {
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame audioFrame = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    audioFrame.data = frame.data;
                    audioFrame.sampleRate = frame.sampleRate;
                    audioFrame.channel = frame.channel;
                    audioFrame.timestamp = frame.timestamp;
                    trtcListener.onPlayAudioFrame(audioFrame, userId);
                }
            }

            @Override
            public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame frame) {
                // Mixed playback audio has no userId and is forwarded with the frame alone.
                super.onMixedPlayAudioFrame(frame);
                if (trtcListener != null) {
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame audioFrame = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    audioFrame.data = frame.data;
                    audioFrame.sampleRate = frame.sampleRate;
                    audioFrame.channel = frame.channel;
                    audioFrame.timestamp = frame.timestamp;
                    trtcListener.onMixedPlayAudioFrame(audioFrame);
                }
            }

            // The TRTCUserInfo parameter is the imported trtclibrary type; it is converted into
            // the roomlibrary TRTCUserInfo.
            @Override
            public void onUserAdd(TRTCUserInfo userInfo) {
                super.onUserAdd(userInfo);
                if (trtcListener != null) {
                    // Only userId and streamId are copied into the new roomlibrary user object.
                    com.torvalia.roomlibrary.trtc.TRTCUserInfo userInfo1 = new com.torvalia.roomlibrary.trtc.TRTCUserInfo();
                    userInfo1.userId = userInfo.userId;
                    userInfo1.streamId = userInfo.streamId;
                    trtcListener.onUserAdd(userInfo1);
                }
            }

            @Override
            public void onUserDel(TRTCUserInfo userInfo) {
                super.onUserDel(userInfo);
                if (trtcListener != null) {
                    // Same two-field conversion as onUserAdd, so added and removed users reach the
                    // caller in the same shape.
                    com.torvalia.roomlibrary.trtc.TRTCUserInfo userInfo1 = new com.torvalia.roomlibrary.trtc.TRTCUserInfo();
                    userInfo1.userId = userInfo.userId;
                    userInfo1.streamId = userInfo.streamId;
                    trtcListener.onUserDel(userInfo1);
                }
            }

            // FLV playback failure carries no arguments and is forwarded after the superclass
            // handler runs.
            @Override
            public void onUserFlvPlayFail() {
                super.onUserFlvPlayFail();
                if (trtcListener != null) {
                    trtcListener.onUserFlvPlayFail();
                }
            }
        };
        // Starts playback with the adapter, not the caller's listener. The context, rootView, uid,
        // flvPlayUrl and mute arguments pass through unchanged, so any validation of them is left
        // to the library player.
        com.torvalia.trtclibrary.TRTCLivePlayer.getInstance().startPlay(context, rootView, uid, flvPlayUrl, mute, trtcListener1);
    }

    /**
     * Stops playback for the given uid by delegating to the library player; no listener is
     * involved, and nothing kept by startPlay is released here because this class stores nothing.
     */
    public static void stopPlay(final String uid) {
        com.torvalia.trtclibrary.TRTCLivePlayer.getInstance().stopPlay(uid);
    }
}
