/*
 * Adds spacing only to items whose adapter view type is 2, treating them as a two-column grid that
 * follows other items. All other types get no offsets. An item's column comes from its position
 * minus the number of non-grid items before it. That count is worked out once and then cached in
 * lastOnIsNotGrid.
 */
package com.pelvonor.chat.customview.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 处理item之间的间距
 */
public class IndexDatingDividerDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpace, verticalSpace;
    private int paddingStart, paddingEnd;
    /**
     * -1 means the count has not been taken yet. After the first grid item is measured, the field
     * holds that count for every later call.
     */
    private int lastOnIsNotGrid = -1;


    /**
     * @param paddingStart Recylerview的paddingStart
     * @param paddingEnd Recylerview的paddingEnd
     * @param horSpace      item中心的间距
     * @param verSpace      item上下的间距
     */
    public IndexDatingDividerDecoration(int paddingStart, int paddingEnd, int horSpace, int verSpace) {
        super();
        this.horizontalSpace = horSpace;
        this.verticalSpace = verSpace;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int pos = parent.getChildAdapterPosition(view);
        int viewType = parent.getAdapter().getItemViewType(pos);
        int v = verticalSpace;
        //是Grid类型，根据行确定
        if (viewType == 2) {

            //找出上一个非Grid的item，用当前的item的position去减再对2取余，即可区分左右的item
            int gridPos = pos - findLastIsNotGridPosition(parent, pos);
            int l;
            int r;
            // An even offset is the left column: it gets the list's start padding outside and half
            // the gap inside. For example, with 2 non-grid items first, position 2 gives offset 0
            // (left) and position 3 gives offset 1 (right).
            if ((gridPos) % 2 == 0) {
                r = horizontalSpace / 2;
                l = paddingStart;
            } else {
                r = paddingEnd;
                l = horizontalSpace / 2;
            }
            // Top and bottom both get verSpace, so two stacked rows end up 2*verSpace apart.
            outRect.set(l, v, r, v);
        }
    }

    //找出不是GridLayout的item的个数,也就是itemViewType != 2的item个数
    private int findLastIsNotGridPosition(RecyclerView parent, int pos) {

        if (lastOnIsNotGrid == -1) {
            lastOnIsNotGrid = findIsNotGridCount(parent, pos);
        }

        return lastOnIsNotGrid;
    }


    /**
     * Counts the items before pos whose view type is not 2 by asking the adapter about each
     * position, so the cost grows with pos.
     */
    private int findIsNotGridCount(RecyclerView parent, int pos) {
        int count = 0;
        for (int i = 0; i < pos; i++) {
            int ivt = parent.getAdapter().getItemViewType(i);
            if (ivt != 2) {
                count++;
            }
        }
        return count;
    }
}
