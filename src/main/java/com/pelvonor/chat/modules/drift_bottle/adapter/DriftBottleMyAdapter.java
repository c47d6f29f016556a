/*
 * Backs a RecyclerView list of the user's own bottles, showing each entry's content and its
 * creation time formatted by TimeUtil. The adapter owns one list, created in the constructor and
 * never reassigned. addAllOnlineNumber appends to that list, delete removes one entry by index,
 * and clear empties it. Each of these notifies the RecyclerView, so rows are rebuilt through
 * onBindViewHolder, and getItem reads from the same list by position.
 */
package com.pelvonor.chat.modules.drift_bottle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.MyBottle;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DriftBottleMyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<MyBottle.DataBean> mMyBottleList = null;

    public DriftBottleMyAdapter(Context context) {
        super();
        this.mContext = context;
        mMyBottleList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_drift_bottle_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The position indexes the adapter's own list, so binding stays in step with getItemCount
        // as long as every change goes through the notifying methods below.
        viewHolder.mBottleContent.setText(mMyBottleList.get(position).getContent());
        viewHolder.mBottleTime.setText(TimeUtil.getTimeStrMill(mMyBottleList.get(position).getCreated_at()));
    }

    @Override
    public int getItemCount() {
        return mMyBottleList.size();
    }

    public void clear() {
        mMyBottleList.clear();
        notifyDataSetChanged();
    }


    /**
     * Skips null or empty input, then appends only the entries that List.contains (equals) does
     * not already find. Because each check runs against the growing list, a repeat inside the
     * incoming batch is also added only once. Only the appended tail is announced; for example, 3
     * existing rows plus 4 incoming rows with 1 duplicate gives before=3 and after=6, so
     * notifyItemRangeInserted(3, 3) is called.
     */
    public void addAllOnlineNumber(List<MyBottle.DataBean> onlineUsers) {
        if (onlineUsers == null || onlineUsers.size() == 0) {
            return;
        }
        if (mMyBottleList != null) {
            int before = mMyBottleList.size();
            int after;
            for (MyBottle.DataBean onlineUser : onlineUsers) {
                if (!mMyBottleList.contains(onlineUser)) {
                    mMyBottleList.add(onlineUser);
                }
            }
            after = mMyBottleList.size();
            // If nothing new was added, no notification is sent.
            if (before != after) {
                notifyItemRangeInserted(before, Math.abs(after - before));
            }
        }
    }

    /**
     * The position must lie in 0..size-1, or List.get throws; a null entry comes back as null.
     */
    public MyBottle.DataBean getItem(int position) {
        if (mMyBottleList.get(position) != null) {
            return mMyBottleList.get(position);
        } else {
            return null;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mBottleContent;
        private TextView mBottleTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mBottleContent = (TextView) itemView.findViewById(R.id.my_bottle_adapter_content);
            mBottleTime = (TextView) itemView.findViewById(R.id.my_bottle_adapter_time);
        }
    }

    /**
     * Positions at or beyond the list size are ignored, while smaller indexes are passed to
     * List.remove. The whole list is then rebound with notifyDataSetChanged instead of a single
     * removal notification.
     */
    public void delete(int position) {
        if (position < mMyBottleList.size()) {
            mMyBottleList.remove(position);
            notifyDataSetChanged();
        }
    }
}
