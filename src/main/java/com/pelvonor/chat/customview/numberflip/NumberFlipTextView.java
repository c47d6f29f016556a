/*
 * Draws its text centred with one Paint, clipped to the upper or lower half according to the
 * view's id resource name, which half() reads once on first draw. The four flip methods share
 * turn, which rotates the view about its horizontal centre line with an ObjectAnimator on
 * ROTATION_X for 150 ms. It then puts the rotation back to 0 and hands the text to the
 * SegmentFlipListener. The flips onto the middle set the new text before turning; the flips away
 * from it keep the old text showing and only pass the new one on.
 */
package com.pelvonor.chat.customview.numberflip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * One leaf of a flip-clock digit. A leaf whose id names "top" shows the upper half of its text, one
 * naming "bottom" the lower half (any other shows all of it). The flips turn the leaf about the
 * middle line of the digit: a top leaf falls from the top onto the middle (flipTopToCenter) or
 * folds up from the middle (flipFromCenterToTop), a bottom leaf rises onto the middle
 * (flipFromBottomToCenter) or folds down (flipFromCenterToBottom). The listener gets the text once
 * the turn is over. Text size and colour come from android:textSize and android:textColor.
 */
public class NumberFlipTextView extends View {

    private static final int HALF_FULL = 0;
    private static final int HALF_TOP = 1;
    private static final int HALF_BOTTOM = 2;
    private static final long FLIP_DURATION = 150;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "0";
    /**
     * -1 means the half has not been worked out yet; half() then caches 0, 1 or 2.
     */
    private int mHalf = -1;

    public NumberFlipTextView(Context context) {
        this(context, null);
    }

    public NumberFlipTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberFlipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defaults are 14 sp and a dark grey, replaced by whatever the layout's attributes
        // set.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        int textColor = 0xFF333333;
        String text = null;
        if (attrs != null) {
            // Indices 0, 1 and 2 in the reads below follow the order of this array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text});
            textSize = a.getDimension(0, textSize);
            textColor = a.getColor(1, textColor);
            CharSequence t = a.getText(2);
            text = t == null ? null : t.toString();
            a.recycle();
        }
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (text != null) {
            mText = text;
        }
    }

    private int half() {
        // Resolved on first use rather than in the constructor, by which time the id has been set.
        // An id named, say, digit_top gives HALF_TOP; "top" is checked first, so a name holding
        // both words counts as top.
        if (mHalf < 0) {
            mHalf = HALF_FULL;
            if (getId() != NO_ID) {
                try {
                    String name = getResources().getResourceEntryName(getId());
                    if (name.contains("top")) mHalf = HALF_TOP;
                    else if (name.contains("bottom")) mHalf = HALF_BOTTOM;
                } catch (Exception ignored) {
                    // an id without a resource name shows the whole text
                }
            }
        }
        return mHalf;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        // The measured width depends on the text, so a new layout is asked for as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void flipTopToCenter(final String text, final SegmentFlipListener listener) {
        setText(text);
        // Turns from 90 degrees, edge-on and so unseen, to flat, slowing down as it settles.
        turn(90f, 0f, new DecelerateInterpolator(), text, listener);
    }

    public void flipFromCenterToTop(final String text, final SegmentFlipListener listener) {
        // Speeds up from flat to edge-on; the text shown does not change, and the new one only
        // reaches the listener.
        turn(0f, 90f, new AccelerateInterpolator(), text, listener);
    }

    public void flipFromBottomToCenter(final String text, final SegmentFlipListener listener) {
        setText(text);
        turn(-90f, 0f, new DecelerateInterpolator(), text, listener);
    }

    public void flipFromCenterToBottom(final String text, final SegmentFlipListener listener) {
        turn(0f, -90f, new AccelerateInterpolator(), text, listener);
    }

    private void turn(float from, float to, android.animation.TimeInterpolator interpolator, final String text, final SegmentFlipListener listener) {
        // The pivot is at the centre, so the turn is about the middle line where the two halves
        // meet.
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ROTATION_X, from, to);
        animator.setDuration(FLIP_DURATION);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to flat at the end, so the leaf is drawn normally until the next turn.
                setRotationX(0f);
                if (listener != null) {
                    listener.onFlipEnd(text);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // An empty text is measured as "0", so the view keeps the width of one digit.
        int w = (int) Math.ceil(mPaint.measureText(mText.isEmpty() ? "0" : mText)) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.save();
        int half = half();
        if (half == HALF_TOP) {
            canvas.clipRect(0, 0, w, h / 2f);
        } else if (half == HALF_BOTTOM) {
            canvas.clipRect(0, h / 2f, w, h);
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the glyphs vertically: with ascent -20 and descent 5 on a 60 px view, the
        // baseline is 30 + 7.5 = 37.5.
        float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mText, w / 2f, baseline, mPaint);
        canvas.restore();
    }
}
