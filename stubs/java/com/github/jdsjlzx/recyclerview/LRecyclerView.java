// Stand-in for LRecyclerView (com.github.jdsjlzx): a RecyclerView that refreshes when pulled down
// at its top (a spinner is drawn while pulling and refreshing) and asks for more rows when it
// comes to rest at its last row.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * Unlike the library, where the refresh header and the load-more footer are extra rows of the
 * wrapped adapter, this stub adds no rows. It draws the refresh spinner over the list in draw, and
 * it shows nothing while more rows load or after setNoMore(true).
 */
public class LRecyclerView extends RecyclerView {

    public interface LScrollListener {
        /** The content moves up: the finger drags towards the top, later rows come into view. */
        void onScrollUp();

        /** The content moves down: earlier rows come into view. */
        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private boolean mPullRefreshEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private LScrollListener mLScrollListener;

    private final float mDensity;
    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private float mLastY = -1;
    private float mPullDistance;
    private float mSpinAngle;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mDiscPaint.setColor(Color.WHITE);
        mDiscPaint.setShadowLayer(2 * mDensity, 0, mDensity, 0x40000000);
        mArcPaint.setColor(Color.GRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2.5f * mDensity);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
        if (!enabled) {
            mPullDistance = 0;
            invalidate();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        mLScrollListener = listener;
    }

    /** Ends a refresh or a load of more rows, whichever is running. */
    public void refreshComplete() {
        mRefreshing = false;
        mLoadingMore = false;
        mPullDistance = 0;
        invalidate();
    }

    /** With true, reaching the last row no longer asks for more until it is set back to false. */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoadingMore = false;
    }

    private float triggerDistance() {
        return 64 * mDensity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mPullRefreshEnabled || mRefreshListener == null || mRefreshing) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) mLastY = e.getRawY();
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (!canScrollVertically(-1) && (dy > 0 || mPullDistance > 0)) {
                    // Pulling down at the top: the spinner follows the finger at half its speed.
                    mPullDistance = Math.max(0, Math.min(mPullDistance + dy / 2, triggerDistance() * 1.5f));
                    invalidate();
                    if (mPullDistance > 0) return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPullDistance > 0) {
                    if (mPullDistance >= triggerDistance() && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        mPullDistance = 0;
                        invalidate();
                    }
                    return super.onTouchEvent(e);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private void startRefresh() {
        mRefreshing = true;
        mLoadingMore = false;
        mPullDistance = triggerDistance();
        invalidate();
        mRefreshListener.onRefresh();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLScrollListener != null) {
            if (dy > 0) {
                mLScrollListener.onScrollUp();
            } else if (dy < 0) {
                mLScrollListener.onScrollDown();
            }
            mLScrollListener.onScrolled(dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mLScrollListener != null) {
            mLScrollListener.onScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE && mLoadMoreListener != null && !mLoadingMore && !mRefreshing
                && !mNoMore && isAtLastRow()) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    private boolean isAtLastRow() {
        Adapter adapter = getAdapter();
        LayoutManager manager = getLayoutManager();
        if (adapter == null || manager == null || adapter.getItemCount() == 0) return false;
        int last = NO_POSITION;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            for (int position : positions) last = Math.max(last, position);
        }
        return last >= adapter.getItemCount() - 1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mPullDistance <= 0 && !mRefreshing) return;
        float radius = 14 * mDensity;
        float cx = getWidth() / 2f;
        float cy = Math.min(mPullDistance, triggerDistance()) - radius - 4 * mDensity;
        cy = Math.max(cy, -radius);
        canvas.drawCircle(cx, cy, radius, mDiscPaint);
        float inner = radius * 0.55f;
        mArcBounds.set(cx - inner, cy - inner, cx + inner, cy + inner);
        float sweep;
        if (mRefreshing) {
            mSpinAngle = (mSpinAngle + 8) % 360;
            sweep = 270;
            postInvalidateOnAnimation();
        } else {
            // The arc closes as the pull nears the distance that starts a refresh.
            mSpinAngle = mPullDistance * 2;
            sweep = 300 * Math.min(1f, mPullDistance / triggerDistance());
        }
        canvas.drawArc(mArcBounds, mSpinAngle, sweep, false, mArcPaint);
    }
}
