/*
 * Base adapter that builds tab titles from a ViewPager's own pager adapter. The tab count and each
 * title's text come from that adapter, a click on a title switches the pager to that page, and
 * subclasses supply the title view and indicator. setup must run before the navigator asks for
 * titles, because getTitleView reads the stored colors and sizes; GalaTabLayout.setAdapter calls
 * them in that order.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public abstract class NavigatorAdapter extends CommonNavigatorAdapter {

    private ViewPager viewPager;
    private int normalColor;
    private int selectedColor;
    private int normalSize, selectedSize;
    private SimplePagerTitleView pagerTitleView;

    public NavigatorAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        // getCount and getTitleView use the pager adapter without a null check, so a pager without
        // one is rejected here.
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager must be set a adapter before setupViewPager");
        }
    }

    public void setup(int normalColor, int selectedColor, int normalSize, int selectedSize) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.normalSize = normalSize;
        this.selectedSize = selectedSize;
    }

    @Override
    public int getCount() {
        return viewPager.getAdapter().getCount();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public abstract SimplePagerTitleView initPageTitleView(Context context, int index);

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        // The field is overwritten on each call and so refers only to the most recently built
        // title.
        pagerTitleView = initPageTitleView(context, index);

        pagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
        // Text is always set at the selected size; an unselected title is made smaller by view
        // scale, not by a smaller text size.
        pagerTitleView.setTextSize(selectedSize);
        pagerTitleView.setNormalColor(normalColor);
        pagerTitleView.setSelectedColor(selectedColor);
        pagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));

        // The minimum scale is normal size divided by selected size, so with the defaults 16 and
        // 18 an unselected title is drawn at about 0.889 of its full size.
        if (pagerTitleView instanceof DefaultScaleTransitionPagerTitleView) {
            ((DefaultScaleTransitionPagerTitleView) pagerTitleView).setMinScale((float) normalSize / (float) selectedSize);
        }
        return pagerTitleView;
    }
}
