/*
 * Holds one popup whose RecyclerView adapter reads the items list and currentRoomId directly, so
 * show refills both and then notifies the adapter. Each row shows avatar, nickname and online
 * count and marks the open room. A tap on another row sets the room covers on RoomController and
 * starts that room through startVoiceRoom. The same popup can be shown again with a new list,
 * since show replaces the items each time.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured anchors of the list the room was opened from, shown under the room's "chosen"
 * badge: the room now open is marked, tapping another one switches to it.
 */
public class ChosenListPopupWindow extends PopupWindow {
    private final Activity activity;
    /**
     * Rows shown: a copy of the list passed to show, so later changes to the caller's list do not
     * reach the adapter until the next show.
     */
    private final List<LiveList2Model.LiveList2Bean> items = new ArrayList<>();
    private final TextView titleView;
    private final RecyclerView.Adapter<Holder> adapter;
    private String currentRoomId;

    public ChosenListPopupWindow(Activity activity) {
        // The content view is inflated without a parent; the final true makes the popup focusable,
        // so it takes touches and back presses.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_chosen_list, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        setOutsideTouchable(true);
        // A transparent background together with outside touch lets a tap outside the list close
        // it.
        setBackgroundDrawable(new ColorDrawable(0));
        View content = getContentView();
        titleView = content.findViewById(R.id.tv_chosen_title);
        RecyclerView recyclerView = content.findViewById(R.id.rv_chosen_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecyclerView.Adapter<Holder>() {
            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chosen_live, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                final LiveList2Model.LiveList2Bean bean = items.get(position);
                holder.avatar.setImageURI(OtherUtils.getFileUrl(bean.avatar));
                holder.nickname.setText(bean.nickname);
                // A missing online_count is shown as 0.
                holder.online.setText(activity.getString(R.string.chosen_online_count, bean.online_count == null ? "0" : bean.online_count));
                // A row counts as current when either its id or its uid equals the open room id;
                // TextUtils.equals treats two nulls as equal, so with a null room id a row with a
                // null id is marked too.
                final boolean current = TextUtils.equals(bean.id, currentRoomId) || TextUtils.equals(bean.uid, currentRoomId);
                holder.current.setVisibility(current ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The popup closes on every tap; tapping the open room does nothing more,
                        // since current was fixed when the row was bound.
                        dismiss();
                        if (current) {
                            return;
                        }
                        // The covers are set before the room starts; the room is opened by id, or
                        // by uid when id is empty.
                        RoomController.getInstance().setRoom_cover(bean.room_cover);
                        RoomController.getInstance().setRoom_enter_cover(bean.room_enter_cover);
                        RoomController.getInstance().startVoiceRoom(ChosenListPopupWindow.this.activity, TextUtils.isEmpty(bean.id) ? bean.uid : bean.id);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the list under anchor. chosen says which featured list it is (1 new anchors, 2 beauty
     * anchors); fromLiveList marks a list taken over from the live list the room was opened from.
     */
    public void show(View anchor, List<LiveList2Model.LiveList2Bean> list, int chosen, String roomId, boolean fromLiveList) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        currentRoomId = roomId;
        // fromLiveList wins over chosen; any chosen value other than 1 gets the beauty title.
        if (fromLiveList) {
            titleView.setText(R.string.chosen_title_live);
        } else if (chosen == 1) {
            titleView.setText(R.string.chosen_title_fresh);
        } else {
            titleView.setText(R.string.chosen_title_beauty);
        }
        adapter.notifyDataSetChanged();
        // The items are refreshed even when the activity is finishing; only the popup is not shown
        // then.
        if (!activity.isFinishing()) {
            showAsDropDown(anchor);
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView nickname;
        final TextView online;
        final TextView current;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_chosen_avatar);
            avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            nickname = itemView.findViewById(R.id.tv_chosen_nickname);
            online = itemView.findViewById(R.id.tv_chosen_online);
            current = itemView.findViewById(R.id.tv_chosen_current);
        }
    }
}
