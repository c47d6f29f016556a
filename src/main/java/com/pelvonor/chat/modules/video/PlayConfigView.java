/*
 * A row of four equal-width, transparent buttons built in code over a translucent black
 * background, hidden at first. Rotate, mirror and ratio act on the PLVideoTextureView passed to
 * setVideoView, and do nothing until one is set. Close only hides the panel. The fields rotation,
 * mirror and ratio record what this panel has applied, and setVideoView resets them to the
 * starting values.
 */
package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.laolaiyue.dating.R;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * The "more" panel of the video page: turns the picture by 90 degrees, mirrors it, switches
 * between fitting and filling the screen, and closes.
 */
public class PlayConfigView extends LinearLayout {
    private static final int RATIO_FIT = 1;
    private static final int RATIO_PAVED = PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT;

    private PLVideoTextureView videoView;
    private int rotation;
    private boolean mirror;
    /**
     * The first ratio press sends RATIO_PAVED unless 2 equals that constant, in which case it
     * sends RATIO_FIT.
     */
    private int ratio = 2;

    public PlayConfigView(Context context) {
        this(context, null);
    }

    public PlayConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#CC000000"));
        addButton(R.string.video_config_rotate, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    // The angle cycles 0, 90, 180, 270 and back to 0, and the full angle is set on
                    // each press rather than added to the view's current rotation.
                    rotation = (rotation + 90) % 360;
                    videoView.setRotation(rotation);
                }
            }
        });
        addButton(R.string.video_config_mirror, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    mirror = !mirror;
                    videoView.setMirror(mirror);
                }
            }
        });
        addButton(R.string.video_config_ratio, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    // Each press alternates between the two constants, starting from the value
                    // held in ratio.
                    ratio = ratio == RATIO_PAVED ? RATIO_FIT : RATIO_PAVED;
                    videoView.setDisplayAspectRatio(ratio);
                }
            }
        });
        addButton(R.string.video_config_close, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding leaves the rotation, mirror and ratio already applied to the video in
                // place.
                setVisibility(GONE);
            }
        });
        // The panel is created hidden, so some other code must make it visible.
        setVisibility(GONE);
    }

    private void addButton(int text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        // A width of 0 with weight 1 gives each of the four buttons an equal share of the row.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The video the panel acts on; its settings start from the default look.
     */
    public void setVideoView(PLVideoTextureView videoView) {
        this.videoView = videoView;
        // Only the panel's record is reset; nothing is sent to the new view, so whatever rotation,
        // mirror or ratio it already has stays as it is.
        rotation = 0;
        mirror = false;
        ratio = 2;
    }
}
