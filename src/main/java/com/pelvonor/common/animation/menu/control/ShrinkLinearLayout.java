package com.pelvonor.common.animation.menu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Column of menu items that fold into and spring out of the top (see SpringAnimation). Items are
 * stacked vertically unless android:orientation says otherwise, and may be drawn outside the
 * column while they spring.
 */
public class ShrinkLinearLayout extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public ShrinkLinearLayout(Context context) {
        this(context, null);
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(VERTICAL);
        }
        setClipChildren(false);
        setClipToPadding(false);
    }
}
