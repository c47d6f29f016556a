// Stand-in for PLDroidPlayer's com.pili.pldroid.player.widget.PLVideoTextureView, a video player view that decodes
// natively: it fetches, decodes and shows nothing. setVideoPath prepares on the main thread (onPrepared, or onError
// for an empty path); start plays once prepared and reports MEDIA_INFO_VIDEO_RENDERING_START on the first start,
// hiding the cover view then. While playing it reports a progress tick every PROGRESS_TICK_MS (the info codes
// 10004 and 10005 that the app reads as the playing position moving on) and moves the position on by as much.
// The duration is unknown (0).
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

public class PLVideoTextureView extends FrameLayout {

    public static final int ASPECT_RATIO_PAVED_PARENT = 3;

    /** Error code for a source that cannot be opened. */
    private static final int ERROR_CODE_OPEN_FAILED = -1;

    /** Info codes the app reads as playback ticks (the position moved on while a frame was shown). */
    private static final int INFO_VIDEO_TICK = 10004;
    private static final int INFO_AUDIO_TICK = 10005;

    private static final long PROGRESS_TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;
    private PLOnPreparedListener onPreparedListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;
    private AVOptions avOptions;
    private View bufferingIndicator;
    private View coverView;
    private View mediaController;
    private String videoPath;
    private boolean prepared;
    private boolean startRequested;
    private boolean playing;
    private boolean renderingStarted;
    private boolean looping;
    private boolean mirror;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int aspectRatio;
    private int displayOrientation;
    private long position;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            position += PROGRESS_TICK_MS;
            if (onInfoListener != null) {
                onInfoListener.onInfo(INFO_VIDEO_TICK, 0);
                onInfoListener.onInfo(INFO_AUDIO_TICK, 0);
            }
            if (playing) {
                handler.postDelayed(this, PROGRESS_TICK_MS);
            }
        }
    };

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        reset();
        videoPath = path;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.VISIBLE);
        }
        final long startTime = SystemClock.elapsedRealtime();
        handler.post(() -> {
            if (bufferingIndicator != null) {
                bufferingIndicator.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(videoPath)) {
                if (onErrorListener != null) {
                    onErrorListener.onError(ERROR_CODE_OPEN_FAILED);
                }
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - startTime));
            }
            if (startRequested) {
                play();
            }
        });
    }

    public void start() {
        if (prepared) {
            play();
        } else {
            startRequested = true;
        }
    }

    private void play() {
        startRequested = false;
        if (playing) {
            return;
        }
        playing = true;
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(() -> {
                if (!playing) {
                    return;
                }
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_TICK_MS);
    }

    public void pause() {
        playing = false;
        startRequested = false;
        handler.removeCallbacks(progressTick);
    }

    public void stopPlayback() {
        reset();
        videoPath = null;
    }

    private void reset() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        startRequested = false;
        playing = false;
        renderingStarted = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long msec) {
        position = Math.max(0, msec);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.aspectRatio = ratio;
    }

    public void setDisplayOrientation(int degree) {
        this.displayOrientation = degree;
    }

    public void setAVOptions(AVOptions options) {
        this.avOptions = options;
    }

    /** Shown while the source is being prepared. */
    public void setBufferingIndicator(View view) {
        this.bufferingIndicator = view;
    }

    public void setCoverView(View view) {
        this.coverView = view;
    }

    public void setMediaController(View controller) {
        this.mediaController = controller;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }
}
