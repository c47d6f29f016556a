/*
 * Singleton that keeps one TXVodPlayer per user id for on-demand playback, following the same
 * pattern as the live player. Here the video view is also stored in each PlayerItem, so both stop
 * paths can remove and destroy it. startPlay tears down any existing player for the uid, creates a
 * new view in the container, and starts a player that fills the screen. stopPlay stops the player
 * and drops the entry only when the stop returns 0.
 */
package com.torvalia.trtclibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torvalia.trtclibrary.trtc.PlayerItem;
import com.pelvonor.common.log.Log;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

/**
 * TRTC实时音视频， 点播（TXVodPlayer）封装类
 *
 */
public class TRTCVodPlayer {
    private static final String TAG = TRTCVodPlayer.class.getSimpleName();
    /**
     * Keyed by user id; put replaces any earlier entry, so each uid maps to at most one player.
     */
    private final HashMap<String, PlayerItem> mapPlayerItems = new HashMap<>();


    public static TRTCVodPlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TRTCVodPlayer() {

    }

    private static class SingletonHolder {
        private static final TRTCVodPlayer INSTANCE = new TRTCVodPlayer();
    }

    /**
     * 开始播放
     *
     * @param context 上下文
     * @param frameLayout 播放视频的容器布局
     * @param uid 开始播放的用户的id
     * @param url 播放的地址（音视频流）
     * @param isMute 是否静音
     * @param trtcListener TRTC监听器
     */
    public void startPlay(Context context, final FrameLayout frameLayout, final String uid, String url, boolean isMute, final TRTCListener trtcListener) {
        Log.i(TAG, "startPlay uid: " + uid + " url: " + url + " mute: " + isMute + " frameLayout: " + frameLayout);
        if (mapPlayerItems.containsKey(uid)) {
            PlayerItem playerItem = mapPlayerItems.get(uid);
            // Unlike the live player, this stops with stopPlay(true), and it destroys the stored
            // view even when the stop result is not 0.
            if (playerItem != null && playerItem.vodPlayer != null) {
                int stopPlayResult = playerItem.vodPlayer.stopPlay(true);
                if (playerItem.videoView != null) {
                    playerItem.videoView.removeVideoView();
                    playerItem.videoView.removeFocusIndicatorView();
                    playerItem.videoView.onDestroy();
                }
                Log.v(TAG, "startTRTCVodPlayer containsKey stopPlayResult: " + stopPlayResult + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
                // On a non-zero result the entry stays, and the put below then replaces it.
                if (stopPlayResult == 0) {
                    mapPlayerItems.remove(uid);
                }
            }
        }
        TXCloudVideoView videoView = null;
        if (frameLayout != null) {
            if (frameLayout.getChildCount() >= 1) {
                frameLayout.removeAllViews();
            }
            videoView = new TXCloudVideoView(context);
            videoView.setVisibility(View.VISIBLE);
            frameLayout.addView(videoView);
        }
        ITXVodPlayListener vodPlayListener = new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                Log.d(TAG, "onPlayEvent: event: " + event  + " bundle: " + bundle.toString());
                // Only the first I-frame is forwarded, with stream type and size passed as 0; no
                // failure event is reported to the listener.
                if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                    trtcListener.onFirstVideoFrame(uid, 0, 0, 0);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        };
        // The play config is left at its defaults.
        TXVodPlayConfig mPlayConfig = new TXVodPlayConfig();
        TXVodPlayer vodPlayer = new TXVodPlayer(context);
        vodPlayer.setConfig(mPlayConfig);
        vodPlayer.setVodListener(vodPlayListener);
        vodPlayer.setMute(isMute);
        // Full-fill render mode fills the whole view, so video whose aspect ratio differs from the
        // view's may be cropped.
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        if (videoView != null) {
            vodPlayer.enableHardwareDecode(true);
            vodPlayer.setPlayerView(videoView);
        }
        vodPlayer.startPlay(url);
        PlayerItem playerItem = new PlayerItem();
        playerItem.userId = uid;
        playerItem.playUrl = url;
        playerItem.vodPlayer = vodPlayer;
        // Keeping the view here lets both stop paths destroy it; it is null when no container was
        // given.
        playerItem.videoView = videoView;

        // The old entry is returned only if the earlier stop failed; this branch stops only its
        // player.
        PlayerItem oldPlayerItem = mapPlayerItems.put(uid, playerItem);
        if (oldPlayerItem != null) {
            if (oldPlayerItem.vodPlayer != null) {
                int stopPlayResult = oldPlayerItem.vodPlayer.stopPlay(true);
                Log.v(TAG, "startTRTCVodPlayer: stopPlay old vodPlayer: " + oldPlayerItem.vodPlayer + " stopPlayResult: " + stopPlayResult);
            }
        }
    }

    /**
     * 结束播放
     * */
    public void stopPlay(String uid) {
        PlayerItem playerItem = mapPlayerItems.get(uid);
        // An unknown uid, or an entry without a player, does nothing.
        if (playerItem != null && playerItem.vodPlayer != null) {
            int stopPlayResult = playerItem.vodPlayer.stopPlay(true);
            if (playerItem.videoView != null) {
                playerItem.videoView.removeVideoView();
                playerItem.videoView.removeFocusIndicatorView();
                playerItem.videoView.onDestroy();
            }
            Log.v(TAG, "stopTRTCVodPlayer stopPlayResult: " + stopPlayResult + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
            if (stopPlayResult == 0) {
                mapPlayerItems.remove(uid);
            }
        }
    }


}
