/*
 * Tab adapter that builds non-bold TitleTabView titles and a fixed-color rounded underline. The
 * line is 16dp by 2dp at exact width, as in IndexRankNavigatorAdapter, but its color cannot be
 * passed in.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.utils.OtherUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TitleTabAdapter extends NavigatorAdapter {

    public TitleTabAdapter(ViewPager viewPager) {
        super(viewPager);
    }
    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new TitleTabView(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineWidth(OtherUtils.dpToPx(16));
        indicator.setLineHeight(OtherUtils.dpToPx(2));
        indicator.setRoundRadius(OtherUtils.dpToPx(20));
        // ARGB value with full alpha, shared by every tab strip using this adapter.
        indicator.setColors(0xffb84dff);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        return indicator;
    }
}
