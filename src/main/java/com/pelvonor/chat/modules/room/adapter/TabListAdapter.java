/*
 * Renders live tags as a single-choice list of text items and draws the selected one with a filled
 * background and white text. mTabIndex holds the selection. A tap on a row or a call to
 * setCurrentPosition changes it and redraws every row, and getTabName reads the selected tag's
 * name back.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.LiveTagList;

import java.util.ArrayList;
import java.util.List;

/**
 * use : 列表标签
 */
public class TabListAdapter extends RecyclerView.Adapter<TabListAdapter.ViewHolder> {
    private List<LiveTagList.LiveTagListBean> liveTags = new ArrayList<>();
    private Context context;
    /**
     * -1 means no tag is selected; any other value is a position in liveTags.
     */
    private int mTabIndex = -1;

    public TabListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null while no tab is selected (-1). With an index past the list, get throws.
     */
    public String getTabName() {
        return mTabIndex == -1 ? null : liveTags.get(mTabIndex).getName();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tv_item.setText(liveTags.get(position).getName());
        // Background and text colour both follow the same test, so exactly the selected row is
        // drawn filled.
        holder.tv_item.setBackgroundResource(mTabIndex == position ? R.drawable.gala_confirm_btn_bg : R.drawable.item_tab_list_bg);
        holder.tv_item.setTextColor(mTabIndex == position ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.tab_item));
        // The listener uses the position from bind time. The full redraw removes the highlight
        // from the previously selected row.
        holder.tv_item.setOnClickListener(v -> {
            mTabIndex = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return liveTags.size();
    }

    /**
     * Keeps the given list itself, not a copy, and leaves mTabIndex unchanged, so after a shorter
     * list the index can point past the end.
     */
    public void setList(List<LiveTagList.LiveTagListBean> liveTags) {
        this.liveTags = liveTags;
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        // Redraws only when the selection actually changes.
        if (position != mTabIndex) {
            mTabIndex = position;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_item = itemView.findViewById(R.id.tv_item);
        }
    }

}
