/*
 * Shows a list of chat room messages in a RecyclerView, one TextView per row, with each message's
 * styled text built by the message entity itself. onBindViewHolder picks how to build the text
 * from the message type string, and may load an image and redraw the row once it arrives. The view
 * holder's tag ties each row to the entity it currently shows. setData replaces the whole list but
 * does not notify the adapter, so the caller has to trigger the refresh.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;

import java.util.ArrayList;
import java.util.List;

public class AVChatMsgListAdapter extends RecyclerView.Adapter<AVChatMsgListAdapter.ViewHolder> {
    private Context context;
    /**
     * Holds this adapter's own copy of the messages. It is only ever replaced as a whole by
     * setData and is never edited in place.
     */
    private List<ChatEntity> listMessage = new ArrayList<>();

    public AVChatMsgListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is copied, so later changes to the caller's list do not show until setData is
     * called again. Passing null throws from the ArrayList constructor.
     */
    public void setData(List<ChatEntity> datas) {
        this.listMessage = new ArrayList<>(datas);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the layout params set on the root of item_chatmsg are
        // not applied to the row.
        View view = View.inflate(context, R.layout.item_chatmsg, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChatEntity item = listMessage.get(position);
        // The tag marks which entity this recycled row shows now. The image callback compares
        // against it before writing.
        holder.tv_content.setTag(item);
        // An exception while building the text is printed and leaves the row empty. The colour and click
        // listener below are still applied.
        try {
            // Only this system message check ignores case; the checks below use exact string
            // equality. A null type throws here, which the catch turns into an empty row.
            if (item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                // This cast assumes any message of the system type is a RoomSystemEntity. If not,
                // the ClassCastException is caught and the row is left blank.
                final RoomSystemEntity roomSystemEntity = (RoomSystemEntity) item;
                if (((RoomSystemEntity) item).existImg()) {
                    // When the message carries an image, the text is shown without it first and set
                    // again once the image loads. On failure or cancel, the row keeps the text without the image.
                    holder.tv_content.setText(roomSystemEntity.getSpannableString(context, null) == null ? "" : roomSystemEntity.getSpannableString(context, null));
                    OtherUtils.loadImage(context, roomSystemEntity.getImgUrl(), null, new LoadImgListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            // Stale results are dropped. For example, a row shows message A and
                            // starts loading A's image, then scrolls and is rebound to message B.
                            // When A's bitmap arrives the tag is B, so the method returns and B's
                            // text stays.
                            if (holder.tv_content.getTag() != roomSystemEntity) {
                                return;
                            }
                            holder.tv_content.setText(roomSystemEntity.getSpannableString(context, loadedImage) == null ? "" : roomSystemEntity.getSpannableString(context, loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    holder.tv_content.setText(roomSystemEntity.getSpannableString(context, null) == null ? "" : roomSystemEntity.getSpannableString(context, null));
                }
            } else if (TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_ANN.getKey())
                    || TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_START_LIVE.getKey())
                    || TextUtils.equals(item.getType(), MsgTypeEnum.TEXT_TYPE.getKey())
                    || TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_BULLET.getKey())
                    || TextUtils.equals(item.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                // These five types, like any other type in the branch below, use the entity's own
                // spannable with no image.
                holder.tv_content.setText(item.getSpannableString(context) == null ? "" : item.getSpannableString(context));
            } else {
                holder.tv_content.setText(item.getSpannableString(context) == null ? "" : item.getSpannableString(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_content.setText("");
        }

        // This runs after the try block, so even a row whose text failed still gets its colour.
        // getTextColor is treated as a colour resource id.
        holder.tv_content.setTextColor(context.getResources().getColor(item.getTextColor()));
        // Without a movement method, clickable spans inside the text would not react to taps.
        holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getUid() > 0 && !MsgTypeEnum.ROOM_START_LIVE.getKey().equalsIgnoreCase(item.getType())) {
                    MsgTypeEnum.ROOM_SYS_MSG.getKey().equalsIgnoreCase(item.getType());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return listMessage == null ? 0 : listMessage.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row's position, so it follows the slot, not the message.
        return position;
    }

    /**
     * Caches the single TextView lookup so binding does not call findViewById again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_content;

        public ViewHolder(View convertView) {
            super(convertView);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        }
    }
}
