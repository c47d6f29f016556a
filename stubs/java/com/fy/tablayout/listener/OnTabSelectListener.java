// Stand-in for com.fy.tablayout: told when a tab is tapped (onTabReselect when it is already the current one).
package com.fy.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
