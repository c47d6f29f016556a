/*
 * Displays a count as "now/max" text over a horizontal fill bar whose width is now/max of 46dp,
 * with an add icon at the right edge. bindData stores the PKBlood model and sizes the bar at once.
 * addStrand raises the model's count by one, capped at max, and animates the bar from its old
 * width to the new one. Child views are inflated in the constructor but are only looked up and
 * positioned in onFinishInflate, so the bar and text methods rely on that having run.
 */
package com.pelvonor.chat.modules.room.widgets.pkstrand;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.room.model.PKBlood;

public class PKHaemalStrandView extends FrameLayout {
    private TextView mTvPkStrand;
    private ImageView mIvAdd;
    private View mViewProgressBg;
    private View mViewProgress;
    /**
     * Bound model. addStrand writes the new count back into this same object through setNow, so
     * any other holder of it sees the change.
     */
    private PKBlood mPKBlood;
    public void bindData(PKBlood pkBlood) {
        mPKBlood = pkBlood;
        setViewProgressLayoutParmas();
    }

    public void addStrand() {
        if (mPKBlood == null) return;
        int fromViewWidth = getProgressViewWidth(mPKBlood.getNow());
        // Caps the count. With max 5, a count of 4 becomes 5 and a count of 5 stays 5. A count
        // already above max, such as 7, is pulled down to 5.
        if (mPKBlood.getNow() + 1 >= mPKBlood.getMax()) {
            mPKBlood.setNow(mPKBlood.getMax());
        } else {
            mPKBlood.setNow(mPKBlood.getNow() + 1);
        }
        // Widths from before and after the update feed doAnimate. With max 5 on a density-2
        // screen, going from 3 to 4 animates the bar from 55px to 73px.
        int toViewWidth = getProgressViewWidth(mPKBlood.getNow());
        mTvPkStrand.setText(mPKBlood.getNow() + "/" + mPKBlood.getMax());
        doAnimate(fromViewWidth, toViewWidth);
    }

    /**
     * Tweens the bar width over 300ms, accelerating and then decelerating. Each frame builds fresh
     * layout params with the interpolated width, which triggers a relayout.
     */
    private void doAnimate(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setViewProgressLayoutParmas(value);
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    public void setOnAddStrandClickListener(OnClickListener onClickListener) {
        if (mIvAdd != null) mIvAdd.setOnClickListener(onClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvPkStrand = findViewById(R.id.tv_strand);
        mIvAdd = findViewById(R.id.iv_add_strand);
        mViewProgressBg = findViewById(R.id.view_progress_bg);
        mViewProgress = findViewById(R.id.view_progress);
        initLayoutParams();
    }

    private void initLayoutParams() {
        setTvPkStrandLayoutParmas();
        setIvAddLayoutParams();
        setViewProgressBgLayoutParmas();
        setViewProgressLayoutParmas();
    }

    /**
     * Uses the same 16dp height, 36dp left margin and vertical centering as the no-argument
     * version, so only the width changes while animating.
     */
    private void setViewProgressLayoutParmas(int width) {
        LayoutParams layoutParams = new LayoutParams(width, dpToPx(16));
        layoutParams.leftMargin = dpToPx(36);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mViewProgress.setLayoutParams(layoutParams);
    }

    /**
     * Sets both the count text and the bar width from the bound model, using float division and
     * then truncation. For example, now 2 and max 3 on density 2 gives 0.667 × 92 = 61px. Does
     * nothing before bindData.
     */
    private void setViewProgressLayoutParmas() {
        if (mPKBlood == null) return;
        mTvPkStrand.setText(mPKBlood.getNow() + "/" + mPKBlood.getMax());
        float progress = (float) mPKBlood.getNow() / mPKBlood.getMax();
        int w = (int) (progress * dpToPx(46));
        LayoutParams layoutParams = new LayoutParams(w, dpToPx(16));
        layoutParams.leftMargin = dpToPx(36);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mViewProgress.setLayoutParams(layoutParams);
    }

    private void setViewProgressBgLayoutParmas() {
        // The background is 48×18dp starting at 35dp, while the bar is at most 46×16dp starting at
        // 36dp. A full bar therefore leaves a 1dp border on every side.
        LayoutParams layoutParams = new LayoutParams(dpToPx(48), dpToPx(18));
        layoutParams.leftMargin = dpToPx(35);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mViewProgressBg.setLayoutParams(layoutParams);
    }

    private void setIvAddLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = dpToPx(4);
        mIvAdd.setLayoutParams(layoutParams);
    }

    private void setTvPkStrandLayoutParmas() {
        // The text shares the background's 48dp slot and left margin, so the count is drawn over
        // the bar.
        LayoutParams layoutParams = new LayoutParams(dpToPx(48), LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = dpToPx(35);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTvPkStrand.setLayoutParams(layoutParams);
    }

    /**
     * Same formula as the no-argument bar sizing but for any count, so the animation endpoints
     * match the static layout. Returns 0 when no model is bound.
     */
    private int getProgressViewWidth(int now) {
        if (mPKBlood == null) return 0;
        float progress = (float) now / mPKBlood.getMax();
        int w = (int) (progress * dpToPx(46));
        return w;
    }


    public PKHaemalStrandView(@NonNull Context context) {
        this(context, null);
    }

    public PKHaemalStrandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKHaemalStrandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PKHaemalStrandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull Context context) {
        inflate(context, R.layout.pk_heamal_strand_view, this);
        setBackgroundResource(R.drawable.pk_haemal_strand_bg);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * Uses the system display density rather than this view's context, and truncates the result:
     * at density 2.75, 46dp gives 126.5, returned as 126.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
