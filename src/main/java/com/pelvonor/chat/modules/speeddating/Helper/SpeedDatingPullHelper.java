/*
 * Plays a remote partner's stream in one of two ways: a texture-view player driven by setPlayUrl
 * and playVideo, or a room-library player started in a FrameLayout for a user id and FLV URL. Both
 * paths report to one OnPlayCallback, with 0 when video starts rendering, and the room path also
 * reports -1 when FLV playback fails. The setters must run before playVideo, because the options
 * and volume are applied there from the current mic value.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.TRTCLivePlayer;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class SpeedDatingPullHelper {

    private PLVideoTextureView pl_video;
    private String playUrl;
    /**
     * "1" means the partner's mic is on and audio plays; any other value, including the default
     * "0", mutes playback.
     */
    private String mic = "0";
    private OnPlayCallback onPlayCallback;

    public SpeedDatingPullHelper() {
    }

    public void setOnPlayCallback(OnPlayCallback onPlayCallback) {
        this.onPlayCallback = onPlayCallback;
    }

    public void setPLVideoTextureView(PLVideoTextureView pl_video) {
        this.pl_video = pl_video;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    private void setOptions(final PLVideoTextureView plVideoTextureView) {
        AVOptions options = new AVOptions();
        // 10 * 1000 = 10000, a ten-second timeout given in milliseconds.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 1);
        options.setInteger("mediacodec", 0);
        options.setInteger("log-level", 5);
        plVideoTextureView.setAVOptions(options);

        // The mic value is read only here, so a later setMic has no effect until playVideo runs
        // again.
        boolean isMicOn = "1".equals(getMic());

        plVideoTextureView.setVolume(isMicOn ? 1.0f : 0f, isMicOn ? 1.0f : 0f);
        plVideoTextureView.setMediaController(null);
        plVideoTextureView.setDisplayAspectRatio(2);
        // Returning false means no callback is sent to onPlayCallback on an error.
        plVideoTextureView.setOnErrorListener((int errorCode) -> {
            return false;
        });
        plVideoTextureView.setOnPreparedListener((int preparedTime) -> {
            // Playback starts as soon as the stream is prepared, so callers need no separate start
            // call.
            plVideoTextureView.start();
        });
        plVideoTextureView.setOnInfoListener((int what, int extra) -> {
            // 3: video rendering started
            if (what == 3) {
                if (onPlayCallback != null) {
                    onPlayCallback.onPlay(0);
                }
            }
        });
        plVideoTextureView.setOnVideoSizeChangedListener((int width, int height) -> {
            // Landscape frames are rotated: 1280x720 gives 270 degrees, while 720x1280 and square
            // frames give 0.
            if (width > height) {
                plVideoTextureView.setDisplayOrientation(270);
            } else {
                plVideoTextureView.setDisplayOrientation(0);
            }
        });
    }

    public void playVideo() {
        if (pl_video != null) {
            setOptions(pl_video);
            if (playUrl != null) {
                // With a null URL the options are still applied to the view, but nothing is
                // loaded.
                pl_video.setVideoPath(playUrl);
            }
        }
    }

    public void stopPlay() {
        if (pl_video != null) {
            // The view stays assigned after stopping, so a later playVideo can reuse it.
            pl_video.setVideoPath(null);
            pl_video.stopPlayback();
        }
    }

    public void startPlay(Context context, FrameLayout flPlayerContainer, String userId, String flvUrl) {
        if (context == null || flPlayerContainer == null) {
            return;
        }

        // A missing id or URL returns silently, without calling the callback.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(flvUrl)) {
            return;
        }

        TRTCLivePlayer.startPlay(context, flPlayerContainer, userId, flvUrl, true, new TRTCListener() {
            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                // The super call keeps the base listener's handling before the callback fires.
                super.onFirstVideoFrame(userId, streamType, width, height);

                if (onPlayCallback != null) {
                    onPlayCallback.onPlay(0);
                }
            }

            @Override
            public void onUserFlvPlayFail() {
                if (onPlayCallback != null) {
                    onPlayCallback.onPlay(-1);
                }
            }
        });
    }

    /**
     * Stops only the room-player stream with this id and leaves the texture view untouched.
     */
    public void stopPlay(String streamId) {
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        TRTCLivePlayer.stopPlay(streamId);
    }

    /**
     * onPlay gets 0 when video is showing and -1 when FLV playback failed.
     */
    public interface OnPlayCallback {
        void onPlay(int what);
    }
}
