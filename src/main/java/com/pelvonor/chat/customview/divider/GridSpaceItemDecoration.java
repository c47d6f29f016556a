/*
 * Item decoration that spaces a grid with a fixed number of columns so that every column keeps the
 * same width. The horizontal gap is split between each item's left and right sides by column, and
 * every row after the first gets a top gap.
 */
package com.pelvonor.chat.customview.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount, horSpace, verSpace,space;

    public GridSpaceItemDecoration(int spanCount, int space) {
        this(spanCount, space,space);
    }


    public GridSpaceItemDecoration(int spanCount, int horSpace, int verSpace) {
        super();
        this.spanCount = spanCount;
        this.horSpace = horSpace;
        this.verSpace = verSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //获得当前 child view 的位置
        int position = parent.getChildLayoutPosition(view);
        //获取column
        int column = position % spanCount;

        //按列分摊水平间距，使每一列的宽度保持一致
        outRect.left = (column * horSpace) / spanCount;
        // Each column's left plus right offsets add up to the same total. For example, with 3
        // columns and horSpace 30: column 0 gets left 0 and right 20, column 1 gets 10 and 10, and
        // column 2 gets 20 and 0.
        outRect.right = horSpace - (column + 1) * horSpace / spanCount;
        if (position >= spanCount) {
            //除第一行外，设置顶部间距
            outRect.top = verSpace;
        }
    }

}
