/*
 * Shows a microphone icon whose drawable level is animated to reflect input volume, with a
 * separate muted icon swapped in by setChecked. The views are looked up after inflating the layout
 * in init, and setVolume converts a volume to a level and hands it to doVolumeAnimation, which
 * replaces any running animator.
 */
package com.pelvonor.chat.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.laolaiyue.dating.R;

public class VolumeView extends FrameLayout {

    private ImageView ivMicOff, ivMicOn;
    private ValueAnimator animator;

    private void init() {
        inflate(getContext(), R.layout.volume_view_layout, this);
        ivMicOn = findViewById(R.id.iv_mic_on);
        ivMicOff = findViewById(R.id.iv_mic_off);
        setBackgroundResource(R.drawable.volume_on_bg);
    }

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups also happen in init, so setChecked and setVolume work whether this view
        // is inflated from XML or created in code.
        ivMicOn = findViewById(R.id.iv_mic_on);
        ivMicOff = findViewById(R.id.iv_mic_off);
    }

    public void setVolume(float volume) {
        //音量从0-100
        int i = (int) (volume / 100f * 5000f + 5000f);
        if (i > 10000) i = 10000;
        else if (i < 8000) i = 8000;
        doVolumeAnimation(i);
    }

    public void setChecked(boolean checked) {
        ivMicOff.setVisibility(checked ? GONE : VISIBLE);
        ivMicOn.setVisibility(checked ? VISIBLE : GONE);
    }

    private void doVolumeAnimation(int targetLevel) {
        int currentLevel = ivMicOn.getDrawable().getLevel();
        if (animator != null) {
            animator.cancel();
            // The animation climbs from the current level to the target and then falls back to
            // 5000 over 500 ms, so each call makes the icon pulse and settle instead of holding
            // the level.
            animator = ValueAnimator.ofFloat(currentLevel, targetLevel, 5000f);
        } else {
            animator = ValueAnimator.ofFloat(currentLevel, targetLevel, 5000f);
        }
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float level = (float) animation.getAnimatedValue();
                ivMicOn.getDrawable().setLevel((int) level);
            }
        });
        animator.start();
    }
}
