/*
 * Binds a list of chat messages to RecyclerView rows that all share one layout. Each bind first
 * resets the row's shared views to a plain bubble. It then hands the holder to the message so it
 * can draw its own content. Last, it sets what every row has: the peer's avatar and its tap, the
 * signed-in user's avatar, and the resend tap. The list belongs to the caller, which must notify
 * the adapter after each change.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.common.im.widgets.ChatItemUserCardView;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * The chat's message list. Each message draws itself into the row's holder (Message.showMessage);
 * the adapter adds what all rows share: the avatars and the resend tap on a failed message.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Used for inflating rows, loading the avatar and starting the profile page from a tapped
     * avatar.
     */
    private final Context context;
    /**
     * Kept as the reference the caller passed. The activity changes this same list and then calls
     * notifyDataSetChanged, so the adapter always reads the current contents.
     */
    private final List<Message> data;

    public ChatAdapter(Context context, List<Message> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so any holder can be rebound to any kind of message. That is why
        // onBindViewHolder resets visibility before each message draws.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Message message = data.get(position);
        // Refreshed on every bind, because inserting older messages at the top or removing one
        // shifts the index of every row after it.
        message.setPositionInList(position);
        message.setMaxPosition(data.size());
        // Rows a message type leaves untouched start from the plain bubble state.
        holder.systemMessage.setVisibility(View.GONE);
        holder.viewUserCardContainer.setVisibility(View.GONE);
        holder.viewMsgContainer.setVisibility(View.VISIBLE);
        holder.leftAccostIcon.setVisibility(View.GONE);
        holder.translateTip.setVisibility(View.GONE);
        // Runs after the reset, so a message type only has to turn on the views it uses; anything
        // it leaves alone stays in the plain state.
        message.showMessage(holder, context);

        // The bubble code draws the system avatar; a message from a user shows that user.
        final long peer = message.getMessage().getMsg_uid();
        // Only incoming messages from a real peer with an avatar override the left avatar; in
        // every other case the image set by showMessage stays.
        if (!message.isSelf() && peer != 0 && message.getMessage().getAvatar() != null) {
            holder.leftAvatar.setImageURI(OtherUtils.getFileUrl(message.getMessage().getAvatar()));
        }
        // Set to null when uid is 0, so a row reused from a user's chat does not keep a listener
        // that opens that user's page.
        holder.leftAvatar.setOnClickListener(peer == 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The profile page receives the uid as a String, not a long.
                intent.putExtra("uid", String.valueOf(peer));
                context.startActivity(intent);
            }
        });
        // Always the signed-in user's stored avatar, whatever the message.
        holder.rightAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        holder.error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, not at bind time, so tapping the error icon of a
                // message that has since been sent does nothing.
                if (message.isSendFail()) {
                    message.repeat(context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up every view of the row once. The fields are public so that each message type's
     * showMessage can fill them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public View leftPanel;
        public View rightPanel;
        public ProgressBar sending;
        public ImageView error;
        public TextView systemMessage;
        public TextView timestamp;
        public SimpleDraweeView leftAvatar;
        public SimpleDraweeView rightAvatar;
        public View rl_left_avatar;
        public View leftAccostIcon;
        public View leftPayIcon;
        public TextView leftPayStatus;
        public TextView rightPayStatus;
        public TextView translateTip;
        public View viewMsgContainer;
        public View viewUserCardContainer;
        public ChatItemUserCardView chatUserCardView;

        public ViewHolder(View itemView) {
            super(itemView);
            leftMessage = itemView.findViewById(R.id.leftMessage);
            rightMessage = itemView.findViewById(R.id.rightMessage);
            leftPanel = itemView.findViewById(R.id.leftPanel);
            rightPanel = itemView.findViewById(R.id.rightPanel);
            sending = itemView.findViewById(R.id.sending);
            error = itemView.findViewById(R.id.sendError);
            systemMessage = itemView.findViewById(R.id.systemMessage);
            timestamp = itemView.findViewById(R.id.timestamp);
            leftAvatar = itemView.findViewById(R.id.leftAvatar);
            rightAvatar = itemView.findViewById(R.id.rightAvatar);
            rl_left_avatar = itemView.findViewById(R.id.rl_left_avatar);
            leftAccostIcon = itemView.findViewById(R.id.iv_left_accost);
            leftPayIcon = itemView.findViewById(R.id.leftPayIcon);
            leftPayStatus = itemView.findViewById(R.id.leftPayStatus);
            rightPayStatus = itemView.findViewById(R.id.rightPayStatus);
            translateTip = itemView.findViewById(R.id.tv_translate_tip);
            viewMsgContainer = itemView.findViewById(R.id.view_msg_container);
            viewUserCardContainer = itemView.findViewById(R.id.view_user_card_container);
            chatUserCardView = itemView.findViewById(R.id.chat_user_card_view);
        }
    }
}
