/*
 * Spaces items of the given viewType as a two-column grid, and leaves items of other types without
 * offsets. Grid items get horizontalSpace above and below, half of it on the inner side and twice
 * verticalSpace on the outer side. The column comes from the position minus the count of non-grid
 * items before it. That count is taken at the first grid item measured and cached in
 * lastOnIsNotGrid.
 */
package com.pelvonor.chat.customview.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 处理item之间的间距
 */
public class IndexFavDividerDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpace, verticalSpace,viewType = 0;
    /**
     * -1 until the first grid item is measured, after which it keeps that count.
     */
    private int lastOnIsNotGrid = -1;


    public IndexFavDividerDecoration(int horSpace, int verSpace, int viewType) {
        super();
        this.horizontalSpace = horSpace;
        this.verticalSpace = verSpace;
        this.viewType = viewType;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int pos = parent.getChildAdapterPosition(view);
        int itemViewType = parent.getAdapter().getItemViewType(pos);
        int v = horizontalSpace;
        //是Grid类型，根据行确定
        if (itemViewType == viewType) {

            //找出上一个非Grid的item，用当前的item的position去减再对2取余，即可区分左右的item
            int gridPos = pos - findLastIsNotGridPosition(parent, pos);
            int l;
            int r;
            // An even offset is the left column. For example, with horizontalSpace 20 and
            // verticalSpace 10, the left item gets left 20 and right 10, and the right item gets
            // left 10 and right 20.
            if ((gridPos) % 2 == 0) {
                r = horizontalSpace / 2;
                l = verticalSpace*2;
            } else {
                r = verticalSpace*2;
                l = horizontalSpace / 2;
            }
            outRect.set(l, v, r, v);
        }
    }

    //找出不是GridLayout的item的个数,也就是itemViewType != viewType的item个数
    private int findLastIsNotGridPosition(RecyclerView parent, int pos) {

        if (lastOnIsNotGrid == -1) {
            lastOnIsNotGrid = findIsNotGridCount(parent, pos);
        }

        return lastOnIsNotGrid;
    }


    private int findIsNotGridCount(RecyclerView parent, int pos) {
        int count = 0;
        for (int i = 0; i < pos; i++) {
            int ivt = parent.getAdapter().getItemViewType(i);
            if (ivt != viewType) {
                count++;
            }
        }
        return count;
    }
}
