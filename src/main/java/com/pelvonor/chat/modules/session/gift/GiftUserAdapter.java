/*
 * Backs the recipient list of a gift picker, where each row shows a user's avatar and nickname
 * plus a marker that is hidden on selected rows. setData builds the list with the room owner
 * first, taken from the room state, optionally followed by the talk users other than the current
 * user, then preselects the row matching a previous recipient. Tapping a row makes that user the
 * only recipient and reports them to the listener, while selectAll switches between every listed
 * user except the current user and the single selected row. Recipients are held as uids in
 * giftUserMap, which getGiftUser joins into a comma-separated string.
 */
package com.pelvonor.chat.modules.session.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GiftUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private GiftPickerView mGiftPickerView;
    private List<TalkUserList.TalkUser> mUserList; //礼物界面需要需要展示的数据,麦位和非麦位混合数据
    private List<TalkUserList.TalkUser> mUserOnMicList; //在麦位上的用户
    /**
     * Index into mUserList of the single selected row. It can drop to -1 when selectAll(true)
     * removes the owner row while that row was selected.
     */
    private int mSelected = 0;
    /**
     * Used as a set of recipient uids, with each uid stored as both key and value.
     */
    private Map<Long, Long> giftUserMap = new ArrayMap<>();
    /**
     * While true, every row hides its marker and mSelected is ignored for display.
     */
    private boolean isSelectedAll;
    private IOnClickItemListener listener;

    public void setOnClickItemListener(IOnClickItemListener listener) {
        this.listener = listener;

    }

    public GiftUserAdapter(Context mContext, GiftPickerView mGiftPickerView) {
        this.mUserList = new ArrayList<>();
        this.mUserOnMicList = new ArrayList<>();
        this.mContext = mContext;
        this.mGiftPickerView = mGiftPickerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_gift_user_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Left empty because all binding happens in the payload overload, which RecyclerView calls for
     * both full and partial updates.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position, @NonNull List<Object> payloads) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.avatar_view.setImageURI(OtherUtils.getFileUrl(mUserList.get(position).getAvatar()));
        holder.tv_nickname.setText(mUserList.get(position).getNickname());
        // A hidden marker means the row is selected.
        if (isSelectedAll) {
            holder.gift_no_select_user.setVisibility(View.GONE);
        } else {
            holder.gift_no_select_user.setVisibility(position == mSelected ? View.GONE : View.VISIBLE);
        }

        // A tap makes this row's user the only recipient, ends select-all and redraws every row so
        // that only this row hides its marker. Nothing happens when no listener is set.
        holder.root.setOnClickListener(v -> {
            if (listener != null) {
                giftUserMap.clear();
                Long uid = mUserList.get(position).getId();
                giftUserMap.put(uid, uid);
                listener.onDistoryView(uid, mUserList.get(position).getNickname(), mUserList.get(position).getAvatar());
                mSelected = position;
                isSelectedAll = false;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private SimpleDraweeView avatar_view;
        private View gift_no_select_user;
        private TextView tv_nickname;


        public ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            avatar_view = (SimpleDraweeView) itemView.findViewById(R.id.avatar_view);
            gift_no_select_user = itemView.findViewById(R.id.gift_no_select_user);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }

    public void setData(TalkUserList talkUserList, Long to_uid) {
        if (talkUserList == null || talkUserList.getTalk_user() == null) {
            return;
        }
        if (mUserList == null) {
            return;
        }
        mUserList.clear();
        giftUserMap.clear();
        mUserOnMicList.clear();
        mSelected = 0;
        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();

        // The owner row is always added first and is not filtered out even when the owner is the
        // current user. selectAll(true) removes it in that case.
        mUserList.add(0, addUser(roomStateInfo.getAvatar(), roomStateInfo.getNickname(), roomStateInfo.getId()));
        for (TalkUserList.TalkUser user : talkUserList.getTalk_user()) {
            // Leaves out the current user so they cannot pick themselves.
            if (user.getId() != PreferenceManager.getInstance().getUserId()) {
                mUserList.add(user);
            }
        }
        // Right after setData this holds the same rows as mUserList, so addSendHistory can bound
        // its loop with either list.
        mUserOnMicList.addAll(mUserList);
        addSendHistory(to_uid);
    }


    public void setData(long to_uid) {
        if (mUserList == null) {
            return;
        }
        mUserList.clear();
        mUserOnMicList.clear();
        giftUserMap.clear();
        mSelected = 0;
        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        mUserList.add(addUser(roomStateInfo.getAvatar(), roomStateInfo.getNickname(), roomStateInfo.getId()));
        mUserOnMicList.addAll(mUserList);
        addSendHistory(to_uid);
    }

    /**
     * Selects the first row whose id equals to_uid, otherwise mSelected stays 0. For example, rows
     * with ids [10, 20, 30] and to_uid 30 give mSelected 2.
     */
    private void addSendHistory(long to_uid) {
        for (int i = 0; i < mUserOnMicList.size(); i++) {
            if (to_uid == mUserList.get(i).getId()) {
                mSelected = i;
                break;
            }
        }
    }

    /**
     * Builds a row for a user who is not in the talk list, such as the room owner, always at seat
     * 0. The TalkUserList is created only to construct its inner TalkUser.
     */
    public TalkUserList.TalkUser addUser(String avator, String nickname, long uid) {
        TalkUserList talkUserList = new TalkUserList();
        TalkUserList.TalkUser talkUser = talkUserList.new TalkUser();
        talkUser.setAvatar(avator);
        talkUser.setNickname(nickname);
        talkUser.setId(uid);
        talkUser.setSeatNum(0);
        return talkUser;
    }

    //选中所有
    public void selectAll(boolean data) {
        isSelectedAll = data;
        if (isSelectedAll) {
            // When the current user is the owner at index 0, that entry is removed so nobody gifts
            // themselves. A lone entry is kept. mSelected moves up with the rows (to -1 when it was
            // the owner), so it still names the same row.
            if (mUserList.size() > 1 && mUserList.get(0).getId() == PreferenceManager.getInstance().getUserId()) {
                mUserList.remove(0);
                mSelected--;
                notifyDataSetChanged();
            }
            // Adds every remaining uid except the current user. The map is not cleared first, so a
            // uid already present from an earlier tap stays in it.
            for (int i = 0; i < mUserList.size(); i++) {
                Long uid = mUserList.get(i).getId();
                if (mUserList.size() >= 1 && uid != PreferenceManager.getInstance().getUserId()) {
                    giftUserMap.put(uid, uid);
                }
            }
        } else {
            // Drops the select-all recipients before going back to a single one.
            giftUserMap.clear();
            RoomStateInfo state = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (mUserList.size() > 0 && mUserList.get(0).getId() != state.getId()) {
                // Puts the owner back at index 0 if select-all removed it, and mSelected moves down
                // with the rows, so it points at the same row again.
                mUserList.add(0, addUser(state.getAvatar(), state.getNickname(), state.getId()));
                mSelected++;
                notifyDataSetChanged();
            }
            // The selected row becomes the only recipient. For example, removing the owner moves
            // mSelected from 2 to 1, and restoring the owner moves it back to 2, the same user.
            if (mUserList.size() > 0) {
                giftUserMap.put(mUserList.get(mSelected).getId(), mUserList.get(mSelected).getId());
            }

        }
        // The "img" payload is not read by onBindViewHolder. It just rebinds every row so the
        // markers match the new mode.
        notifyItemRangeChanged(0, mUserList.size(), "img");
    }

    /**
     * Returns null when there are no recipients. Otherwise the uids are joined in the map's
     * iteration order and the trailing comma is cut, so uids 20 and 30 give "20,30".
     */
    public String getGiftUser() {
        if (giftUserMap.size() <= 0) {
            return null;
        }

        Iterator iterator = giftUserMap.keySet().iterator();
        String sType = "";
        while (iterator.hasNext()) {
            sType += iterator.next();
            sType += ",";
        }
        sType = sType.substring(0, sType.length() - 1);
        return sType;
    }

    /**
     * Returns the adapter's own map, so changes made by callers change the recipients.
     */
    public Map<Long, Long> getGiftUserMap() {
        return giftUserMap;
    }

    public interface IOnClickItemListener {
        /**
         * Called on a row tap with that row's uid, nickname and avatar path.
         */
        void onDistoryView(long id, String nickname, String avatar);
    }
}
