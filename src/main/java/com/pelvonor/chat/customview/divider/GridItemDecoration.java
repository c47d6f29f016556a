/*
 * Sets per-item offsets so that the gaps between columns and rows are even. For a
 * GridLayoutManager the column and row come from its SpanSizeLookup. Any other layout manager is
 * treated as one column with one item per row.
 */
package com.pelvonor.chat.customview.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid: horizontalSpacing between columns, verticalSpacing between rows, and
 * edgeSpacing on the outer edges; with includeEdge the outer edges also get the column gap on the
 * sides (so edge columns are as wide as inner ones).
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;
    private final int mEdgeSpacing;
    private final boolean mIncludeEdge;

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing, int edgeSpacing, boolean includeEdge) {
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
        mEdgeSpacing = edgeSpacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // These defaults apply to non-grid managers: a single column, with the row equal to the
        // position.
        int spanCount = 1;
        int column = 0;
        int row = position;
        int lastRow = state.getItemCount() - 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            spanCount = glm.getSpanCount();
            column = glm.getSpanSizeLookup().getSpanIndex(position, spanCount);
            row = glm.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            // Finds the row of the last item, so spans wider than one cell are counted correctly.
            lastRow = glm.getSpanSizeLookup().getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        }
        if (mIncludeEdge) {
            // With spacing 30 and 3 columns, the (left, right) offsets are (30, 10), (20, 20) and
            // (10, 30). Each column loses 40 in total, and neighbouring columns are 30 apart.
            outRect.left = mHorizontalSpacing - column * mHorizontalSpacing / spanCount;
            outRect.right = (column + 1) * mHorizontalSpacing / spanCount;
        } else {
            // Without edges the same case gives (0, 20), (10, 10) and (20, 0). Each column loses
            // 20, and the gaps stay 30.
            outRect.left = column * mHorizontalSpacing / spanCount;
            outRect.right = mHorizontalSpacing - (column + 1) * mHorizontalSpacing / spanCount;
        }
        // Only the first row gets edgeSpacing on top. Every other row gets the row gap above it,
        // and only the last row gets a bottom margin.
        outRect.top = row == 0 ? mEdgeSpacing : mVerticalSpacing;
        outRect.bottom = row == lastRow ? mEdgeSpacing : 0;
    }
}
