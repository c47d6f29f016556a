/*
 * Scaling tab title that always uses a bold typeface and adds nothing beyond the base class's
 * scale and color changes, since both style hooks are empty.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

public class IndexLiveTransitionPagerTitleView extends DefaultScaleTransitionPagerTitleView {

    public IndexLiveTransitionPagerTitleView(Context context, int index) {
        super(context, index);
    }

    @Override
    public boolean isAllTitleBold() {
        return true;
    }

    @Override
    public void onEnterTitleStyle(float leavePercent) {

    }

    @Override
    public void onLeaveTitleStyle(float leavePercent) {

    }

}
