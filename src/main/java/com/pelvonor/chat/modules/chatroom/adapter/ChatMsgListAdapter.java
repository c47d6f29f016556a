/*
 * Renders chat room messages as one styled line of text each, taken from each ChatEntity's
 * spannable string. A room system message with an image shows its text at once and is redrawn when
 * the image arrives, if the row still holds that message. Tapping a message from a user opens a
 * user info pop-up through the presenter passed to setLiveRoomPresenter. That presenter must be
 * set before such a tap.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class ChatMsgListAdapter extends RecyclerView.Adapter<ChatMsgListAdapter.ViewHolder> {
    private List<ChatEntity> listMessage = new ArrayList<>();
    private Context context;
    private ARoomPresenter roomPresenter;

    /**
     * Padding in pixels, in left, top, right, bottom order. The normal set is applied to every row
     * when it is bound.
     */
    private int[] mNormalContentPadding;
    private int[] mNobleContentPadding;

    public ChatMsgListAdapter(Context context) {
        this.context = context;
        mNormalContentPadding = new int[]{OtherUtils.dpToPx(8), OtherUtils.dpToPx(6), OtherUtils.dpToPx(8), OtherUtils.dpToPx(6)};
        mNobleContentPadding = new int[]{OtherUtils.dpToPx(8), OtherUtils.dpToPx(6), OtherUtils.dpToPx(16), OtherUtils.dpToPx(6)};
    }

    public void setLiveRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    /**
     * The list is copied, so later changes to the caller's list do not show until setData runs
     * again. Nothing is notified, so the caller must refresh the view.
     */
    public void setData(List<ChatEntity> list) {
        listMessage = new ArrayList<>(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(View.inflate(context, R.layout.item_chatmsg, null));
        return holder;
    }

    /**
     * 当RecyclerView显示的时候，此方法会被调用，它会从数据集（dataSet）中获得View所显示的数据
     * 然后，把数据绑定到组件中，再返回并显示
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChatEntity item = listMessage.get(position);


        // Padding is set again on each bind because holders are reused.
        holder.tv_content.setPadding(mNormalContentPadding[0], mNormalContentPadding[1],
                mNormalContentPadding[2], mNormalContentPadding[3]);
        // The item is stored as a tag so the image callback can check that the row was not
        // recycled for another message.
        holder.tv_content.setTag(item);
        try {
            if (item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                // The cast relies on ROOM_SYS_MSG items being RoomSystemEntity. If one is not, the
                // catch below leaves the row empty.
                final RoomSystemEntity roomSystemEntity = (RoomSystemEntity) item;
                if (roomSystemEntity.existImg()) {
                    // Text without the image is shown first and replaced when the image finishes
                    // loading. On failure or cancel the text without the image stays.
                    holder.tv_content.setText(roomSystemEntity.getSpannableString(context, null) != null ? roomSystemEntity.getSpannableString(context, null) : "");
                    OtherUtils.loadImage(context, roomSystemEntity.getImgUrl(), null, new LoadImgListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            // The check compares references. If the holder now shows another
                            // message, the bitmap is dropped.
                            if (holder.tv_content.getTag() != item) {
                                return;
                            }
                            holder.tv_content.setText(roomSystemEntity.getSpannableString(context, loadedImage) == null ? "" : roomSystemEntity.getSpannableString(context, loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }

                    });
                } else {
                    holder.tv_content.setText(roomSystemEntity.getSpannableString(context, null) != null ? roomSystemEntity.getSpannableString(context, null) : "");
                }
            } else if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_ANN.getKey()) ||
                    TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                // Every branch from here on sets the same spannable text. An empty string is used
                // when there is none.
                holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
            } else if (TextUtils.equals(item.getType(), MsgTypeEnum.TEXT_TYPE.getKey())) {
                holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
            } else if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_BULLET.getKey())) {
                holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
            } else if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
            } else {
                holder.tv_content.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
            }


        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_content.setText("");
        }

        // getTextColor must return a color resource id, because getColor looks it up in resources.
        holder.tv_content.setTextColor(context.getResources().getColor(item.getTextColor()));
        // LinkMovementMethod lets clickable spans inside the text react to taps.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_content.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // A start-live message from a user does nothing on tap. Other messages with uid >
                // 0, except system messages, open the pop-up, so uid 42 gives
                // showUserInfoPopWindow("42", name, avatar). A uid of 0 or less does nothing.
                if (item.getUid() > 0 && MsgTypeEnum.ROOM_START_LIVE.getKey().equalsIgnoreCase(item.getType())) {
                    return;
                }
                if (item.getUid() > 0 && !MsgTypeEnum.ROOM_SYS_MSG.getKey().equalsIgnoreCase(item.getType())) {
                    roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid() + "", item.getSenderName(), item.getAvatar());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return listMessage == null ? 0 : listMessage.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves when messages are inserted before a row.
        return position;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_content;

        public ViewHolder(View convertView) {
            super(convertView);
            tv_content = convertView.findViewById(R.id.tv_content);

        }
    }

    /**
     * Returns true only when a room manager exists and its room type equals "voice", ignoring
     * case.
     */
    private boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            return "voice".equalsIgnoreCase(roomManager.getRoomType());
        }
        return false;
    }

}
