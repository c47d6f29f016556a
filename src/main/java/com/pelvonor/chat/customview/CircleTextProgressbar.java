/*
 * Runs a countdown by reposting one Runnable every mTimeMillis / 100 ms, stepping mProgress by one
 * and redrawing each time. onDraw paints a filled disc, a faint full ring and a progress arc under
 * the TextView's own text. start, stop, resetProgress and detachment share mRunning and the
 * pending post, and detaching calls stop so no step runs after the view leaves the window.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Round countdown: a text in a circle with a ring that runs down over the time set with
 * setTimeMillis. Progress is a percentage; COUNT_BACK (the default) goes from 100 to 0, COUNT from
 * 0 to 100. The listener hears every step, the last one being 0 (COUNT_BACK) or 100 (COUNT).
 */
public class CircleTextProgressbar extends AppCompatTextView {

    public enum ProgressType {
        COUNT,
        COUNT_BACK
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mOutLineColor = 0x33000000;
    private int mInCircleColor = 0x66000000;
    private int mProgressLineColor = 0xFFFFFFFF;
    /**
     * The ring width is 2 dp, rounded to whole pixels.
     */
    private final int mProgressLineWidth;

    private ProgressType mProgressType = ProgressType.COUNT_BACK;
    private long mTimeMillis = 3000;
    private int mProgress = 100;
    private int mListenerWhat;
    private OnCountdownProgressListener mListener;
    private boolean mRunning;

    private final Runnable mProgressChangeTask = new Runnable() {
        @Override
        public void run() {
            // Clearing any pending copy first keeps at most one step queued.
            removeCallbacks(this);
            if (mProgressType == ProgressType.COUNT) {
                mProgress += 1;
            } else {
                mProgress -= 1;
            }
            // Clamping keeps progress within 0..100, so a run started at an end value finishes
            // after one step that reports the same value again.
            if (mProgress < 0) mProgress = 0;
            if (mProgress > 100) mProgress = 100;
            invalidate();
            boolean finished = mProgress == 0 || mProgress == 100;
            if (finished) {
                mRunning = false;
            } else if (mRunning) {
                // The next step is posted before the listener runs, so a listener that calls stop
                // cancels it.
                postDelayed(this, mTimeMillis / 100);
            }
            if (mListener != null) {
                mListener.onProgress(mListenerWhat, mProgress);
            }
        }
    };

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressLineWidth = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        setGravity(android.view.Gravity.CENTER);
    }

    public ProgressType getProgressType() {
        return mProgressType;
    }

    public void setProgressType(ProgressType progressType) {
        mProgressType = progressType;
        resetProgress();
        invalidate();
    }

    /**
     * Total time of the countdown in milliseconds.
     */
    public void setTimeMillis(long timeMillis) {
        // The floor of 100 ms makes each of the 100 steps wait at least 1 ms; 3000 ms gives 30 ms
        // steps.
        mTimeMillis = Math.max(100, timeMillis);
        invalidate();
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        mListenerWhat = what;
        mListener = listener;
    }

    /**
     * Starts (or continues) the countdown from the current progress.
     */
    public void start() {
        // stop first removes any queued step, so calling start twice does not double the speed.
        stop();
        mRunning = true;
        postDelayed(mProgressChangeTask, mTimeMillis / 100);
    }

    /**
     * Starts the countdown again from the beginning.
     */
    public void reStart() {
        resetProgress();
        start();
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mProgressChangeTask);
    }

    /**
     * Back to the start value (100 for COUNT_BACK, 0 for COUNT) without running.
     */
    public void resetProgress() {
        mProgress = mProgressType == ProgressType.COUNT ? 0 : 100;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mInCircleColor);
        // The disc is inset by the full ring width so the ring is drawn around it, not over it.
        canvas.drawCircle(cx, cy, radius - mProgressLineWidth, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mProgressLineWidth);
        mPaint.setColor(mOutLineColor);
        // Centring the stroke half a width inside the edge keeps the whole ring within the view.
        canvas.drawCircle(cx, cy, radius - mProgressLineWidth / 2f, mPaint);

        mPaint.setColor(mProgressLineColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        float half = mProgressLineWidth / 2f;
        mArcRect.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
        // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise in proportion to
        // progress: 25 gives 90 degrees.
        canvas.drawArc(mArcRect, -90, 360f * mProgress / 100f, false, mPaint);

        // The text is drawn last so it sits above the circles.
        super.onDraw(canvas);
    }
}
