/*
 * Binds a ranking of users to item_room_rank rows and starts a voice room when a row's button is
 * tapped. The top three ranks get image badges, and each row shows whether its user is in a room
 * and live. Data comes in through clear and addAll, and both redraw the whole list rather than
 * reporting ranges. The tap listener uses the in_room value read at bind time, so the room it
 * opens matches what the row shows. After a tap, a RoomRankListDialog that hosts the fragment is
 * dismissed.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.RankListData;
import com.pelvonor.chat.modules.room.fragments.RoomRankFragment1;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomRankAdapter1 extends RecyclerView.Adapter<RoomRankAdapter1.ViewHolder> {

    private Context mContext;
    /**
     * Adapter-owned list. addAll adds items into it and clear empties it, so no caller list object
     * is kept.
     */
    private List<RankListData.ListBean> mDatas = new ArrayList<>();
    private RoomRankFragment1 mFragment;
    /**
     * Fresco "res" URI with the drawable resource id as its path, built once and shared by every
     * row's live animation.
     */
    private static final Uri animationUri = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
            .build();

    public RoomRankAdapter1(Context context, RoomRankFragment1 fragment) {
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Skips the redraw when the list is already empty, so repeated clears notify only once.
     */
    public void clear() {
        if (!mDatas.isEmpty()) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Always redraws every row. A clear on a non-empty list followed by addAll therefore causes
     * two full redraws.
     */
    public void addAll(List<RankListData.ListBean> beans) {
        mDatas.addAll(beans);
        notifyDataSetChanged();
    }

    /**
     * Keeps the default from super, so all rows share one layout and onCreateViewHolder ignores
     * viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RankListData.ListBean mRankListData = mDatas.get(position);
        holder.mAvatar.setImageURI(OtherUtils.getFileUrl(mRankListData.getAvatar()));
        // Only the exact strings "1", "2" and "3" get image badges; any other rank, including
        // empty, is shown as coloured text.
        holder.mRank.setText(mRankListData.getRank());
        if ("1".equals(mRankListData.getRank())) {
            holder.mIvHeadwear.setVisibility(View.VISIBLE);
            holder.mIvHeadwear.setImageResource(R.drawable.rank_1);
            holder.ivRankNum.setImageResource(R.drawable.r_n1);
            // INVISIBLE keeps the text's space in the layout while the badge image shows the rank.
            holder.mRank.setVisibility(View.INVISIBLE);
            holder.ivRankNum.setVisibility(View.VISIBLE);
        } else if ("2".equals(mRankListData.getRank())) {
            holder.mIvHeadwear.setVisibility(View.VISIBLE);
            holder.mIvHeadwear.setImageResource(R.drawable.rank_2);
            holder.ivRankNum.setImageResource(R.drawable.r_n2);
            holder.ivRankNum.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.INVISIBLE);
        } else if ("3".equals(mRankListData.getRank())) {
            holder.mIvHeadwear.setVisibility(View.VISIBLE);
            holder.mIvHeadwear.setImageResource(R.drawable.rank_3);
            holder.ivRankNum.setImageResource(R.drawable.r_n3);
            holder.ivRankNum.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.INVISIBLE);
        } else {
            holder.mIvHeadwear.setVisibility(View.INVISIBLE);
            holder.mRank.setVisibility(View.VISIBLE);
            holder.ivRankNum.setVisibility(View.INVISIBLE);
            // The colour only matters here, since the top-three branches hide this text.
            holder.mRank.setTextColor(ContextCompat.getColor(holder.mRank.getContext(), R.color.gala_main_color));
        }
        holder.mName.setText(mRankListData.getNickname());
        holder.mMoeny.setText(mRankListData.getScore());
        String in_room = mRankListData.getIn_room();
        String is_live = mRankListData.getIs_live();
        // A non-numeric in_room makes Integer.valueOf throw NumberFormatException. Empty or 0
        // shows the plain background and room icon with no animation.
        if (TextUtils.isEmpty(in_room) || Integer.valueOf(in_room) == 0) {
            holder.mClick.setBackgroundResource(R.drawable.remove_border_bg);
            holder.mIvRoom.setVisibility(View.VISIBLE);
            holder.mSdvLivingAnimate.setVisibility(View.GONE);
        } else {
            holder.mClick.setBackgroundResource(R.drawable.rank_item_live_bg);
            // Live rows swap the room icon for the looping animation. Passing the old controller
            // lets Fresco reuse it when the holder is recycled.
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mIvRoom.setVisibility(View.GONE);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(animationUri)
                        .setAutoPlayAnimations(true)
                        .setOldController(holder.mSdvLivingAnimate.getController()).build();
                holder.mSdvLivingAnimate.setController(controller);
                holder.mSdvLivingAnimate.setVisibility(View.VISIBLE);
            } else {
                // Overrides the live background set above, so a user in a room who is not live
                // looks like one outside any room.
                holder.mClick.setBackgroundResource(R.drawable.remove_border_bg);
                holder.mIvRoom.setVisibility(View.VISIBLE);
                holder.mSdvLivingAnimate.setVisibility(View.GONE);
            }
        }
        holder.mClick.setVisibility(View.VISIBLE);
        holder.mClick.setOnClickListener(v -> {
            // A uid is used when in_room is empty or zero. Otherwise in_room itself is the room
            // id.
            RoomController.getInstance().startVoiceRoom(mContext,(TextUtils.isEmpty(in_room) || Integer.valueOf(in_room) == 0)?mRankListData.getUid():in_room);
            // Closes the hosting dialog only when the fragment's parent is a RoomRankListDialog.
            if(mFragment!=null && mFragment.getParentFragment() instanceof RoomRankListDialog)
            {
                ((RoomRankListDialog)mFragment.getParentFragment()).dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mRank;
        private ImageView ivRankNum;
        private SimpleDraweeView mAvatar;
        private TextView mName;
        private TextView mMoeny;
        private ImageView mIvHeadwear;
        public ImageView mIvRoom;
        public SimpleDraweeView mSdvLivingAnimate;
        private View mClick;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mRank = itemView.findViewById(R.id.item_rank);
            ivRankNum = itemView.findViewById(R.id.iv_rank_num);
            mAvatar = itemView.findViewById(R.id.item_avatar);
            mName = itemView.findViewById(R.id.item_name);
            mMoeny = itemView.findViewById(R.id.item_money);
            mIvHeadwear = itemView.findViewById(R.id.iv_headwear);
            mIvRoom = itemView.findViewById(R.id.iv_room);
            mSdvLivingAnimate = itemView.findViewById(R.id.sdv_living_animate);
            mClick = itemView.findViewById(R.id.item_btn);
        }
    }
}
