/*
 * Binds the user models received from the fragment's pages into list rows and reports row clicks
 * to a listener. refresh either replaces or appends the data and notifies RecyclerView to match.
 * The type set by setType decides how the status line and the distance block are drawn. Every
 * visibility and text is set on each bind, because holders are recycled between users.
 */
package com.pelvonor.chat.modules.near.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.near.model.NearbyModel;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyListAdapter extends RecyclerView.Adapter<NearbyListAdapter.NearListViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<NearbyModel> mData;
    private String mType;
    private OnNearbyListClickListener mListener;

    public NearbyListAdapter(Context context, OnNearbyListClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
        this.mListener = listener;
    }

    /**
     * When appending, models that are already held (by contains, that is, NearbyModel's equals)
     * are skipped. For example, with 15 rows held and 10 incoming, 2 of which are duplicates,
     * mFlag is 15 and mCount is 8, so 8 insertions are reported starting at position 15.
     */
    public void refresh(boolean isRefresh, List<NearbyModel> mList) {
        if (isRefresh) {
            mData.clear();
        }
        int mFlag = mData.size();
        int mCount = 0;
        for (NearbyModel mNearbyModel : mList) {
            if (!mData.contains(mNearbyModel)) {
                mData.add(mNearbyModel);
                mCount++;
            }
        }
        if (isRefresh) {
            // A full refresh may shrink or reorder the list, so it reports a whole-set change
            // instead of a range.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(mFlag,mCount);
        }
    }

    public void setType(String type) {
        this.mType = type;
    }

    @NonNull
    @Override
    public NearListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NearListViewHolder(mInflater.inflate(R.layout.nearbylist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NearListViewHolder holder, int position) {
        NearbyModel mNearbyModel = mData.get(position);
        holder.advAvatar.setImageURI(OtherUtils.getFileUrl(mNearbyModel.avatar));
        holder.tvName.setText(mNearbyModel.nickname);

        // A null or "0" level hides the badge. Otherwise the level is a 1-based index into
        // ImageRes.imageNoble: "3" selects element 2. A non-numeric value throws
        // NumberFormatException, and a value beyond the array's length throws
        // ArrayIndexOutOfBoundsException.
        if (mNearbyModel.noble_level == null || android.text.TextUtils.equals("0",mNearbyModel.noble_level)){
            holder.ivNobleLevel.setVisibility(View.GONE);
        }else {
            holder.ivNobleLevel.setVisibility(View.VISIBLE);
            holder.ivNobleLevel.setImageResource(ImageRes.imageNoble[Integer.valueOf(mNearbyModel.noble_level) - 1]);
        }

        // Each branch sets both the text and the color, so a recycled holder never keeps another
        // user's styling. The "hot" type always shows the dating tag text in pink.
        if ("hot".equals(mType)) {
            holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext,R.color.common_pink_dark));
            holder.tvOnlineStatus.setText(mNearbyModel.dating_tag_text);
        } else {
            // A non-empty in_room is parsed as an integer, so a non-numeric value throws here. A
            // non-zero value shows the in-room text in pink.
            if (!TextUtils.isEmpty(mNearbyModel.in_room)&&Integer.valueOf(mNearbyModel.in_room) != 0) {
                holder.tvOnlineStatus.setText(mNearbyModel.in_room_text);
                holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext,R.color.common_pink_dark));
            }else {
                // The color is chosen by an exact match of last_online_at_text against the literal
                // "在线". Any other text gets the offline color.
                if ("在线".equals(mNearbyModel.last_online_at_text)){
                    holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext,R.color.nearby_online_text_color));
                }else {
                    holder.tvOnlineStatus.setTextColor(ContextCompat.getColor(mContext,R.color.nearby_no_online_text_color));
                }
                holder.tvOnlineStatus.setText(mNearbyModel.last_online_at_text);
            }
        }
        if ("1".equals(mNearbyModel.is_video_auth)){
            holder.ivVideoAuth.setVisibility(View.VISIBLE);
            holder.tvVideoAuth.setVisibility(View.VISIBLE);
        }else {
            holder.ivVideoAuth.setVisibility(View.GONE);
            holder.tvVideoAuth.setVisibility(View.GONE);
        }

        // The distance block appears only in the "distance" type and only when distance_text is
        // non-empty.
        if (!android.text.TextUtils.equals("distance",mType)){
            holder.distanceLayout.setVisibility(View.GONE);
        }else {
            if(TextUtils.isEmpty(mNearbyModel.distance_text)){
                holder.distanceLayout.setVisibility(View.GONE);
            }else {
                holder.distanceLayout.setVisibility(View.VISIBLE);
                holder.tvDistance.setText(mNearbyModel.distance_text);
            }
        }
        if (TextUtils.isEmpty(mNearbyModel.city)) {
            holder.tvCity.setVisibility(View.GONE);
        }else {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText(mNearbyModel.city);
        }
        holder.tvAge.setText(String.format("%s岁",mNearbyModel.age));
        if (TextUtils.isEmpty(mNearbyModel.detail_height)) {
            holder.tvHeight.setVisibility(View.GONE);
        }else {
            holder.tvHeight.setVisibility(View.VISIBLE);
            // The literal "秘密" is shown unchanged. Any other height gets a "cm" suffix, so "170"
            // shows as "170cm".
            if ("秘密".equals(mNearbyModel.detail_height)){
                holder.tvHeight.setText(mNearbyModel.detail_height);
            }else {
                holder.tvHeight.setText(String.format("%scm", String.valueOf(mNearbyModel.detail_height)));
            }
        }

        if (TextUtils.isEmpty(mNearbyModel.detail_weight)) {
            holder.tvWeight.setVisibility(View.GONE);
        }else {
            holder.tvWeight.setVisibility(View.VISIBLE);
            // As with height, "秘密" is shown unchanged, and other values get a "kg" suffix.
            if ("秘密".equals(mNearbyModel.detail_weight)){
                holder.tvWeight.setText(mNearbyModel.detail_weight);
            }else {
                holder.tvWeight.setText(String.format("%skg", mNearbyModel.detail_weight));
            }
        }
        // Only the first tag is shown. Its server-supplied color goes through Color.parseColor,
        // which throws IllegalArgumentException on an unparsable string. A 100 dp corner radius
        // makes the background pill-shaped.
        if (mNearbyModel.tag_list != null && mNearbyModel.tag_list.size()>0){
            holder.tvTag.setVisibility(View.VISIBLE);
            Tag tag = mNearbyModel.tag_list.get(0);
            holder.tvTag.setText(tag.getName());
            PaintDrawable drawable = new PaintDrawable(Color.parseColor(tag.getColor()));
            drawable.setCornerRadius(OtherUtils.dpToPx(100));
            holder.tvTag.setBackground(drawable);
        }else {
            holder.tvTag.setVisibility(View.GONE);
        }
        // The photo count is always visible and always rebound, with the count placed before the
        // literal suffix.
        holder.tvPhotoCount.setVisibility(View.VISIBLE);
        holder.tvPhotoCount.setText(mNearbyModel.open_photo_count+"张图片");

        // The listeners are rebound on every bind, so each one captures the model now at this
        // position rather than the model from the holder's previous use. A null listener makes
        // clicks do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null){
                mListener.onNearbyItemClick(mNearbyModel);
            }
        });
        holder.ivVideoAuth.setOnClickListener(v -> {
            if (mListener != null){
                mListener.onNearbyAuthVideoClick(mNearbyModel);
            }
        });
        holder.advAvatar.setOnClickListener(v -> {
            if (mListener != null){
                mListener.onNearbyAvatarClick(mNearbyModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up every row view once, so binds avoid repeated findViewById calls.
     */
    static class NearListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView advAvatar;
        private TextView tvName;
        private TextView tvOnlineStatus;
        private ImageView ivNobleLevel;
        private ImageView ivVideoAuth;
        private TextView tvVideoAuth;
        private ConstraintLayout distanceLayout;
        private TextView tvDistance;
        private TextView tvCity;
        private TextView tvAge;
        private TextView tvHeight;
        private TextView tvWeight;
        private TextView tvPhotoCount;
        private TextView tvTag;

        NearListViewHolder(View itemView) {
            super(itemView);
            advAvatar = itemView.findViewById(R.id.avatar);
            tvName = itemView.findViewById(R.id.nickname);
            tvOnlineStatus = itemView.findViewById(R.id.tv_online_status);
            ivNobleLevel = itemView.findViewById(R.id.iv_noble_level);
            ivVideoAuth = itemView.findViewById(R.id.iv_video_auth);
            tvVideoAuth = itemView.findViewById(R.id.tv_video_auth);
            distanceLayout = itemView.findViewById(R.id.distance_layout);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvCity = itemView.findViewById(R.id.tv_city);
            tvAge = itemView.findViewById(R.id.tv_user_age);
            tvHeight = itemView.findViewById(R.id.tv_height);
            tvWeight = itemView.findViewById(R.id.tv_weight);
            tvPhotoCount = itemView.findViewById(R.id.tv_photo_count);
            tvTag = itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Implemented by the host fragment. The three callbacks separate a row click, an avatar click
     * and a video-auth icon click, each passing the row's model.
     */
    public interface OnNearbyListClickListener {
        void onNearbyItemClick(NearbyModel model);
        void onNearbyAvatarClick(NearbyModel model);
        void onNearbyAuthVideoClick(NearbyModel model);
    }
}
