/*
 * Shows a list of FavListData users as PK candidates, with avatar, nickname, live level and
 * gender/age. A row's action button appears only for a user who is both in a room and live.
 * Clicking that button asks the owning FriendPkFragment to invite the user by uid, and tapping the
 * avatar opens the user's homepage. The list is replaced through clear and then addAll, and both
 * redraw the whole list.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.FavListData;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.fragments.FriendPkFragment;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendPkAdapter extends RecyclerView.Adapter<FriendPkAdapter.ViewHolder> {
    private Context mContext;
    private List<FavListData.FavListBean> mDatas = new ArrayList<>();
    private FriendPkFragment mFragment;

    public FriendPkAdapter(Context context, FriendPkFragment friendPkDialog) {
        mContext = context;
        mFragment = friendPkDialog;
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
    public void addAll(List<FavListData.FavListBean> listBeans) {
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
    public FriendPkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_pk, parent, false));
    }

    @Override
    public void onBindViewHolder(FriendPkAdapter.ViewHolder holder, int position) {
        FavListData.FavListBean item = mDatas.get(position);
        OtherUtils.glideLoadCircleImage(item.getAvatar(), holder.mAvatar, mContext);
        holder.mName.setText(item.getNickname());
        String in_room = item.getIn_room();
        String is_live = item.getIs_live();
        // An empty or "0" in_room hides the button without checking is_live.
        if (TextUtils.isEmpty(in_room) || Integer.parseInt(in_room) == 0) { // 好友不在直播间
            holder.mClick.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(is_live) || Integer.parseInt(is_live) == 0){ // 好友不在直播
                holder.mClick.setVisibility(View.GONE);
            } else {
                // Only here can the button show. It is visible only when button text exists, and
                // it accepts clicks only when button_click is exactly "1". For example, text "PK"
                // with button_click "0" gives a visible but disabled button.
                holder.mClick.setVisibility(TextUtils.isEmpty(item.getButton_text()) ? View.GONE : View.VISIBLE);
                holder.mClick.setEnabled("1".equals(item.getButton_click()));
            }
        }
        // The listener is attached in every branch. A GONE or disabled button does not deliver the
        // click.
        holder.mClick.setOnClickListener(v -> {
            if (mFragment != null) {
                mFragment.invitePk(item.getUid());
            }
        });
        holder.mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the homepage for this row's uid, started from the adapter's context.
                Intent i = new Intent(mContext, HomepageActivity.class);
                i.putExtra("uid", item.getUid());
                mContext.startActivity(i);
            }
        });
        holder.level_view.setLiveLevel(item.getLive_level());
        // Gender and age are passed to the view as strings through String.valueOf.
        holder.genderview.setData(String.valueOf(item.getGender()),String.valueOf(item.getAge()));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private TextView mName;
        private TextView mClick;
        private LevelView level_view;
        private GenderAndAgeView genderview;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mClick = (TextView) itemView.findViewById(R.id.item_btn);
            level_view = (LevelView)itemView.findViewById(R.id.level_view);
            genderview = (GenderAndAgeView)itemView.findViewById(R.id.genderview);
        }
    }
}
