/*
 * Shows a list of level rows in a RecyclerView, each with a level badge, a rate text and a number.
 * Callers pass a full list through addAll, which replaces the current rows and redraws them all;
 * onCreateViewHolder inflates one row layout and onBindViewHolder fills it from the LevelModel at
 * that position.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.LevelModel;

import java.util.ArrayList;
import java.util.List;

public class RoomNowRateAdapter extends RecyclerView.Adapter<RoomNowRateAdapter.ViewHolder> {
    private Context mContext;
    private List<LevelModel> mDatas = new ArrayList<>();

    public RoomNowRateAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_now_rate, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces rather than appends, so passing the same rows twice never duplicates them, and an
     * empty list leaves the adapter empty.
     */
    public void addAll(List<LevelModel> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LevelModel levelModel = mDatas.get(position);
        // The code string is parsed as a decimal integer, so "3" becomes level 3; a null or
        // non-numeric code makes Integer.valueOf throw during binding.
        int level = Integer.valueOf(levelModel.getCode());
        holder.mLevelView.setLiveLevel(level);
        holder.mPercent.setText(levelModel.getRate_text());
        holder.mMoney.setText(levelModel.getNumber());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LevelView mLevelView;
        private TextView mPercent, mMoney;

        public ViewHolder(View itemView) {
            super(itemView);
            mLevelView = (LevelView) itemView.findViewById(R.id.room_now_rate_level);
            mPercent = (TextView) itemView.findViewById(R.id.room_now_rate_percent);
            mMoney = (TextView) itemView.findViewById(R.id.room_now_rate_money);
        }
    }
}
