// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): one title of a CommonNavigator.
// Percentages go from 0 to 1 while the pager moves from one page to the next.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
