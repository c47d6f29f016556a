/*
 * Shows a ranking of users in a RecyclerView, one item_room_rank row per RankListData.ListBean,
 * and starts a voice room when a row's button is tapped. The owner fills the list through refresh,
 * which either replaces or appends to the adapter's own list. onBindViewHolder then turns the
 * rank, in_room and is_live strings into badges, backgrounds and an animation. Each branch sets
 * the visibility of every view it toggles, so a recycled row keeps none of the previous user's
 * badges or live state. After a tap, the fragment's parent RoomRankListDialog, if it has one, is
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
import com.pelvonor.chat.modules.room.fragments.RoomRankFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomRankAdapter extends RecyclerView.Adapter<RoomRankAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Adapter-owned list. refresh adds the caller's items into it, so the caller's list object
     * itself is never kept.
     */
    private List<RankListData.ListBean> mDatas = new ArrayList<>();
    private RoomRankFragment mFragment;
    /**
     * Fresco "res" URI whose path is the drawable resource id, so the live animation loads from
     * the app's own resources. It is built once and shared by all rows.
     */
    private static final Uri animationUri = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
            .build();

    public RoomRankAdapter(Context context, RoomRankFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    /**
     * Returns the default from super, so every row uses the one item_room_rank layout and
     * onCreateViewHolder ignores viewType.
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
        // The rank text is set on every row, even where it ends up hidden. Top ranks match exact
        // strings only, so a value such as "01" takes the plain numbered style.
        holder.mRank.setText(mRankListData.getRank());
        if ("1".equals(mRankListData.getRank())) {
            holder.mIvHeadwear.setVisibility(View.VISIBLE);
            holder.mIvHeadwear.setImageResource(R.drawable.rank_1);
            holder.ivRankNum.setImageResource(R.drawable.r_n1);
            // INVISIBLE rather than GONE keeps the rank text's space, so the row does not shift
            // when the image badge replaces the number.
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
            // The text colour is only set outside the top three, because in those rows the text is
            // hidden.
            holder.mRank.setTextColor(ContextCompat.getColor(holder.mRank.getContext(), R.color.gala_main_color));
        }
        holder.mName.setText(mRankListData.getNickname());
        holder.mMoeny.setText(mRankListData.getScore());
        String in_room = mRankListData.getIn_room();
        String is_live = mRankListData.getIs_live();
        // in_room must be empty or a decimal integer, or Integer.valueOf throws
        // NumberFormatException during bind. Empty or 0 means not in a room: plain background,
        // room icon, no animation.
        if (TextUtils.isEmpty(in_room) || Integer.valueOf(in_room) == 0) {
            holder.mClick.setBackgroundResource(R.drawable.remove_border_bg);
            holder.mIvRoom.setVisibility(View.VISIBLE);
            holder.mSdvLivingAnimate.setVisibility(View.GONE);
        } else {
            holder.mClick.setBackgroundResource(R.drawable.rank_item_live_bg);
            // In a room and live: the animation replaces the room icon. setOldController hands
            // over the holder's previous controller so Fresco can reuse it on a recycled row.
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mIvRoom.setVisibility(View.GONE);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(animationUri)
                        .setAutoPlayAnimations(true)
                        .setOldController(holder.mSdvLivingAnimate.getController()).build();
                holder.mSdvLivingAnimate.setController(controller);
                holder.mSdvLivingAnimate.setVisibility(View.VISIBLE);
            } else {
                // In a room but not live: this overrides the live background set just above, so
                // the row looks like one outside any room.
                holder.mClick.setBackgroundResource(R.drawable.remove_border_bg);
                holder.mIvRoom.setVisibility(View.VISIBLE);
                holder.mSdvLivingAnimate.setVisibility(View.GONE);
            }
        }
        holder.mClick.setVisibility(View.VISIBLE);
        holder.mClick.setOnClickListener(v -> {
            // An empty, null or exact "0" in_room switches the target to the user's uid. Any other
            // in_room value is passed through as the room id.
            RoomController.getInstance().startVoiceRoom(mContext,(TextUtils.isEmpty(mRankListData.getIn_room()) || "0".equals(mRankListData.getIn_room()))?mRankListData.getUid():mRankListData.getIn_room());
            // The list only closes when the fragment sits inside a RoomRankListDialog; elsewhere
            // it stays open after the room starts.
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

    /**
     * isRefresh true replaces everything and redraws all rows; false appends and reports only the
     * new range. Example: with 20 rows and 10 appended, originalLength is 20 and rows 20 to 29 are
     * reported as inserted. A null list makes addAll throw NullPointerException.
     */
    public void refresh(boolean isRefresh, List<RankListData.ListBean> mLiveRankListBean) {
        if (isRefresh) {
            mDatas.clear();
        }
        // Read after any clear, so after a refresh it is 0.
        int orignalLength = mDatas.size();
        mDatas.addAll(mLiveRankListBean);
        if (isRefresh) {
            notifyDataSetChanged();
        }else {
            notifyItemRangeInserted(orignalLength,mLiveRankListBean.size());
        }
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
