/*
 * A touch layer that shows or hides all of its children on each finished tap, tracking which it
 * did last in showing. show() makes the children visible, tells the OnShownListener and posts
 * hideRunnable to run after SHOW_TIMEOUT. hide() cancels that pending post and sets the children
 * to GONE. Detaching from the window also drops any pending hide.
 */
package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The touch layer over the playing video that brings up the player's controls: a tap shows them
 * (and tells the listener, so other panels can give way), they hide again after a few seconds or
 * when hide() is called.
 */
public class MediaController extends FrameLayout {
    /**
     * Milliseconds the controls stay visible after the latest show().
     */
    private static final long SHOW_TIMEOUT = 3000;

    public interface OnShownListener {
        void onShown();
    }

    private OnShownListener onShownListener;
    /**
     * Changes only through show() and hide(); changes to a child's visibility made elsewhere do
     * not affect it.
     */
    private boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnShownListener(OnShownListener onShownListener) {
        this.onShownListener = onShownListener;
    }

    public void show() {
        showing = true;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        // Cancelling first means every show() restarts the full timeout instead of leaving an
        // earlier, sooner hide queued.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIMEOUT);
        if (onShownListener != null) {
            onShownListener.onShown();
        }
    }

    public void hide() {
        showing = false;
        removeCallbacks(hideRunnable);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles, so one tap toggles once. Returning true for every action,
        // including ACTION_DOWN, keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the posted hide could still run after the view has left its window.
        removeCallbacks(hideRunnable);
    }
}
