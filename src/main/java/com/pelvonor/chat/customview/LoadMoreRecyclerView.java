package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;

/**
 * RecyclerView that asks for the next page when the user nears the end of the list. The status
 * set after each load decides what comes next:
 * <ul>
 * <li>STATUS_NORMAL: more pages may follow; a "loading" footer shows below the last row and
 * reaching it (within the preload offset) calls OnLoaMoreListener.onLoadMore once, until the next
 * setStatus or loadingComplete;</li>
 * <li>STATUS_NO_MORE_DATA: the end of the list, a "no more" footer and no further loads;</li>
 * <li>STATUS_LOAD_FAILED: a "tap to retry" footer, a tap on it loads again;</li>
 * <li>STATUS_NONE: no footer, and reaching the end still loads (a first page, a refresh).</li>
 * </ul>
 * The footer is drawn by an item decoration under the last row, so the adapter a caller sets is
 * the adapter getAdapter returns, unwrapped. It is an LRecyclerView too: the shared list layout
 * (recyclerview_fragment) is also used as one by GiftLogListFragment and HomepageConverFragment.
 */
public class LoadMoreRecyclerView extends LRecyclerView {

    public enum Status {
        STATUS_NONE,
        STATUS_NORMAL,
        STATUS_NO_MORE_DATA,
        STATUS_LOAD_FAILED
    }

    public interface OnLoaMoreListener {
        void onLoadMore();
    }

    private Status mStatus = Status.STATUS_NONE;
    private OnLoaMoreListener mListener;
    // The first page is on its way until setStatus or loadingComplete: no load-more before it.
    private boolean mLoading = true;
    private int mPreloadOffset = 0;
    private int mLoadMoreMarginBottom = 0;
    private final int mFooterHeight;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFooterRect = new Rect();

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFooterHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        mTextPaint.setColor(0xFF999999);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        addItemDecoration(new FooterDecoration());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A layout pass reports 0, 0; only a scroll reaches the end.
                if (dx != 0 || dy != 0) checkLoadMore();
            }
        });
    }

    public void setOnLoaMoreListener(OnLoaMoreListener listener) {
        mListener = listener;
    }

    /**
     * How many rows before the last one the next page is already asked for.
     */
    public void setPreloadOffset(int preloadOffset) {
        mPreloadOffset = Math.max(0, preloadOffset);
    }

    /**
     * Extra space under the footer, e.g. above a bar that covers the bottom of the list.
     */
    public void setLoadMoreMarginBottom(int marginBottom) {
        mLoadMoreMarginBottom = Math.max(0, marginBottom);
        refreshFooter();
    }

    public void setHintTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Sets the paging state after a load; it also ends the load in progress.
     */
    public void setStatus(Status status) {
        mStatus = status == null ? Status.STATUS_NONE : status;
        mLoading = false;
        refreshFooter();
        if (mStatus == Status.STATUS_NORMAL) {
            post(this::checkLoadMore);
        }
    }

    /**
     * Re-measures the footer room; deferred while a layout pass is running, which may not be
     * interrupted.
     */
    private void refreshFooter() {
        if (isComputingLayout()) {
            post(this::invalidateItemDecorations);
        } else {
            invalidateItemDecorations();
        }
    }

    /**
     * Ends the load in progress without changing the status.
     */
    public void loadingComplete() {
        mLoading = false;
    }

    private void checkLoadMore() {
        if (mStatus == Status.STATUS_NO_MORE_DATA || mStatus == Status.STATUS_LOAD_FAILED || mLoading || mListener == null) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        LayoutManager lm = getLayoutManager();
        if (adapter == null || lm == null) {
            return;
        }
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int last = lastVisiblePosition(lm);
        if (last >= 0 && last >= count - 1 - mPreloadOffset) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }

    private static int lastVisiblePosition(LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : positions) max = Math.max(max, p);
            return max;
        }
        int childCount = lm.getChildCount();
        return childCount == 0 ? -1 : lm.getPosition(lm.getChildAt(childCount - 1));
    }

    private String footerText() {
        switch (mStatus) {
            case STATUS_NORMAL:
                return "加载中...";
            case STATUS_NO_MORE_DATA:
                return "没有更多了";
            case STATUS_LOAD_FAILED:
                return "加载失败，点击重试";
            default:
                return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mStatus == Status.STATUS_LOAD_FAILED && e.getAction() == MotionEvent.ACTION_UP
                && !mFooterRect.isEmpty() && mFooterRect.contains((int) e.getX(), (int) e.getY())) {
            setStatus(Status.STATUS_NORMAL);
            if (!mLoading && mListener != null) {
                mLoading = true;
                mListener.onLoadMore();
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Room under the last row for the footer, and the footer text drawn in it.
     */
    private class FooterDecoration extends ItemDecoration {

        private boolean isInLastRow(View view, RecyclerView parent) {
            Adapter<?> adapter = parent.getAdapter();
            if (adapter == null) return false;
            int position = parent.getChildAdapterPosition(view);
            int count = adapter.getItemCount();
            if (position == NO_POSITION || count == 0) return false;
            LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) lm;
                GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
                return lookup.getSpanGroupIndex(position, glm.getSpanCount()) == lookup.getSpanGroupIndex(count - 1, glm.getSpanCount());
            }
            if (lm instanceof StaggeredGridLayoutManager) {
                return position >= count - ((StaggeredGridLayoutManager) lm).getSpanCount();
            }
            return position == count - 1;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            outRect.set(0, 0, 0, 0);
            if (footerText() != null && isInLastRow(view, parent)) {
                outRect.bottom = mFooterHeight + mLoadMoreMarginBottom;
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            mFooterRect.setEmpty();
            String text = footerText();
            if (text == null) return;
            int bottom = Integer.MIN_VALUE;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (isInLastRow(child, parent)) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    bottom = Math.max(bottom, child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY()));
                }
            }
            if (bottom == Integer.MIN_VALUE) return;
            mFooterRect.set(parent.getPaddingLeft(), bottom, parent.getWidth() - parent.getPaddingRight(), bottom + mFooterHeight);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = mFooterRect.centerY() - (fm.ascent + fm.descent) / 2f;
            c.drawText(text, mFooterRect.centerX(), baseline, mTextPaint);
        }
    }
}
