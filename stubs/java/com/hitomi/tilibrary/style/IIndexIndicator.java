// Stand-in for Transferee (com.hitomi.tilibrary, customised): shows which page of the viewer is current.
package com.hitomi.tilibrary.style;

import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public interface IIndexIndicator {

    void attach(FrameLayout parent);

    void onShow(ViewPager viewPager);

    void onHide();
}
