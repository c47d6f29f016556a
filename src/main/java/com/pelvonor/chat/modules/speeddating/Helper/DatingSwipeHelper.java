/*
 * Bridges a card-swipe layout to the speed-dating screen: while a card is dragged its view fades,
 * and once it leaves, the card is made opaque again, its two loading animations are stopped and
 * only the swipe direction is passed on to the caller's callback.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.speeddating.adapter.DatingCardAdapter;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.modules.speeddating.widgets.cardswipelayout.OnSwipeListener;

public class DatingSwipeHelper implements OnSwipeListener<JoinDating> {
    private SwipeCallBack mCallBack;

    public DatingSwipeHelper(Context context, SwipeCallBack swipeCallBack) {
        mCallBack = swipeCallBack;
    }

    public interface SwipeCallBack {
        void onSwiped(int direction);
    }

    @Override
    public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
        // The fade grows with drag distance: a ratio of 0.5 or -0.5 gives 1 - 0.5 * 0.2 = 0.9, and
        // a ratio of 1 gives 0.8.
        viewHolder.itemView.setAlpha(1 - Math.abs(ratio) * 0.2f);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, JoinDating joinDating, int direction) {
        // The cast assumes every holder comes from DatingCardAdapter; any other holder type throws
        // ClassCastException.
        DatingCardAdapter.MyViewHolder holder = (DatingCardAdapter.MyViewHolder) viewHolder;
        // Undoes the fade from onSwiping so the holder's view is fully opaque again.
        viewHolder.itemView.setAlpha(1f);
        holder.loadingDrawable.stop();
        holder.loadingDotDrawable.stop();
        // mCallBack is not null-checked, so the helper must be built with a non-null callback.
        mCallBack.onSwiped(direction);
    }

    @Override
    public void onSwipedClear() {

    }
}
