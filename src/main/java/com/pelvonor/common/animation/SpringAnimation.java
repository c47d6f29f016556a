package com.pelvonor.common.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * ZoomAnimation with a spring: opening items shoot past their place and settle back, closing
 * items pull back a little before they fly to the start of the menu. startAnimations runs it on
 * every child of a menu, each one a little after the one before.
 */
public class SpringAnimation extends ZoomAnimation {

    private static final long DURATION = 300;
    private static final long STAGGER = 30;

    public static void startAnimations(ViewGroup viewGroup, ZoomAnimation.Direction direction, ZoomAnimation.ShapeOritention orientation) {
        if (viewGroup == null) {
            return;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            int order = direction == Direction.SHOW ? i : count - 1 - i;
            SpringAnimation animation = new SpringAnimation(direction, DURATION, child, orientation);
            animation.setStartOffset(order * STAGGER);
            child.startAnimation(animation);
        }
    }

    public SpringAnimation(Direction direction, long duration, View view, ShapeOritention orientation) {
        super(direction, duration, view);
        float dx = orientation == ShapeOritention.HORIZONTAL ? -view.getLeft() : 0;
        float dy = orientation == ShapeOritention.VERTICAL ? -view.getTop() : 0;
        boolean show = direction == Direction.SHOW;
        addAnimation(show ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy));
        addAnimation(show ? new ScaleAnimation(0.3f, 1f, 0.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
                : new ScaleAnimation(1f, 0.3f, 1f, 0.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
        setInterpolator(show ? new OvershootInterpolator(1.5f) : new AnticipateInterpolator(1.5f));
    }
}
