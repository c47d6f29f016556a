/*
 * Shows a room's fans-group ranking. Each row has a rank, avatar, title, gender and age, wealth
 * level, sign, a text line, the fan-club badge and an optional ward level icon. Ranks 1 to 3 are
 * drawn as images and every other rank as plain text. addAll appends to the list, clear empties
 * it, and both redraw every row.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomFansGroupListAdapter extends RecyclerView.Adapter<RoomFansGroupListAdapter.ViewHolder> {
    private List<FansGroupListData.ListBean> mDatas = new ArrayList<>();
    private Context mContext;

    public RoomFansGroupListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Skips the redraw when the list is already empty.
     */
    public void clear() {
        if (!mDatas.isEmpty()) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends, then redraws every row, not just the new range.
     */
    public void addAll(List<FansGroupListData.ListBean> listBeans) {
        mDatas.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * Returns the default type, so all rows share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RoomFansGroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomFansGroupListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_group_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomFansGroupListAdapter.ViewHolder holder, int position) {
        FansGroupListData.ListBean bean = mDatas.get(position);
        OtherUtils.glideLoadCircleImage(bean.getAvatar(), holder.mAvatar, mContext);
        // Rank is compared as a string. "1", "2" and "3" pick the matching icon_paiming image and
        // hide the text, while a rank such as "4" or "10" falls to the last branch and is shown as
        // text.
        if (bean.getRank().equals("1")) {
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_1);
        } else if (bean.getRank().equals("2")) {
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_2);
        } else if (bean.getRank().equals("3")){
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_3);
        } else {
            holder.mRankImage.setVisibility(View.GONE);
            holder.mRank.setVisibility(View.VISIBLE);
            holder.mRank.setText(bean.getRank());
        }
        holder.mName.setText(bean.getTitle());
        // Gender is turned into a string by concatenating it with an empty string.
        holder.mAge.setData(bean.getGender() + "", String.valueOf(bean.getAge()));
        holder.mLevel.setWealthLevel(bean.getWealth_level());
        holder.mSign.setText(bean.getSign());
        holder.mCount.setText(bean.getText());
        FansGroupListData.ListBean.JoinClubDataBean club_data = bean.getJoin_club_data();
        // The club level arrives as a string and is parsed to an integer here. It feeds the badge
        // together with the club name.
        holder.mClubLvel.setLevel(club_data.getName(), Integer.valueOf(club_data.getClub_level()));
        Ward_data wardData = bean.getWard_data();
        // With no ward data the icon is hidden, the same as for an empty or "0" level.
        if (wardData != null) {
            String wardLevel = wardData.getLevel();
            if (TextUtils.isEmpty(wardLevel) || "0".equals(wardLevel)) {
                holder.mIvWardLevel.setVisibility(View.GONE);
            } else {
                holder.mIvWardLevel.setVisibility(View.VISIBLE);
                // ImageRes.getWardLevel maps the level string to a drawable resource id.
                holder.mIvWardLevel.setImageResource(ImageRes.getWardLevel(wardLevel));
            }
        } else {
            holder.mIvWardLevel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the row's ten views, looked up once for each inflated item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mRank;
        private ImageView mAvatar;
        private TextView mName;
        private GenderAndAgeView mAge;
        private LevelView mLevel;
        private TextView mSign;
        private ImageView mRankImage;
        private TextView mCount;
        private FansClubLevelView mClubLvel;
        private ImageView mIvWardLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            mRank = itemView.findViewById(R.id.item_rank);
            mAvatar = itemView.findViewById(R.id.item_avatar);
            mName = itemView.findViewById(R.id.item_name);
            mAge = itemView.findViewById(R.id.item_age);
            mLevel = itemView.findViewById(R.id.item_level);
            mSign = itemView.findViewById(R.id.item_sign);
            mRankImage = itemView.findViewById(R.id.item_rank_image);
            mCount = itemView.findViewById(R.id.item_count);
            mClubLvel = itemView.findViewById(R.id.item_club_level);
            mIvWardLevel = itemView.findViewById(R.id.iv_ward_level);
        }
    }
}
