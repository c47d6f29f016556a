/*
 * Indicator view that reads normal and selected text colors and sizes from layout attributes and
 * applies them to pager tabs through one CommonNavigator. setAdapter copies those values into the
 * NavigatorAdapter and installs that adapter on the navigator. It then makes the navigator this
 * view's navigator and binds the view to the adapter's ViewPager, so scrolling and tab selection
 * stay in step.
 */
package com.pelvonor.chat.customview.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.laolaiyue.dating.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class GalaTabLayout extends MagicIndicator {

    private CommonNavigator navigator;
    private int tabNormalTextColor;
    private int tabSelectedTextColor;
    private int tabNormalTextSize;
    private int tabSelectedTextSize;

    public GalaTabLayout(Context context) {
        this(context, null);
    }

    public GalaTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        navigator = new CommonNavigator(context);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.GalaTabLayout);

        // Attributes are read by position: 0 and 2 are the normal and selected colors, 1 and 3 the
        // normal and selected sizes. Unset values fall back to black, 16 and 18.
        tabNormalTextColor = typeArray.getColor(0, Color.BLACK);
        tabSelectedTextColor = typeArray.getColor(2, Color.BLACK);
        tabNormalTextSize = typeArray.getInteger(1, 16);
        tabSelectedTextSize = typeArray.getInteger(3, 18);

        // The TypedArray must be recycled once read, and only the copied ints are used afterwards.
        typeArray.recycle();
    }

    public void setAdjustMode(boolean adjustMode) {
        navigator.setAdjustMode(adjustMode);
    }

    /**
     * Colors and sizes must reach the adapter before the navigator is attached, because
     * getTitleView reads them when the tabs are built.
     */
    public void setAdapter(NavigatorAdapter adapter) {
        adapter.setup(tabNormalTextColor, tabSelectedTextColor, tabNormalTextSize, tabSelectedTextSize);

        navigator.setAdapter(adapter);
        setNavigator(navigator);
        ViewPagerHelper.bind(this, adapter.getViewPager());
    }
}
