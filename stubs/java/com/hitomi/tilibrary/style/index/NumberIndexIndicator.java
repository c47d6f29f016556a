// Stand-in for Transferee (com.hitomi.tilibrary, customised): "current/total" at the top of the viewer.
package com.hitomi.tilibrary.style.index;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hitomi.tilibrary.style.IIndexIndicator;

public class NumberIndexIndicator implements IIndexIndicator {

    private TextView mText;
    private int mTopMargin;
    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            update();
        }
    };

    /** Distance in pixels from the top of the viewer. */
    public NumberIndexIndicator setTopMargin(int topMargin) {
        mTopMargin = topMargin;
        if (mText != null) {
            ((FrameLayout.LayoutParams) mText.getLayoutParams()).topMargin = topMargin;
            mText.requestLayout();
        }
        return this;
    }

    @Override
    public void attach(FrameLayout parent) {
        mText = new TextView(parent.getContext());
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mText.setShadowLayer(2, 0, 1, 0x80000000);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = mTopMargin;
        mText.setVisibility(View.GONE);
        parent.addView(mText, lp);
    }

    @Override
    public void onShow(ViewPager viewPager) {
        if (mText == null) return;
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPageListener);
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        update();
        mText.setVisibility(View.VISIBLE);
    }

    private void update() {
        if (mViewPager == null || mViewPager.getAdapter() == null) return;
        mText.setText((mViewPager.getCurrentItem() + 1) + "/" + mViewPager.getAdapter().getCount());
    }

    @Override
    public void onHide() {
        if (mText != null) mText.setVisibility(View.GONE);
    }
}
