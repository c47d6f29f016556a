/*
 * Tab title view that scales between a minimum factor and full size as the pager scrolls, on top
 * of the color blending done by the base class, and passes the same progress to two subclass hooks
 * for extra styling. The constructor asks the subclass whether to use a bold typeface. It gives
 * each title 4dp horizontal padding, except that the first title gets padding only on its right.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public abstract class DefaultScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    /**
     * Scale of a fully unselected title; NavigatorAdapter replaces this default with normal size
     * divided by selected size.
     */
    private float mMinScale = 0.8f;
    public DefaultScaleTransitionPagerTitleView(Context context, int index) {
        super(context);
        if (isAllTitleBold()) {
            setTypeface(Typeface.DEFAULT_BOLD);
        }

        int padding = UIUtil.dip2px(context,4);
        if (index == 0) {
            setPadding(0,0 , padding, 0);
        }else {
            setPadding(padding,0 , padding, 0);
        }
    }
    public abstract boolean isAllTitleBold();
    public abstract void onEnterTitleStyle(float leavePercent) ;
    public abstract void onLeaveTitleStyle(float leavePercent) ;

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Linear from mMinScale at enterPercent 0 up to 1 at enterPercent 1; with a minimum of 0.8
        // and enterPercent 0.5 the scale is 0.9.
        float scale = mMinScale + (1.0f - mMinScale) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
        onEnterTitleStyle(enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirror of onEnter: 1 at leavePercent 0 down to mMinScale at 1, so a title that half
        // leaves with a minimum of 0.8 also sits at 0.9.
        float scale = 1.0f + (mMinScale - 1.0f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
        onLeaveTitleStyle(leavePercent);
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
