/*
 * Wraps a shared library VOD player so room-level callers can start and stop playback. startPlay
 * builds an anonymous listener that gets each callback from the library player, runs the library
 * base implementation, and then forwards the event to the caller's listener when it is non-null.
 * Some callbacks carry library data types: volume, network quality, speed test, video and audio
 * frames, and user info. These are copied field by field into the room package's types of the same
 * names before forwarding. Both methods go through the library's getInstance, so stopPlay reaches
 * the same player object that startPlay used.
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
 * Holds no fields and only static methods, so callers use it without making an instance and no
 * state carries over between calls.
 */
public class TRTCVodPlayer {

    /**
     * The library player receives the anonymous listener below, never l itself. l may be null;
     * then every callback still runs its library base implementation, but nothing is forwarded. A
     * new listener is built on each call and captures l, so events from this playback go to the l
     * given here.
     */
    public static void startPlay(Context context, FrameLayout vRender, String uid, String url, boolean mute, TRTCListener l) {
        // Forwards library callbacks to the room listener, converting library types to room types
        com.torvalia.trtclibrary.TRTCListener listener = new com.torvalia.trtclibrary.TRTCListener() {

            @Override
            public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
                // Each callback calls its base implementation before forwarding, so the library's
                // own handling has returned before the room listener sees the event.
                super.onError(errorCode, errorMsg, extraInfo);
                // The null check is repeated in every callback because l is a captured parameter
                // with no default. Without it, a null l would throw NullPointerException on the
                // first event.
                if (l != null) {
                    // Error code, message and extra bundle are forwarded unchanged. Callbacks like
                    // this one need no conversion because their arguments are primitives, strings,
                    // bundles or byte arrays.
                    l.onError(errorCode, errorMsg, extraInfo);
                }
            }

            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                super.onWarning(warningCode, warningMsg, extraInfo);
                if (l != null) {
                    l.onWarning(warningCode, warningMsg, extraInfo);
                }
            }

            @Override
            public void onEnterRoom(long result) {
                super.onEnterRoom(result);
                if (l != null) {
                    l.onEnterRoom(result);
                }
            }

            @Override
            public void onExitRoom(int reason) {
                super.onExitRoom(reason);
                if (l != null) {
                    l.onExitRoom(reason);
                }
            }

