/*
 * Singleton that keeps one TXLivePlayer per user id. startPlay stops any player already held for
 * that uid and puts a fresh TXCloudVideoView in the container. It then builds a player whose cache
 * time auto-adjusts and which reports volume, and forwards its events to the caller's
 * TRTCListener. The player is started and stored under the uid. stopPlay stops that player and
 * drops the map entry only when the stop reports success.
 */
package com.torvalia.trtclibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torvalia.trtclibrary.trtc.PlayerItem;
import com.torvalia.trtclibrary.trtc.TRTCCloudDef;
import com.pelvonor.common.log.Log;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TRTC实时音视频， 播放器（TXLivePlayer）封装类
 *
 */

public class TRTCLivePlayer {
    private static final String TAG = TRTCLivePlayer.class.getSimpleName();
    /**
     * Keyed by user id; put replaces any earlier entry, so each uid maps to at most one player.
     */
    private final HashMap<String, PlayerItem> mapPlayerItems = new HashMap<>();


    public static TRTCLivePlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TRTCLivePlayer() {

    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and the JVM's
     * class initialisation makes that happen exactly once.
     */
    private static class SingletonHolder {
        private static final TRTCLivePlayer INSTANCE = new TRTCLivePlayer();
    }

    /**
     * 开始播放
     *
     * @param context       上下文
     * @param frameLayout   播放视频的容器布局
     * @param uid           开始播放的用户的id
     * @param url           播放的地址（音视频流）
     * @param isMute        是否静音
     * @param trtcListener  TRTC监听器
     */
    public void startPlay(Context context, final FrameLayout frameLayout, final String uid, String url, boolean isMute, final TRTCListener trtcListener) {
        Log.i(TAG, "startPlay uid: " + uid + " url: " + url + " mute: " + isMute + " frameLayout: " + frameLayout);

        // The existing player is stopped with stopPlay(false), and its entry is removed only when
        // the result is 0; otherwise the entry stays until the put below replaces it.
        if (mapPlayerItems.containsKey(uid)) {
            PlayerItem playerItem = mapPlayerItems.get(uid);
            if (playerItem != null) {
                int stopPlayResult = playerItem.livePlayer.stopPlay(false);
                Log.v(TAG, "startTXLivePlayer containsKey stopPlayResult: " + stopPlayResult + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
                if (stopPlayResult == 0) {
                    mapPlayerItems.remove(uid);
                }
            }
        }

        TXCloudVideoView videoView = null;
        if (frameLayout != null) {
            // Clearing the container leaves only the new video view. A null frameLayout means no
            // view is created, so hardware decoding and the player view are skipped further down
            // and only the audio plays.
            if (frameLayout.getChildCount() >= 1) {
                frameLayout.removeAllViews();
            }
            videoView = new TXCloudVideoView(context);
            videoView.setVisibility(View.VISIBLE);
            frameLayout.addView(videoView);
        }

        ITXLivePlayListener playListener = new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                Log.d(TAG, "onPlayEvent: event: " + event + " bundle: " + bundle.toString());
                // A first I-frame is reported with stream type, width and height all passed as 0;
                // a network disconnect is reported as a playback failure whatever protocol was
                // chosen.
                if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                    trtcListener.onFirstVideoFrame(uid, 0, 0, 0);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    trtcListener.onUserFlvPlayFail();
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        };

        /**
         * 设置音量波动的监听
         * */
        TXLivePlayer.ITXAudioVolumeEvaluationListener volumeEvaluationListener = new TXLivePlayer.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                // Each volume callback becomes a one-element list for this uid, with the total
                // volume argument fixed at 0.
                TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo = new TRTCCloudDef.TRTCVolumeInfo();
                trtcVolumeInfo.userId = uid;
                trtcVolumeInfo.volume = volume;
                ArrayList<TRTCCloudDef.TRTCVolumeInfo> trtcVolumeInfoArrayList = new ArrayList<>();
                trtcVolumeInfoArrayList.add(trtcVolumeInfo);
                trtcListener.onUserVoiceVolume(trtcVolumeInfoArrayList, 0);
            }
        };

