/*
 * Shows a fan group's task list, where each row has a title, an intro and a progress bar. Each
 * addAll call replaces the list instead of appending to it, and every bind reads the item at its
 * position.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.FansGroupData;

import java.util.ArrayList;
import java.util.List;

public class RoomFansTaskAdapter extends RecyclerView.Adapter<RoomFansTaskAdapter.ViewHolder> {
    private List<FansGroupData.TaskListBean> mDatas = new ArrayList<>();

    @Override
    public RoomFansTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomFansTaskAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_task_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Clears first, so each call replaces the whole list. For example, calling it twice with 3
     * tasks leaves 3 rows, not 6.
     */
    public void addAll(List<FansGroupData.TaskListBean> roomTasks) {
        mDatas.clear();
        mDatas.addAll(roomTasks);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RoomFansTaskAdapter.ViewHolder holder, final int position) {
        FansGroupData.TaskListBean bean = mDatas.get(position);
        holder.mTitle.setText(bean.getTitle());
        holder.mIntro.setText(bean.getIntro());
        // The percent goes straight into setProgress, which measures it against the bar's max.
        // That max is 100 unless the layout sets another, so 40 fills 40 percent of the bar.
        holder.mProgress.setProgress(bean.getPercent());
    }

    /**
     * Finds the row's views once, when the item is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mIntro;
        private ProgressBar mProgress;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.item_title);
            mIntro = itemView.findViewById(R.id.item_intro);
            mProgress = itemView.findViewById(R.id.task_progress);
        }
    }
}
