/*
 * Tab adapter that builds bold scaling IndexRankTransitionPagerTitleView titles and a rounded
 * underline indicator in a caller-chosen color, white by default. The ViewPager passed in must
 * already have a pager adapter, which the base constructor checks.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;
import android.graphics.Color;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.utils.OtherUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class IndexRankNavigatorAdapter extends NavigatorAdapter{

    /**
     * Underline color, applied each time getIndicator builds a new indicator.
     */
    private int lineColor;

    public IndexRankNavigatorAdapter(ViewPager viewPager) {
        this(viewPager, Color.WHITE);
    }

    public IndexRankNavigatorAdapter(ViewPager viewPager, int lineColor) {
        super(viewPager);
        this.lineColor = lineColor;
    }

    @Override
    public SimplePagerTitleView initPageTitleView(Context context, int index) {
        return new IndexRankTransitionPagerTitleView(context, index);
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineWidth(OtherUtils.dpToPx(16));
        indicator.setLineHeight(OtherUtils.dpToPx(2));
        // A 20dp radius is far more than half the 2dp line height, so the line ends are fully
        // rounded.
        indicator.setRoundRadius(OtherUtils.dpToPx(20));
        indicator.setColors(lineColor);
        // MODE_EXACTLY keeps the line at the fixed 16dp width set above instead of matching the
        // title width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        return indicator;
    }
}
