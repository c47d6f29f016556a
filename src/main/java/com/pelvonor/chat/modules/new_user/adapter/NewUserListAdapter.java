/*
 * Shows a list of users, each with a check icon, where every user loaded by refresh starts ticked.
 * Ticks live in selectUser, keyed by user id, and a tap on a row toggles its key and redraws that
 * row. getSelectUser turns the ticked ids into one comma-joined string, or null when none are
 * ticked.
 */
package com.pelvonor.chat.modules.new_user.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewUserListAdapter extends RecyclerView.Adapter<NewUserListAdapter.ViewHolder> {

    private List<SimpleUserInfo> mData = new ArrayList<>();
    private Context context;
    /**
     * A key being present means that user is ticked.
     */
    public Map<String, String> selectUser = new ArrayMap<>();//Map<userId, userId>

    public NewUserListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces all rows and ticks every loaded user; duplicate ids collapse into one map entry, so
     * toggling one such row changes the icon of each row with that id.
     */
    public void refresh(List<SimpleUserInfo> data) {
        mData.clear();
        selectUser.clear();
        mData.addAll(data);
        for (int i=0;i<mData.size();i++){
            selectUser.put(mData.get(i).getId(),mData.get(i).getId());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_new_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final SimpleUserInfo item = mData.get(position);
        holder.mTVNickname.setText(item.getNickname());
        holder.mGenderAgeView.setData(item.getGender(), item.getAge());
        holder.mSdvAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
        // Set both ways because recycled holders keep the previous row's icon.
        if (selectUser.containsKey(item.getId())) {
            holder.mIvIcon.setImageResource(R.drawable.ic_checked);
        } else {
            holder.mIvIcon.setImageResource(R.drawable.icon_default);
        }
        holder.itemView.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // Toggle: an existing key is removed, a missing one is added.
                if(selectUser.containsKey(item.getId())) {
                    selectUser.remove(item.getId());
                }else {
                    selectUser.put(item.getId(),item.getId());
                }
                notifyItemChanged(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Ids come in the map's iteration order, not necessarily list order.
     */
    public String getSelectUser() {
        if(selectUser.size()<=0) return null;
        Iterator<String> map = selectUser.keySet().iterator();
        String str = "";
        while (map.hasNext()) {
            str = str + map.next();
            str = str + ",";
        }
        // Drops the trailing comma, e.g. "a,b," becomes "a,b"; the empty case returned earlier, so
        // str is never empty here.
        str = str.substring(0,str.length() - 1);
        return str;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTVNickname;
        public GenderAndAgeView mGenderAgeView;
        public SimpleDraweeView mSdvAvatar;
        public ImageView mIvIcon;
        private int avatarSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(44.0F)) / 2;

        public ViewHolder(View itemView) {
            super(itemView);
            mTVNickname = itemView.findViewById(R.id.tv_nickname);
            mGenderAgeView = itemView.findViewById(R.id.gender_age_view);
            mSdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
