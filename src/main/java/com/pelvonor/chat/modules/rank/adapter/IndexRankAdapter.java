/*
 * Shows a ranked list of users in a RecyclerView, one row per RankUser, with a tinted claim button
 * and a tap-through to the user's homepage. Callers fill or extend the list through refresh(), and
 * each row is drawn in onBindViewHolder from the item at that position. Button taps report the
 * row's rank string to the RankItemClickListener. updateAwardStatus() then finds the row by that
 * rank, turns its button off and rebinds it.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.listener.RankItemClickListener;
import com.pelvonor.chat.modules.rank.model.RankUser;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<RankUser> mData;

    private RankItemClickListener mListener;

    /**
     * Used as both gradient stops, so each claim button gets a solid fill of this color.
     */
    private int mColor;

    public IndexRankAdapter(Context context, int color, RankItemClickListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = new ArrayList<>();
        this.mListener = listener;
        this.mColor = color;
    }


    /**
     * With isRefresh true the list is replaced and every row redrawn; with false the new items are
     * appended and only the inserted range is announced.
     */
    public void refresh(boolean isRefresh, List<RankUser> earningHomePage) {
        if (isRefresh) {
            mData.clear();
        }
        // Captured after any clear but before addAll, so it is the first new index: appending 5
        // items to 10 gives notifyItemRangeInserted(10, 5), and a refresh gives 0.
        int pos = mData.size();
        mData.addAll(earningHomePage);

        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(pos, earningHomePage.size());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankItemViewHolder(mInflater.inflate(R.layout.adapter_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RankItemViewHolder.
        RankItemViewHolder itemViewHolder = (RankItemViewHolder) holder;

        final RankUser rankUser = mData.get(position);

        itemViewHolder.tvReward.setText(rankUser.getScore());
        itemViewHolder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(rankUser.getAvatar()));
        itemViewHolder.tvName.setText(rankUser.getNickname());

        if (!TextUtils.isEmpty(rankUser.getPrize())) {
            itemViewHolder.tvDesc.setVisibility(View.VISIBLE);
            itemViewHolder.tvDesc.setText(WealthUtil.formatWealth(mContext, rankUser.getPrize(),
                    OtherUtils.dpToPx(16), OtherUtils.dpToPx(16)));
        } else {
            itemViewHolder.tvDesc.setVisibility(View.GONE);
        }

        // The rank text is always set, but for ranks "1" to "3" it is hidden and a medal image is
        // shown in its place.
        itemViewHolder.tvRankNum.setText(rankUser.getRank());
        // Zero means no podium drawable; only the top three string ranks set one, and the check
        // below hides ivRank for everyone else.
        int background = 0;
        if ("1".equals(rankUser.getRank())) {
            background = R.drawable.rank_1;
            itemViewHolder.ivRankNum.setImageResource(R.drawable.r_n1);
            itemViewHolder.tvRankNum.setVisibility(View.INVISIBLE);
            itemViewHolder.ivRankNum.setVisibility(View.VISIBLE);
        } else if ("2".equals(rankUser.getRank())) {
            background = R.drawable.rank_2;
            itemViewHolder.ivRankNum.setImageResource(R.drawable.r_n2);
            itemViewHolder.ivRankNum.setVisibility(View.VISIBLE);
            itemViewHolder.tvRankNum.setVisibility(View.INVISIBLE);
        } else if ("3".equals(rankUser.getRank())) {
            background = R.drawable.rank_3;
            itemViewHolder.ivRankNum.setImageResource(R.drawable.r_n3);
            itemViewHolder.ivRankNum.setVisibility(View.VISIBLE);
            itemViewHolder.tvRankNum.setVisibility(View.INVISIBLE);
        } else {
            itemViewHolder.tvRankNum.setVisibility(View.VISIBLE);
            itemViewHolder.ivRankNum.setVisibility(View.INVISIBLE);
            // Only non-podium rows set this color.
            itemViewHolder.tvRankNum.setTextColor(ContextCompat.getColor(itemViewHolder.tvRankNum.getContext(), R.color.gala_main_color));
        }

        if (background == 0) {
            itemViewHolder.ivRank.setVisibility(View.INVISIBLE);
        } else {
            itemViewHolder.ivRank.setVisibility(View.VISIBLE);
            itemViewHolder.ivRank.setImageResource(background);
        }

        // A fresh pill-shaped drawable is built on each bind, with a fixed 200 px corner radius.
        final GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mColor, mColor});
        drawable.setCornerRadius(200);

        itemViewHolder.btnReceive.setBackground(drawable);

        if (!TextUtils.isEmpty(rankUser.getButton_text())) {
            itemViewHolder.btnReceive.setText(rankUser.getButton_text());
            itemViewHolder.btnReceive.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.btnReceive.setVisibility(View.GONE);
        }

        // Only the exact string "1" enables the button; any other value, null included, disables
        // it and draws it at half opacity.
        itemViewHolder.btnReceive.setEnabled(TextUtils.equals("1", rankUser.getButton_click()));
        itemViewHolder.btnReceive.setAlpha(TextUtils.equals("1", rankUser.getButton_click()) ? 1f : 0.5f);

        // The rank string is passed on so that the listener can later hand it back to
        // updateAwardStatus; clicks within 1000 ms of each other are filtered by
        // NoDoubleClickListener.
        itemViewHolder.btnReceive.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                mListener.onGetAwardClick(rankUser.getRank());
            }
        });
        itemViewHolder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the tapped user's homepage, passing the uid parsed to an Integer as the
                // "uid" extra.
                Intent intent = new Intent(v.getContext(), HomepageActivity.class);
                intent.putExtra("uid", Integer.valueOf(rankUser.getUid()));
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Relies on rank N sitting at list index N-1: for example, "3" updates index 2 and sets
     * button_click to "0", so the rebind disables and dims that button. A non-numeric or
     * out-of-range rank throws inside the try, is printed, and leaves the list unchanged.
     */
    public void updateAwardStatus(String rank) {
        try {
            int rankNum = Integer.parseInt(rank);
            RankUser user = mData.get(rankNum - 1);
            user.setButton_click("0");
            notifyItemChanged(rankNum - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat the findViewById
     * calls.
     */
    private static class RankItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvRankNum;
        private ImageView ivRankNum;
        private SimpleDraweeView sdvAvatar;
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvReward;
        private TextView btnReceive;
        private ImageView ivRank;

        public RankItemViewHolder(@NonNull View itemView) {
            super(itemView);

            tvRankNum = itemView.findViewById(R.id.tv_rank_num);
            ivRankNum = itemView.findViewById(R.id.iv_rank_num);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvReward = itemView.findViewById(R.id.tv_reward);
            btnReceive = itemView.findViewById(R.id.btn_receive);
            ivRank = itemView.findViewById(R.id.iv_rank);
        }
    }
}
