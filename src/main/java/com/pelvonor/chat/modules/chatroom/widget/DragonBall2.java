/*
 * Builds its views in code: an oval-backed, clipped inner FrameLayout holds a wave image pinned to
 * the bottom and a full-size dragon image, and a percentage label sits at the bottom outside the
 * ball. The fill is shown by the wave view's height, which updateWave sets to the same percent of
 * this view's height. updateWave runs both on setProgress and on onSizeChanged. Images come
 * through Fresco controllers with animation autoplay.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The room's dragon ball: a round ball that fills with a wave from the bottom as the room's gifts
 * bring it towards 100 percent, the dragon drawn over it and the percentage written below.
 */
public class DragonBall2 extends FrameLayout {

    private FrameLayout ballLayout;
    private SimpleDraweeView waveView;
    private SimpleDraweeView dragonView;
    private TextView percentView;
    private int progress;
    private String dragonImg;
    private String waveImg;

    public DragonBall2(Context context) {
        this(context, null);
    }

    public DragonBall2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragonBall2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ballLayout = new FrameLayout(context);
        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setColor(Color.parseColor("#66000000"));
        ball.setStroke(dp(1), Color.parseColor("#FFD54F"));
        ballLayout.setBackground(ball);
        // Clipping to the outline, taken from the oval background, keeps the wave and dragon
        // inside the circle.
        ballLayout.setClipToOutline(true);
        addView(ballLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        waveView = new SimpleDraweeView(context);
        // Starts at height 0; updateWave sets the real height.
        LayoutParams waveParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        waveParams.gravity = Gravity.BOTTOM;
        ballLayout.addView(waveView, waveParams);

        dragonView = new SimpleDraweeView(context);
        ballLayout.addView(dragonView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        percentView = new TextView(context);
        percentView.setTextColor(Color.WHITE);
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        percentView.setShadowLayer(2, 0, 0, Color.BLACK);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(percentView, textParams);
        // Sets the label to 0% and leaves the wave at height 0.
        setProgress(0);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The (animated) pictures of the dragon and of the wave; loaded only when they changed.
     */
    public void setImage(String dragonImg, String waveImg) {
        // A null name keeps the current picture and an unchanged one is not reloaded; the old
        // controller is passed on so Fresco can reuse it.
        if (dragonImg != null && !dragonImg.equals(this.dragonImg)) {
            this.dragonImg = dragonImg;
            dragonView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(dragonImg))
                    .setAutoPlayAnimations(true)
                    .setOldController(dragonView.getController())
                    .build());
        }
        if (waveImg != null && !waveImg.equals(this.waveImg)) {
            this.waveImg = waveImg;
            waveView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(waveImg))
                    .setAutoPlayAnimations(true)
                    .setOldController(waveView.getController())
                    .build());
        }
    }

    /**
     * Fill level in percent, kept between 0 and 100.
     */
    public void setProgress(int progress) {
        // Example: 150 becomes 100, -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        percentView.setText(this.progress + "%");
        // Before the view is laid out getHeight is 0, so only the text changes until onSizeChanged
        // supplies the real height.
        updateWave(getHeight());
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateWave(h);
    }

    private void updateWave(int height) {
        LayoutParams params = (LayoutParams) waveView.getLayoutParams();
        // Integer math truncates: at height 120 and 45 percent the wave is 54 px; at height 99 and
        // 33 percent it is 32 px, not 32.67.
        int waveHeight = height * progress / 100;
        // Layout params are set again only when the height changes, so repeated equal values
        // request no new layout.
        if (params.height != waveHeight) {
            params.height = waveHeight;
            waveView.setLayoutParams(params);
        }
    }
}
