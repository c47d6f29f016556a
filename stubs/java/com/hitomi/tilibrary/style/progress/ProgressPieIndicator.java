// Stand-in for Transferee (com.hitomi.tilibrary, customised): a filling pie in the middle of a page
// while its picture loads.
package com.hitomi.tilibrary.style.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.hitomi.tilibrary.style.IProgressIndicator;

public class ProgressPieIndicator implements IProgressIndicator {

    private final SparseArray<PieView> mPies = new SparseArray<>();

    @Override
    public void attach(int position, FrameLayout parent) {
        PieView pie = new PieView(parent.getContext());
        pie.setVisibility(View.GONE);
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        parent.addView(pie, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        mPies.put(position, pie);
    }

    @Override
    public void onStart(int position) {
        PieView pie = mPies.get(position);
        if (pie == null) return;
        pie.setProgress(0);
        pie.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int position, int progress) {
        PieView pie = mPies.get(position);
        if (pie != null) pie.setProgress(progress);
    }

    @Override
    public void onFinish(int position) {
        PieView pie = mPies.get(position);
        if (pie == null) return;
        pie.setVisibility(View.GONE);
        mPies.remove(position);
    }

    private static class PieView extends View {
        private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mBounds = new RectF();
        private int mProgress;

        PieView(Context context) {
            super(context);
            mRingPaint.setStyle(Paint.Style.STROKE);
            mRingPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            mRingPaint.setColor(0xCCFFFFFF);
            mPiePaint.setStyle(Paint.Style.FILL);
            mPiePaint.setColor(0xCCFFFFFF);
        }

        void setProgress(int progress) {
            mProgress = Math.max(0, Math.min(100, progress));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = mRingPaint.getStrokeWidth();
            mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            canvas.drawOval(mBounds, mRingPaint);
            float inset = stroke * 2;
            mBounds.inset(inset, inset);
            canvas.drawArc(mBounds, -90, 360f * mProgress / 100f, true, mPiePaint);
        }
    }
}
