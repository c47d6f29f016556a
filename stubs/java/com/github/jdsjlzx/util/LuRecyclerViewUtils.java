// Stand-in for LRecyclerView (com.github.jdsjlzx): removes the footer views of the list's
// LRecyclerViewAdapter.
package com.github.jdsjlzx.util;

import androidx.recyclerview.widget.RecyclerView;

public class LuRecyclerViewUtils {

    public static void removeFooterView(RecyclerView recyclerView) {
        RecyclerViewUtils.removeFooterView(recyclerView);
    }
}
