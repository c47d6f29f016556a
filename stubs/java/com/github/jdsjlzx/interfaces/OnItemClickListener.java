// Stand-in for LRecyclerView (com.github.jdsjlzx): taps on the wrapped adapter's rows; the position
// is the row's position in the wrapped adapter (headers not counted).
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
