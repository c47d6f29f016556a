/*
 * Non-bold scaling tab title that replaces the base class's 4dp padding with 16dp on both sides at
 * every index, including the first. Both style hooks are empty.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class TitleTabView extends DefaultScaleTransitionPagerTitleView {

    public TitleTabView(Context context, int index) {
        super(context, index);
        int dip16 = UIUtil.dip2px(context,16);
        if (index == 0) {
            setPadding(dip16,0 , dip16, 0);
        }else {
            setPadding(dip16,0 , dip16, 0);
        }
    }

    @Override
    public boolean isAllTitleBold() {
        return false;
    }

    @Override
    public void onEnterTitleStyle(float leavePercent) {

    }

    @Override
    public void onLeaveTitleStyle(float leavePercent) {

    }

}
