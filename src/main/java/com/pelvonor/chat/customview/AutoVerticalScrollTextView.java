/*
 * Sets up a TextSwitcher with vertical slide animations and a factory for single-line TextViews.
 * Each text change on the switcher then plays the out animation on the current view and the in
 * animation on the next one.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * TextSwitcher whose lines scroll up: the old text moves out at the top while the new one comes
 * in from the bottom. Subclasses give the line view in makeView.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    protected Context mContext;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before setFactory, because the switcher calls makeView straight
        // away to create its child views, and makeView uses mContext.
        mContext = context;
        setFactory(this);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        // The Y values are fractions of the view's own height, so 1 starts a full line below and
        // -1 ends a full line above, whatever the text size.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(mContext);
        textView.setSingleLine(true);
        return textView;
    }
}
