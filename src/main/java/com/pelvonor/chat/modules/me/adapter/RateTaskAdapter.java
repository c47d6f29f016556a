/*
 * Shows task groups, each with a title above a nested list of task rows that are built by hand
 * inside a LinearLayout. Each bind empties that layout and inflates one child row per
 * RateTask.ListBean. Each child is filled from its bean with a name, a status, rate text and a
 * progress bar. clear and addAll change the backing list and redraw every group.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.RateTask;

import java.util.ArrayList;
import java.util.List;

public class RateTaskAdapter extends  RecyclerView.Adapter<RateTaskAdapter.ViewHolder> {

    private Context context;
    private List<RateTask> mDatas;

    public RateTaskAdapter(Context context) {
        this.context = context;
        this.mDatas = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout attributes are not applied as RecyclerView
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rate_task, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
    /**
     * Redraws only when addAll reports a change, so an empty list causes no notify.
     */
    public void addAll(List<RateTask> mData) {
        if (mDatas.addAll(mData)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The divider above the title is hidden only for the first group.
        holder.mTitleLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.mTitle.setText(mDatas.get(position).getTitle());
        // A recycled holder still holds the previous group's child rows, so they are removed
        // first. Without this, rows would pile up across binds.
        if (holder.mLayout.getChildCount() != 0) {
            holder.mLayout.removeAllViews();
        }
        for (RateTask.ListBean bean : mDatas.get(position).getList()) {
            // Passing the parent gives the child its LinearLayout params, and attachToRoot false
            // leaves the single addView below to attach it.
            View view = LayoutInflater.from(context).inflate(R.layout.item_rate_task_list, holder.mLayout, false);
            TextView itemName = (TextView) view.findViewById(R.id.item_name);
            TextView itemPercent = (TextView) view.findViewById(R.id.item_percent);
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.item_progress);
            TextView itemProgressText = (TextView) view.findViewById(R.id.item_progress_text);
            TextView itemStatus = (TextView) view.findViewById(R.id.item_status);
            itemName.setText(bean.getContent());
            // INVISIBLE keeps the status view's space when there is no state text, while GONE
            // would drop it.
            if (TextUtils.isEmpty(bean.getState_text())) {
                itemStatus.setVisibility(View.INVISIBLE);
            } else {
                itemStatus.setVisibility(View.VISIBLE);
            }
            itemStatus.setText(bean.getState_text());
            itemPercent.setText(bean.getRate_text());
            bar.setVisibility(View.VISIBLE);
            itemProgressText.setText("");

            if (bean.getPercent() != null) {
                // percent is parsed as a decimal string and cast, which drops the fraction, so
                // "66.7" shows 66. A non-numeric string throws NumberFormatException, and a null
                // percent hides the bar instead.
                bar.setProgress((int) Double.parseDouble(bean.getPercent()));
            } else {
                bar.setVisibility(View.GONE);
            }
            holder.mLayout.addView(view);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mTitleLine;
        private TextView mTitle;
        private LinearLayout mLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitleLine = itemView.findViewById(R.id.line);
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mLayout = (LinearLayout) itemView.findViewById(R.id.ll_list);
        }
    }
}
