// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePlayer, the live-stream (RTMP/FLV) player (native, ARM only):
// it fetches and renders nothing. startPlay succeeds for a non-empty url and, on the main thread, reports the first
// video frame and render start to the play listener; stopPlay cancels what is still pending.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    /** Volume reports of the player. */
    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePlayConfig config;
    private ITXLivePlayListener playListener;
    private ITXAudioVolumeEvaluationListener volumeListener;
    private TXCloudVideoView playerView;
    private boolean mute;
    private int volume = 100;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.playListener = listener;
    }

    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) {
        this.volumeListener = listener;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** Returns 0 when playing starts, -1 for an empty url. */
    public int startPlay(String playUrl, int playType) {
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        playing = true;
        mainHandler.post(() -> event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME));
        mainHandler.post(() -> event(TXLiveConstants.PLAY_EVT_RENDER_BEGIN));
        return 0;
    }

    private void event(int event) {
        if (playing && playListener != null) {
            playListener.onPlayEvent(event, new Bundle());
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        mainHandler.removeCallbacksAndMessages(null);
        return 0;
    }
}
