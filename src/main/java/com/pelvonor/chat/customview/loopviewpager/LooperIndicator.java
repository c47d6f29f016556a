/*
 * Fills itself with one ImageView per page of the pager's adapter and repaints them through
 * select, driven by the pager's onPageSelected callback. setupViewPager moves the listener from
 * the old pager to the new one and builds the row. setIndicators rebuilds the row when a pager is
 * already set, so either call may come first.
 */
package com.pelvonor.chat.customview.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a pager, one per page, the current page's dot in the focused picture. Hidden
 * when there is only one page.
 */
public class LooperIndicator extends LinearLayout {

    private int mNormalRes;
    private int mFocusedRes;
    private ViewPager mViewPager;
    /**
     * One listener instance for the view's whole life, so the same object can be removed from a
     * former pager.
     */
    private final ViewPager.OnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public LooperIndicator(Context context) {
        this(context, null);
    }

    public LooperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicators(int normalRes, int focusedRes) {
        mNormalRes = normalRes;
        mFocusedRes = focusedRes;
        if (mViewPager != null) {
            build();
        }
    }

    /**
     * Builds the dots for the pager's pages and follows its page changes. Call it again after the
     * pager got a new adapter or new pages.
     */
    public void setupViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mListener);
        }
        mViewPager = viewPager;
        // A null pager empties the row.
        if (viewPager == null) {
            removeAllViews();
            return;
        }
        viewPager.addOnPageChangeListener(mListener);
        build();
    }

    private void build() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // This is the count of whatever getAdapter returns; a LoopViewPager hands out its real
        // adapter, so the copies get no dots.
        int count = adapter == null ? 0 : adapter.getCount();
        setVisibility(count > 1 ? VISIBLE : GONE);
        // 3 dp on each side: at density 2 that is 6 px left and 6 px right.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(dot, lp);
        }
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            int res = i == position ? mFocusedRes : mNormalRes;
            // Until setIndicators supplies pictures, both ids are 0 and the dots stay empty.
            if (res != 0) {
                dot.setImageResource(res);
            }
        }
    }
}
