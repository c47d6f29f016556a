/*
 * Lists invite log entries in a RecyclerView, each row showing the entry's type text, creation
 * time text and money amount. The caller replaces or extends the single backing list with clear
 * and addAll, and onBindViewHolder reads the entry at each position.
 */
package com.pelvonor.chat.modules.invite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.InviteLogList;

import java.util.ArrayList;
import java.util.List;

public class InviteTodayDetailAdapter extends RecyclerView.Adapter<InviteTodayDetailAdapter.ViewHolder> {
    private List<InviteLogList.InviterLogBean> mDatas;

    public InviteTodayDetailAdapter() {
        this.mDatas = new ArrayList<>();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<InviteLogList.InviterLogBean> newDatas) {
        // The old size marks where the new entries begin: 3 existing plus 2 new notifies rows 3
        // and 4. An empty batch notifies nothing.
        int startIndex = mDatas.size();
        boolean result = mDatas.addAll(newDatas);
        if (result) {
            notifyItemRangeInserted(startIndex, newDatas.size());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_now_rate, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final InviteLogList.InviterLogBean bean = mDatas.get(position);
        holder.tv_label.setText(bean.getType_text());
        holder.tv_time.setText(bean.getCreated_at_text());
        // Concatenating with an empty string turns the amount into text, so setText uses the
        // CharSequence overload and never treats the value as a resource id.
        holder.tv_num.setText(bean.getMoney() + "");
    }

    @Override
    public int getItemCount() {
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_label;
        private final TextView tv_time;
        private final TextView tv_num;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_label = itemView.findViewById(R.id.tv_per_minute_calling);
            tv_time = itemView.findViewById(R.id.underline);
            tv_num = itemView.findViewById(R.id.tv_save);
        }
    }
}
