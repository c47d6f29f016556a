// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXVodPlayer, the on-demand video player (native, ARM only): it
// fetches and renders nothing. startPlay succeeds for a non-empty url and reports the first video frame to the vod
// listener on the main thread; stopPlay cancels what is still pending.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXVodPlayConfig config;
    private ITXVodPlayListener vodListener;
    private TXCloudVideoView playerView;
    private boolean mute;
    private int renderMode;
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.vodListener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    /** Returns 0 when playing starts, -1 for an empty url. */
    public int startPlay(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        playing = true;
        mainHandler.post(() -> {
            if (playing && vodListener != null) {
                vodListener.onPlayEvent(this, TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        mainHandler.removeCallbacksAndMessages(null);
        return 0;
    }
}