            @Override
            public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
                super.onConnectOtherRoom(userId, errCode, errMsg);
                if (l != null) {
                    l.onConnectOtherRoom(userId, errCode, errMsg);
                }
            }

            @Override
            public void onDisConnectOtherRoom(int errCode, String errMsg) {
                super.onDisConnectOtherRoom(errCode, errMsg);
                if (l != null) {
                    l.onDisConnectOtherRoom(errCode, errMsg);
                }
            }

            @Override
            public void onUserEnter(String userId) {
                super.onUserEnter(userId);
                if (l != null) {
                    // Presence, availability and connection events in this listener are forwarded
                    // with their arguments unchanged.
                    l.onUserEnter(userId);
                }
            }

            @Override
            public void onUserExit(String userId, int reason) {
                super.onUserExit(userId, reason);
                if (l != null) {
                    l.onUserExit(userId, reason);
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
                if (l != null) {
                    l.onUserVideoAvailable(userId, available);
                }
            }

            @Override
            public void onUserSubStreamAvailable(String userId, boolean available) {
                super.onUserSubStreamAvailable(userId, available);
                if (l != null) {
                    l.onUserSubStreamAvailable(userId, available);
                }
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                super.onUserAudioAvailable(userId, available);
                if (l != null) {
                    l.onUserAudioAvailable(userId, available);
                }
            }

            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                super.onUserVoiceVolume(userVolumes, totalVolume);
                if (l != null) {
                    // A new room-type list is filled in the same order as userVolumes. For
                    // example, two library entries give two room entries with matching userId and
                    // volume, and an empty list gives an empty list. The copy runs only inside the
                    // null check, so nothing is converted when l is null.
                    ArrayList<com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo> users = new ArrayList<>();
                    for (TRTCCloudDef.TRTCVolumeInfo userInfo : userVolumes) {
                        com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo info = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVolumeInfo();
                        info.userId = userInfo.userId;
                        info.volume = userInfo.volume;
                        users.add(info);
                    }
                    l.onUserVoiceVolume(users, totalVolume);
                }
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
                super.onNetworkQuality(trtcQuality, arrayList);
                if (l != null) {
                    // The local user's quality is converted on its own. Each remote entry in
                    // arrayList is then copied into a new list in the same order, carrying only
                    // userId and quality.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality local = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality();
                    local.userId = trtcQuality.userId;
                    local.quality = trtcQuality.quality;
                    ArrayList<com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
                    // If arrayList has no entries, remote stays empty and l still receives the
                    // converted local quality.
                    for (TRTCCloudDef.TRTCQuality qualityObj : arrayList) {
                        com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality info = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCQuality();
                        info.userId = qualityObj.userId;
                        info.quality = qualityObj.quality;
                        remote.add(info);
                    }
                    l.onNetworkQuality(local, remote);
                }
            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                // TextUtils.isEmpty is true for null or a zero-length string. So a first-frame
                // event with no user id returns before the base implementation and never reaches
                // l. This is the only callback here that filters before calling super.
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                super.onFirstVideoFrame(userId, streamType, width, height);
                if (l != null) {
                    // Stream type, width and height pass through unchanged once the user id check
                    // has passed.
                    l.onFirstVideoFrame(userId, streamType, width, height);
                }
            }

            @Override
            public void onFirstAudioFrame(String userId) {
                super.onFirstAudioFrame(userId);
                if (l != null) {
                    l.onFirstAudioFrame(userId);
                }
            }

            @Override
            public void onConnectionLost() {
                super.onConnectionLost();
                if (l != null) {
                    l.onConnectionLost();
                }
            }

            @Override
            public void onTryToReconnect() {
                super.onTryToReconnect();
                if (l != null) {
                    l.onTryToReconnect();
                }
            }

            @Override
            public void onConnectionRecovery() {
                super.onConnectionRecovery();
                if (l != null) {
                    l.onConnectionRecovery();
                }
            }

            @Override
            public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult trtcSpeedTestResult, int finishedCount, int totalCount) {
                super.onSpeedTest(trtcSpeedTestResult, finishedCount, totalCount);
                if (l != null) {
                    // Five fields are copied into the room speed-test result, while finishedCount
                    // and totalCount pass through unchanged.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCSpeedTestResult info = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCSpeedTestResult();
                    info.ip = trtcSpeedTestResult.ip;
                    info.quality = trtcSpeedTestResult.quality;
                    info.upLostRate = trtcSpeedTestResult.upLostRate;
                    info.downLostRate = trtcSpeedTestResult.downLostRate;
                    info.rtt = trtcSpeedTestResult.rtt;
                    l.onSpeedTest(info, finishedCount, totalCount);
                }
            }

            @Override
            public void onCameraDidReady() {
                super.onCameraDidReady();
                if (l != null) {
                    l.onCameraDidReady();
                }
            }

            @Override
            public void onMicDidReady() {
                super.onMicDidReady();
                if (l != null) {
                    l.onMicDidReady();
                }
            }

            @Override
            public void onAudioRouteChanged(int newRoute, int oldRoute) {
                super.onAudioRouteChanged(newRoute, oldRoute);
                if (l != null) {
                    l.onAudioRouteChanged(newRoute, oldRoute);
                }
            }

            @Override
            public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
                super.onRecvCustomCmdMsg(userId, cmdID, seq, message);
                if (l != null) {
                    // The message byte array is handed on as the same array object, so changes l
                    // makes to its contents are seen by anything else holding that array.
                    l.onRecvCustomCmdMsg(userId, cmdID, seq, message);
                }
            }

            @Override
            public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
                super.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
                if (l != null) {
                    l.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
                }
            }

            @Override
            public void onRecvSEIMsg(String userId, byte[] data) {
                super.onRecvSEIMsg(userId, data);
                if (l != null) {
                    l.onRecvSEIMsg(userId, data);
                }
            }

            @Override
            public void onStartPublishCDNStream(int result, String errMsg) {
                super.onStartPublishCDNStream(result, errMsg);
                if (l != null) {
                    l.onStartPublishCDNStream(result, errMsg);
                }
            }

            @Override
            public void onStopPublishCDNStream(int result, String errMsg) {
                super.onStopPublishCDNStream(result, errMsg);
                if (l != null) {
                    l.onStopPublishCDNStream(result, errMsg);
                }
            }

            @Override
            public void onSetMixTranscodingConfig(int result, String errMsg) {
                super.onSetMixTranscodingConfig(result, errMsg);
                if (l != null) {
                    l.onSetMixTranscodingConfig(result, errMsg);
                }
            }

            @Override
            public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame trtcVideoFrame) {
                super.onRenderVideoFrame(userId, streamType, trtcVideoFrame);
                if (l != null) {
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVideoFrame info = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCVideoFrame();
                    info.pixelFormat = trtcVideoFrame.pixelFormat;
                    info.bufferType = trtcVideoFrame.bufferType;
                    // The texture is rebuilt as a room texture carrying textureId and both EGL
                    // contexts. This dereferences trtcVideoFrame.texture, so that field must be
                    // non-null whenever l is set, or this callback throws NullPointerException.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCTexture texture = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCTexture();
                    texture.textureId = trtcVideoFrame.texture.textureId;
                    texture.eglContext10 = trtcVideoFrame.texture.eglContext10;
                    texture.eglContext14 = trtcVideoFrame.texture.eglContext14;
                    // The new room texture is attached to the room frame; the library frame's
                    // texture object is not passed on to l.
                    info.texture = texture;
                    info.data = trtcVideoFrame.data;
                    info.buffer = trtcVideoFrame.buffer;
                    info.width = trtcVideoFrame.width;
                    info.height = trtcVideoFrame.height;
                    info.timestamp = trtcVideoFrame.timestamp;
                    info.rotation = trtcVideoFrame.rotation;
                    l.onRenderVideoFrame(userId, streamType, info);
                }
            }

            @Override
            public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                super.onCapturedAudioFrame(trtcAudioFrame);
                if (l != null) {
                    // Audio frames are copied through the same four fields, data, sampleRate,
                    // channel and timestamp, here and in the two playback callbacks below.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame info = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    info.data = trtcAudioFrame.data;
                    info.sampleRate = trtcAudioFrame.sampleRate;
                    info.channel = trtcAudioFrame.channel;
                    info.timestamp = trtcAudioFrame.timestamp;
                    l.onCapturedAudioFrame(info);
                }
            }

            @Override
            public void onPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String userId) {
                super.onPlayAudioFrame(trtcAudioFrame, userId);
                if (l != null) {
                    // userId is passed to l beside the frame as a separate argument, just as the
                    // library callback supplies it.
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame info = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    info.data = trtcAudioFrame.data;
                    info.sampleRate = trtcAudioFrame.sampleRate;
                    info.channel = trtcAudioFrame.channel;
                    info.timestamp = trtcAudioFrame.timestamp;
                    l.onPlayAudioFrame(info, userId);
                }
            }

            @Override
            public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                // Mixed playback audio comes with no user id, unlike onPlayAudioFrame above.
                super.onMixedPlayAudioFrame(trtcAudioFrame);
                if (l != null) {
                    com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame info = new com.torvalia.roomlibrary.trtc.TRTCCloudDef.TRTCAudioFrame();
                    info.data = trtcAudioFrame.data;
                    info.sampleRate = trtcAudioFrame.sampleRate;
                    info.channel = trtcAudioFrame.channel;
                    info.timestamp = trtcAudioFrame.timestamp;
                    l.onMixedPlayAudioFrame(info);
                }
            }

            @Override
            public void onUserAdd(TRTCUserInfo userInfo) {
                super.onUserAdd(userInfo);
                if (l != null) {
                    // Only userId and streamId are carried into the room user info.
                    com.torvalia.roomlibrary.trtc.TRTCUserInfo info = new com.torvalia.roomlibrary.trtc.TRTCUserInfo();
                    info.userId = userInfo.userId;
                    info.streamId = userInfo.streamId;
                    l.onUserAdd(info);
                }
            }

            @Override
            public void onUserDel(TRTCUserInfo userInfo) {
                super.onUserDel(userInfo);
                // Removal events are converted in the same way as in onUserAdd.
                if (l != null) {
                    com.torvalia.roomlibrary.trtc.TRTCUserInfo info = new com.torvalia.roomlibrary.trtc.TRTCUserInfo();
                    info.userId = userInfo.userId;
                    info.streamId = userInfo.streamId;
                    l.onUserDel(info);
                }
            }
        };
        // Playback starts on the library's shared instance returned by getInstance. Context,
        // render view, uid, url and mute are passed unchanged, and the wrapper listener is passed
        // in place of l.
        com.torvalia.trtclibrary.TRTCVodPlayer.getInstance().startPlay(context, vRender, uid, url, mute, listener);
    }

    public static void stopPlay(String userId) {
        // Stops playback for userId on the same shared library instance that startPlay uses.
        com.torvalia.trtclibrary.TRTCVodPlayer.getInstance().stopPlay(userId);
    }

}
