/*
 * Tab adapter whose titles are bold scaling IndexLiveTransitionPagerTitleView instances, with no
 * indicator line under the selected tab.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class IndexLiveNavigatorAdapter extends NavigatorAdapter{


    public IndexLiveNavigatorAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new IndexLiveTransitionPagerTitleView(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // No indicator object, so only the title scale and color mark the selected tab.
        return null;
    }
}
