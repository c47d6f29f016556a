package com.pelvonor.chat.modules.me.fragment;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvonor.chat.customview.NoScrollGridView;

/**
 * Grid of payment and package choices placed inside scrolling pages: as tall as all its rows, so
 * the page scrolls instead of the grid.
 */
public class ScrollGrideView extends NoScrollGridView {

    public ScrollGrideView(Context context) {
        super(context);
    }

    public ScrollGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
