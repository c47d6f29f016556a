/*
 * Wraps TRTCVodPlayer for the preview screen: startPlay plays a URL into a FrameLayout under a
 * uid, and stopPlay stops it with the same uid. A stored callback gets onPlay(0) on the first
 * rendered frame, so it must be set before playback starts.
 */
package com.pelvonor.chat.modules.fake;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.TRTCVodPlayer;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;

public class FakeSpeedDatingPullHelper {

    private SpeedDatingPullHelper.OnPlayCallback onPlayCallback;

    public void setOnPlayCallback(SpeedDatingPullHelper.OnPlayCallback onPlayCallback) {
        this.onPlayCallback = onPlayCallback;
    }

    public void startPlay(Context context, FrameLayout view, final String uid, String playUrl) {
        // Missing context, view, uid or URL makes the call do nothing, so no frame callback will
        // follow.
        if (context == null || view == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(playUrl)) {
            return;
        }
        // The callback field is read when the frame arrives, so the latest callback set is the one
        // notified.
        TRTCVodPlayer.startPlay(context, view, uid, playUrl, true, new TRTCListener() {
            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                super.onFirstVideoFrame(userId, streamType, width, height);
                if (onPlayCallback != null) {
                    onPlayCallback.onPlay(0);
                }
            }
        });
    }

    public void stopPlay(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            TRTCVodPlayer.stopPlay(uid);
        }
    }
}
