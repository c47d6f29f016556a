/*
 * Shows one title per WorkOrderData.ListBean, and a tap on a row opens that entry's link in
 * AppChromeActivity with its title. The list given to the constructor or refresh is stored as the
 * same reference, so it must not be null. Changes made to it elsewhere appear only after a notify.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.me.model.WorkOrderData;

import java.util.List;

public class QueriesAdapter extends RecyclerView.Adapter<QueriesAdapter.QueriesViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    public List<WorkOrderData.ListBean> mList;

    public QueriesAdapter(Context context, List<WorkOrderData.ListBean> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = data;
    }

    @Override
    public QueriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueriesViewHolder(mInflater.inflate(R.layout.querier_item_layout, parent,false));
    }

    @Override
    public void onBindViewHolder(final QueriesViewHolder holder, final int position) {
        if (holder != null) {
            holder.mTitle.setText(mList.get(position).getTitle());
            // A new listener is attached on every bind. The click reads mList at the captured
            // position, so it uses whichever list is current when the row is tapped.
            holder.mRlContainer.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    AppChromeActivity.showWebView(context, mList.get(position).getTitle(), mList.get(position).getLink());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class QueriesViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private View mRlContainer;

        public QueriesViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mRlContainer = itemView.findViewById(R.id.rl_container);
        }
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void refresh(List<WorkOrderData.ListBean> s) {
        mList = s;
        notifyDataSetChanged();
    }
}
