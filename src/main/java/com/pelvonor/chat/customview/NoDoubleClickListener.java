package com.pelvonor.chat.customview;

import android.view.View;

/**
 * Click listener that ignores clicks coming within the given interval (ms) of the last accepted
 * one, so a double tap does not run an action twice.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final long mInterval;
    private long mLastClickTime;

    public NoDoubleClickListener(long interval) {
        mInterval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (mLastClickTime == 0 || now - mLastClickTime >= mInterval) {
            mLastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