        /**
         * 设置播放器缓存策略
         *
         * 【播放器缓存策略说明】
         * 这里介绍三种缓存策略，【极速】【流畅】和【自动】，它们的区别如下：
         * 1. 【极速】：时刻追求最低的延迟，带来的问题是抗抖动能力差，直播过程中极易出现卡顿。
         * - 适合对实时性要求极高的场景，比如现场直播或者赛事直播等。
         *
         * 2. 【流畅】：时刻追求播放的流程性，带来的问题是时延可能较大，且需要您配置一个合理的 cacheTime。时延不可控，需要您根据实际的情况进行调节，具体操作如下：
         * 2.1 调用 setCacheTime 接口设置 RTMPAutoAdjustCacheTime 与 RTMPMaxAutoAdjustCacheTime 为相同值，
         * 2.2 这个值是您认为的抗抖动的时间。 - 如果这个值设的较大，则起播的速度较慢，但是抗抖动能力较好。
         * 2.3 这个值如果设的较小，则起播的速度较快，但是抗抖动能力较差。
         * - 适合对实时性要求不高的场景，比如各种答题直播等。
         *
         * 3. 【自动】：追求流畅的同时，也兼顾时延的稳定，带来的问题是抗抖动能力中等，极端情况下容易出现卡顿。
         * - 在此模式下播放器会记录前 10 秒网络的抖动情况，然后选择一个合理的缓存时长。
         * - 这个模式虽然又是流畅又是延迟相对比较稳定，但当网络剧烈抖动下的效果并不如【极速】或【流畅】模式。
         * - 适合大多数的场景。
         */
        TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
        //1. 使用【自动】播放器缓存策略的用法
        mPlayConfig.setAutoAdjustCacheTime(true);
        // With auto-adjust on and both minimum and maximum set to 1.0 seconds, the cache time
        // cannot move from 1 second.
        mPlayConfig.setMaxAutoAdjustCacheTime(1.0f);
        mPlayConfig.setMinAutoAdjustCacheTime(1.0f);
        TXLivePlayer livePlayer = new TXLivePlayer(context);
        livePlayer.setConfig(mPlayConfig);
        livePlayer.setPlayListener(playListener);
        livePlayer.setAudioVolumeEvaluationListener(volumeEvaluationListener);
        // Volume callbacks arrive every 500 milliseconds.
        livePlayer.enableAudioVolumeEvaluation(500);
        livePlayer.setMute(isMute);

        if (videoView != null) {
            // 硬解
            livePlayer.enableHardwareDecode(true);
            //待播放视频的容器
            livePlayer.setPlayerView(videoView);
        }

        //开始播放：http/https 的 flv 地址按 FLV 播放，其余按 RTMP 播放
        livePlayer.startPlay(url, !url.startsWith("rtmp://") && (url.startsWith("http://") || url.startsWith("https://")) && url.contains(".flv") ? TXLivePlayer.PLAY_TYPE_LIVE_FLV : TXLivePlayer.PLAY_TYPE_LIVE_RTMP);

        PlayerItem playerItem = new PlayerItem();
        playerItem.userId = uid;
        playerItem.playUrl = url;
        playerItem.livePlayer = livePlayer;

        // put returns the previous entry only when the earlier stop did not return 0; that old
        // player then gets stopPlay(true).
        PlayerItem oldPlayerItem = mapPlayerItems.put(uid, playerItem);
        if (oldPlayerItem != null) {
            if (oldPlayerItem.livePlayer != null) {
                int stopPlayResult = oldPlayerItem.livePlayer.stopPlay(true);
                Log.v(TAG, "startTXLivePlayer: stopPlay old livePlayer: " + oldPlayerItem.livePlayer + " stopPlayResult: " + stopPlayResult);
            }
        }
    }

    /**
     * 结束播放
     * */
    public void stopPlay(String uid) {
        // An unknown uid does nothing, and a non-zero stop result leaves the entry in the map.
        PlayerItem playerItem = mapPlayerItems.get(uid);
        if (playerItem != null) {
            int stopPlayResult = playerItem.livePlayer.stopPlay(false);
            Log.v(TAG, "stopTXLivePlayer stopPlayResult: " + stopPlayResult + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
            if (stopPlayResult == 0) {
                mapPlayerItems.remove(uid);
            }
        }
    }

}
