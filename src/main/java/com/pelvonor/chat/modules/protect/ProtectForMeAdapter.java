/*
 * Binds a list of User records to rows of item_protect_list, showing avatar, nickname, gender and
 * age, live and wealth levels, an optional VIP badge and optional ward icon, label and
 * remaining-days text. Callers feed pages in through refresh, which either replaces the list or
 * appends to it and picks the matching RecyclerView notification. Each bind resets the VIP badge
 * and ward views before filling them, because holders are reused for different users. Tapping a
 * row opens HomepageActivity with that row's uid.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter owns its row list: refresh copies the given users into mData rather than keeping the
 * caller's list, so later changes to that list do not change the rows.
 */
public class ProtectForMeAdapter extends RecyclerView.Adapter<ProtectForMeAdapter.ViewHolder> {
    private Context mContext;
    private List<User> mData = new ArrayList<>();

    public ProtectForMeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * When isRefresh is true, all rows are replaced; when it is false, the new rows are appended.
     * An empty data list on append adds nothing and notifies a range of size 0.
     */
    public void refresh(boolean isRefresh, List<User> data) {
        if (isRefresh) {
            mData.clear();
        }
        // start is read after the optional clear and before addAll, so it is the index of the
        // first new row.
        int start = mData.size();
        mData.addAll(data);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            // Only the appended positions are notified. For example, with 10 rows plus 5 new ones,
            // start is 10 and positions 10 to 14 are notified as inserted.
            notifyItemRangeInserted(start, data.size());
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_protect_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The user is held as final so that the click listener below opens the profile of the user
        // bound at this moment.
        final User user = mData.get(position);
        // The stored avatar value passes through OtherUtils.getFileUrl before the Fresco view
        // loads it.
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        // The VIP badge shows only for a non-zero level. When vip data or its level is null, the
        // badge is hidden, so a recycled row drops the previous user's badge.
        holder.iv_vip.setVisibility(View.GONE);
        if (user.getVip_data() != null && null != user.getVip_data().getLevel()) {
            if (!"0".equals(user.getVip_data().getLevel())) {
                holder.iv_vip.setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.GONE);
            }
        }
        holder.tv_nickname.setText(user.getNickname());
        holder.genderAndAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        holder.iv_live_level.setLiveLevel(user.getLive_level());
        holder.iv_wealth_level.setWealthLevel(user.getWealth_level());
        // The signature fills tv_day by default, and a null signature gives empty text so a reused
        // row does not keep old text. The ward branch below overwrites this text.
        holder.tv_day.setText(user.getSign() != null ? user.getSign() : "");
        // Without a ward level the row shows no ward icon and no label.
        holder.iv_protect_icon.setVisibility(View.GONE);
        holder.tv_protect_label.setText("");
        final Ward_data ward_data = user.getWard_data();
        if (ward_data != null) {
            // With ward data, the same view shows the remaining days instead. For example, end_day
            // 30 gives grey 剩余, pink 30 and grey 天, rendered through Html.fromHtml.
            holder.tv_day.setText(Html.fromHtml(setHtmlText("剩余", ward_data.getEnd_day(), "天")));
            String level = ward_data.getLevel();
            // Level "0" or a null level shows neither icon nor label.
            if (level != null) {
                if (!"0".equals(level)) {
                    holder.iv_protect_icon.setImageResource(ImageRes.getWardLevel(level));
                    holder.tv_protect_label.setText(ImageRes.getWardName(String.valueOf(level), holder.tv_protect_label.getContext()));
                    // The label color is a color resource id that ImageRes picks for this level,
                    // resolved through the label's own resources.
                    holder.tv_protect_label.setTextColor(holder.tv_protect_label.getResources().getColor(ImageRes.getWardTextColor(level)));
                    holder.iv_protect_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_protect_icon.setVisibility(View.GONE);
                }
            }
        }
        // A new listener is set on each bind, which replaces the one left by the previous user of
        // this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Builds an HTML string of three font spans: t1 and t3 in grey #999999 and t2 in pink #ff4d80,
     * in that order.
     */
    private String setHtmlText(String t1, String t2, String t3) {
        StringBuilder result = new StringBuilder();
        result.append("<font color='#999999'>").append(t1).append("</font>");
        result.append("<font color='#ff4d80'>").append(t2).append("</font>");
        result.append("<font color='#999999'>").append(t3).append("</font>");
        return result.toString();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up each row view once per inflated layout, so binding does not search the view tree
     * again. GenderAndAgeView is found under the id ll_gender_box.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdv_avatar;
        private TextView tv_nickname;
        private GenderAndAgeView genderAndAgeView;
        private LevelView iv_live_level;
        private LevelView iv_wealth_level;
        private TextView tv_day;
        private ImageView iv_protect_icon;
        private TextView tv_protect_label;
        private ImageView iv_vip;

        public ViewHolder(View view) {
            super(view);
            sdv_avatar = view.findViewById(R.id.sdv_avatar);
            tv_nickname = view.findViewById(R.id.tv_nickname);
            genderAndAgeView = view.findViewById(R.id.ll_gender_box);
            iv_live_level = view.findViewById(R.id.iv_live_level);
            iv_wealth_level = view.findViewById(R.id.iv_wealth_level);
            tv_day = view.findViewById(R.id.tv_day);
            iv_protect_icon = view.findViewById(R.id.iv_protect_icon);
            tv_protect_label = view.findViewById(R.id.tv_protect_label);
            iv_vip = view.findViewById(R.id.iv_vip);
        }
    }

}
