package com.pelvonor.chat.modules.speeddating.widgets.cardswipelayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Events of a swipeable card stack: a card being dragged (ratio -1..1 of the way out, and the
 * direction), a card swiped away with its data, and the stack emptied.
 */
public interface OnSwipeListener<T> {
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onSwipedClear();
}
