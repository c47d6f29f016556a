/*
 * Supplies the tab titles and the underline indicator for a tab strip tied to a ViewPager, with
 * one IndexRankTransitionPagerTitleView per page index.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.customview.tablayout.IndexRankTransitionPagerTitleView;
import com.pelvonor.chat.customview.tablayout.NavigatorAdapter;
import com.pelvonor.chat.utils.OtherUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TaskTabAdapter extends NavigatorAdapter {
    public TaskTabAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new IndexRankTransitionPagerTitleView(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The indicator is a 16dp by 2dp line with a 20dp corner radius, converted to pixels, in
        // the same opaque 0xFFB84DFF as the task buttons; MODE_EXACTLY keeps it at that fixed
        // width instead of the title's width.
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineWidth(OtherUtils.dpToPx(16));
        indicator.setLineHeight(OtherUtils.dpToPx(2));
        indicator.setRoundRadius(OtherUtils.dpToPx(20));
        indicator.setColors(0xFFB84DFF);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        return indicator;
    }

}
