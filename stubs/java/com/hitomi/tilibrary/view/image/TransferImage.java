// Stand-in for Transferee (com.hitomi.tilibrary, customised): the full-screen picture of the viewer,
// on a black backdrop, that can move in from (and back out to) the bounds of the thumbnail it was
// opened from. Without such bounds it fades in place in two parts: going in, the backdrop and then
// the picture; going out, the picture and then the backdrop.
package com.hitomi.tilibrary.view.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import android.widget.ImageView;

public class TransferImage extends ImageView {

    public static final int STATE_TRANS_NORMAL = 0;
    public static final int STATE_TRANS_IN = 1;
    public static final int STATE_TRANS_OUT = 2;

    /** The picture moved between the thumbnail's bounds and its own. */
    public static final int STAGE_TRANSLATE = 100;
    /** No thumbnail bounds: backdrop and picture faded in place. */
    public static final int STAGE_SCALE = 101;

    /** The first of the two parts of a STAGE_SCALE transfer. */
    public static final int PART_FIRST = 200;
    /** The last part of a transfer: when it completes, the transfer is over. */
    public static final int PART_LAST = 201;

    public interface OnTransferListener {
        /** state: STATE_TRANS_IN or STATE_TRANS_OUT; stage: STAGE_*; part: PART_*. */
        void onTransferComplete(int state, int stage, int part);
    }

    private int mState = STATE_TRANS_NORMAL;
    private long mDuration = 300;
    private boolean mHasOrigin;
    private int mOriginLeft, mOriginTop, mOriginWidth, mOriginHeight;
    private OnTransferListener mListener;

    public TransferImage(Context context) {
        this(context, null);
    }

    public TransferImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.BLACK);
    }

    public int getState() {
        return mState;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /** Bounds of the thumbnail on the screen; a width or height of 0 means there is none. */
    public void setOriginalInfo(int left, int top, int width, int height) {
        mOriginLeft = left;
        mOriginTop = top;
        mOriginWidth = width;
        mOriginHeight = height;
        mHasOrigin = width > 0 && height > 0;
    }

    public void setOnTransferListener(OnTransferListener listener) {
        mListener = listener;
    }

    public void transformIn() {
        start(STATE_TRANS_IN);
    }

    public void transformOut() {
        start(STATE_TRANS_OUT);
    }

    private void start(final int state) {
        mState = state;
        final boolean in = state == STATE_TRANS_IN;
        if (mHasOrigin && getWidth() > 0 && getHeight() > 0) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            final float fromScaleX = (float) mOriginWidth / getWidth();
            final float fromScaleY = (float) mOriginHeight / getHeight();
            final float fromX = mOriginLeft - location[0];
            final float fromY = mOriginTop - location[1];
            setPivotX(0);
            setPivotY(0);
            animate(new Step() {
                @Override
                public void apply(float f) {
                    // f is 0 at the thumbnail and 1 at full size.
                    float t = in ? f : 1 - f;
                    setScaleX(fromScaleX + (1 - fromScaleX) * t);
                    setScaleY(fromScaleY + (1 - fromScaleY) * t);
                    setTranslationX(fromX * (1 - t));
                    setTranslationY(fromY * (1 - t));
                    getBackground().setAlpha((int) (255 * t));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish(state, STAGE_TRANSLATE, PART_LAST);
                }
            });
        } else {
            final Step backdrop = new Step() {
                @Override
                public void apply(float f) {
                    getBackground().setAlpha((int) (255 * (in ? f : 1 - f)));
                }
            };
            final Step picture = new Step() {
                @Override
                public void apply(float f) {
                    setImageAlpha((int) (255 * (in ? f : 1 - f)));
                }
            };
            if (in) {
                setImageAlpha(0);
            }
            animate(in ? backdrop : picture, new Runnable() {
                @Override
                public void run() {
                    notifyPart(state, PART_FIRST);
                    animate(in ? picture : backdrop, new Runnable() {
                        @Override
                        public void run() {
                            finish(state, STAGE_SCALE, PART_LAST);
                        }
                    });
                }
            });
        }
    }

    private void notifyPart(int state, int part) {
        if (mListener != null) mListener.onTransferComplete(state, STAGE_SCALE, part);
    }

    private void finish(int state, int stage, int part) {
        mState = STATE_TRANS_NORMAL;
        if (mListener != null) mListener.onTransferComplete(state, stage, part);
    }

    private interface Step {
        void apply(float fraction);
    }

    private void animate(final Step step, final Runnable end) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step.apply((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                step.apply(1f);
                end.run();
            }
        });
        step.apply(0f);
        animator.start();
    }
}
