/*
 * Mirrors the pager for right-to-left layouts: the pager is flipped around its vertical axis,
 * which reverses the page order, and each page added while RTL is flipped as well, so the two
 * flips cancel and page content reads normally.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

class AppViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            rotationY = 180f
        }
    }

    override fun onViewAdded(child: View?) {
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL && child != null) {
            child.rotationY = 180f
        }
        super.onViewAdded(child)
    }
}
