/*
 * Lists party rooms as a RecyclerView of IndexPartyEntity rows, each entity carrying its own view
 * type. Header entities show their title in a header layout. Every other type is shown as a
 * default live item, bound with the listener set through setOnLiveItemClick. refresh either
 * replaces all rows or appends rows and notifies only the new range.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.index.model.IndexPartyEntity;
import com.pelvonor.chat.modules.index.model.IndexPartyViewType;

import java.util.ArrayList;
import java.util.List;

public class IndexPartyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    private View.OnClickListener mListener;

    /**
     * Rows in display order; getItemViewType and onBindViewHolder both index into this list by
     * position.
     */
    private List<IndexPartyEntity> mData;

    public IndexPartyAdapter(Context mContext) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mData = new ArrayList<>();
    }

    public void setOnLiveItemClick(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Appending to 4 rows with 3 new entities notifies an insertion at positions 4 to 6; the list
     * argument must be non-null.
     */
    public void refresh(boolean isRefresh, List<IndexPartyEntity> list) {
        if (isRefresh) {
            this.mData.clear();
        }
        int before = this.mData.size();
        this.mData.addAll(list);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(before, list.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the HEADER ordinal gets the header layout; any other type value becomes a live item
        // holder.
        if (viewType == IndexPartyViewType.HEADER.ordinal()) {
            return new PartyHeaderHolder(mInflater.inflate(R.layout.index_fav_recommends_header_list_item, parent, false));
        } else {
            return new IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder(mInflater.inflate(R.layout.index_live_list_item_type_default, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, fixed by the view type at creation, decides which part of the entity
        // is used: the title for headers, the live bean otherwise.
        IndexPartyEntity partyEntity = mData.get(position);
        if (holder instanceof PartyHeaderHolder) {
            ((PartyHeaderHolder) holder).tvTitle.setText(partyEntity.getTitle());
        } else if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
            ((IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder).bindViewHolder(partyEntity.getLiveBean(), mListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Header holder whose only bound view is the title text.
     */
    private static class PartyHeaderHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public PartyHeaderHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
