// Stand-in for Transferee (com.hitomi.tilibrary, customised): a row of page dots at the bottom of the viewer.
package com.hitomi.tilibrary.style.index;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.hitomi.tilibrary.style.IIndexIndicator;
import com.viewpagerindicator.CirclePageIndicator;

public class CircleIndexIndicator implements IIndexIndicator {

    private CirclePageIndicator mIndicator;

    @Override
    public void attach(FrameLayout parent) {
        mIndicator = new CirclePageIndicator(parent.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (16 * parent.getResources().getDisplayMetrics().density);
        mIndicator.setVisibility(View.GONE);
        parent.addView(mIndicator, lp);
    }

    @Override
    public void onShow(ViewPager viewPager) {
        if (mIndicator == null) return;
        mIndicator.setViewPager(viewPager);
        mIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        if (mIndicator != null) mIndicator.setVisibility(View.GONE);
    }
}
