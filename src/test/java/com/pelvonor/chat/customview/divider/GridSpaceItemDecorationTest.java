/*
 * Checks that GridSpaceItemDecoration shares a column gap across a three-column grid and adds its
 * row gap to every row but the first. The test lays out a real RecyclerView with six fixed-height
 * cells, then asks the decoration for each child's offsets and compares them with a table.
 */
package com.pelvonor.chat.customview.divider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridSpaceItemDecorationTest {

    @Test
    public void spreadsSpaceEvenlyOverColumnsAndSkipsTheFirstRowTop() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        // Arguments match the grid's three columns; the table below shows 30 as the total
        // horizontal gap each cell splits and 12 as the top gap from the second row on.
        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(3, 30, 12);
        list.addItemDecoration(decoration);
        // Measuring and laying out at 300 × 400 makes the layout manager bind all six cells, so
        // each is a child to query.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);

        // Each column's left is column × 30 / 3 and its right is 30 minus (column + 1) × 30 / 3,
        // so column 1 gets 10 and 10; every cell's sides add to 20. Positions 3 to 5 form the
        // second row and get the 12 top gap.
        int[][] expected = {{0, 20, 0}, {10, 10, 0}, {20, 0, 0}, {0, 20, 12}, {10, 10, 12}, {20, 0, 12}};
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            Rect offsets = new Rect();
            // The state argument is null, so the expected offsets must not depend on
            // RecyclerView.State.
            decoration.getItemOffsets(offsets, list.getChildAt(i), list, null);
            assertEquals("left of " + i, expected[i][0], offsets.left);
            assertEquals("right of " + i, expected[i][1], offsets.right);
            assertEquals("top of " + i, expected[i][2], offsets.top);
        }
    }
}
