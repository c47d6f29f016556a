// Stand-in for LRecyclerView (com.github.jdsjlzx): called when the list is scrolled to its last row.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
