/*
 * Declares every event a TRTC room client can receive: entering and leaving the room, errors and
 * warnings, links to other rooms, CDN publishing, connection loss and recovery, remote users and
 * their audio, video and sub-streams, volume and network reports, raw frames and custom messages.
 * Data arrives only as primitives, Bundle, byte arrays and the wrapper's TRTCCloudDef and
 * TRTCUserInfo types. No method keeps state or calls another, so overriding one callback changes
 * no other.
 */
package com.torvalia.trtclibrary;

import android.os.Bundle;

import com.torvalia.trtclibrary.trtc.TRTCCloudDef;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;

import java.util.ArrayList;

/**
 * The TRTC wrapper's listener: the engine's events, handed on by TRTCCloudListenerImpl and the
 * CDN players with the wrapper's own data types. Every callback is an empty no-op, so a subclass
 * overrides only the events it needs.
 */
public abstract class TRTCListener {
     public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
     }

    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
     }

    public void onConnectOtherRoom(String userID, int errCode, String errMsg) {
     }

    public void onDisConnectOtherRoom(int errCode, String errMsg) {
     }

    public void onSetMixTranscodingConfig(int errCode, String errMsg) {
     }

    public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
     }

    //开始推送直播流
    public void onStartPublishCDNStream(int errCode, String errMsg) {
     }

     public void onStopPublishCDNStream(int errCode, String errMsg) {
     }

    //网络变化
     public void onConnectionLost() {
     }

     public void onTryToReconnect() {
     }

     public void onConnectionRecovery() {
     }

     public void onUserFlvPlayFail() {
     }

     public void onUserEnter(String userId) {
     }

     public void onUserExit(String userId, int reason) {
     }

     public void onFirstAudioFrame(String userId) {
     }

     public void onFirstVideoFrame(String userId,int streamType,int width,int height) {
     }

      public void onCameraDidReady() {
     }

      public void onMicDidReady() {
     }

      /**
       * userVolumes holds one TRTCVolumeInfo per user, each volume from 0 to 100, with totalVolume
       * passed as a separate int.
       */
      public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
     }

     /**
      * A TRTCQuality whose userId is empty stands for the local user, so a handler must not read
      * an empty id as a remote user.
      */
     public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
     }

     public void onStatisticsRTT(long rtt) {
     }

     public void onAudioRouteChanged(int newRoute, int oldRoute) {
     }

     public void onUserVideoAvailable(String userId, boolean available) {
     }

     public void onUserSubStreamAvailable(String userId, boolean available) {
     }

     public void onUserAudioAvailable(String userId, boolean available) {
     }

     /**
      * frame.bufferType tells which one of texture, data or buffer carries the pixels; a handler
      * should read only that field.
      */
     public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
     }

     public void onPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String userId) {
     }

     public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
     }

     public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
     }

     public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] msg) {
     }

     public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
     }

     public void onRecvSEIMsg(String userId, byte[] data) {
     }

     /**
      * The entry pairs a userId with its streamId, naming both the user and the stream that was
      * added, as onUserDel does for one removed.
      */
     public void onUserAdd(TRTCUserInfo trtcUserInfo) {
     }

     public void onUserDel(TRTCUserInfo trtcUserInfo) {
     }

}
