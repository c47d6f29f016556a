/*
 * Lists saved search terms for SearchActivity. Tapping a term writes it into the activity's input
 * field, puts the cursor at the end and starts the search. The adapter uses the caller's list
 * directly, so clear empties that same list. getItemViewType reports every row as content, so each
 * row is bound with item_search_history. The head type's clear button deletes all history from
 * ChatRepository before emptying the list.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.SearchActivity;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's list, not a copy, so changes made here are visible to the caller.
     */
    private List<SearchHistory> mDatas;
    private static final int SEARCH_HISTORY_CONTENT = 1;
    private static final int SEARCH_HISTORY_HEAD = 2;


    private SearchActivity context;

    /**
     * Empties only the list in memory and redraws it; the stored history in ChatRepository is not
     * deleted.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public SearchHistoryAdapter(SearchActivity context, List<SearchHistory> mDatas) {

        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getItemViewType(int position) {
        return SEARCH_HISTORY_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 is SEARCH_HISTORY_CONTENT; any other type gets the head layout.
        if (viewType == 1) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false));
            return holder;
        }


        return new ViewHolderFoot(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_head, parent, false));

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case SEARCH_HISTORY_CONTENT:
                ViewHolder holder1 = (ViewHolder) holder;
                holder1.name.setText(mDatas.get(position).getName());
                // The position is captured when the row is bound, so a tap reads whatever entry is
                // at that index when it happens.
                holder1.name.setOnClickListener(v -> {
                    context.getEt_content().setText(mDatas.get(position).getName());
                    // Puts the cursor after the last character of the text just inserted.
                    context.getEt_content().setSelection(mDatas.get(position).getName().length());
                    context.startSearch();
                });

                break;

            case SEARCH_HISTORY_HEAD:
                ViewHolderFoot holder2 = (ViewHolderFoot) holder;
                holder2.clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored history is deleted first, then the list in memory is emptied and
                        // the view redrawn.
                        ChatRepository.getInstance().delAllSearchHistory();
                        mDatas.clear();
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Because it extends ViewHolder, the head holder also looks up tv_name in its layout.
     */
    private class ViewHolderFoot extends ViewHolder {
        private View clear;

        public ViewHolderFoot(View inflate) {
            super(inflate);
            clear = inflate.findViewById(R.id.clear_search_history);
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
        }

    }

    /**
     * Only stores the listener, in the field declared below.
     */
    public void setonItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    private OnItemDeleteListener onItemDeleteListener;

    public interface OnItemDeleteListener {

        void onItemDelete(int position);
    }

}
