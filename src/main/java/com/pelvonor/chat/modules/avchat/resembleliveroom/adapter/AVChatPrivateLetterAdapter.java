package com.pelvonor.chat.modules.avchat.resembleliveroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.utils.ChatSummaryUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.List;

/**
 * Adapter for the private-conversation list. It has a single view type, ConversationViewHolder.
 */
public class AVChatPrivateLetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_NORMAL = 2;
    private Context context;
    private List<LKChatMessage> list;

    public AVChatPrivateLetterAdapter(Context context, List<LKChatMessage> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConversationViewHolder viewholder = (ConversationViewHolder) holder;
        // The position is stored for the click callbacks. It is the position at bind time, so it
        // goes stale if rows move without a rebind.
        viewholder.position = position;
        LKChatMessage item = list.get(position);
        // Rows that are both sorted (sort > 0) and allowed to sort get a faint black background.
        // The alpha is 0x08, so 8/255 ≈ 3%.
        viewholder.root.setBackgroundColor(item.getSort() > 0 && item.isCan_sort() ? 0x08000000 : Color.TRANSPARENT);
        // A uid of 0 is the system conversation. It gets a fixed name and icon, and avatar clicks
        // are cleared.
        if (item.getUid() == 0) {
            viewholder.tvName.setText(R.string.system);
            viewholder.avatar.setImageResource(R.drawable.system_message);
            viewholder.avatar.setOnClickListener(null);
        } else if (item.getUid() == -1 || item.getUid() == -2) {
        } else {
            int color = context.getResources().getColor(R.color.gray_3);
            viewholder.tvName.setTextColor(color);
            viewholder.tvName.setText(item.getNickname());
            viewholder.avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
        }
        // A non-empty draft takes precedence over the last message content.
        if (item.getLast_msg().getDraft() != null && !item.getLast_msg().getDraft().isEmpty()) {
            viewholder.lastMessage.setText(LkMessageUtil.getDraft(item.getLast_msg().getDraft()));
        } else {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // When no chat summary can be built, the raw content is rendered with emoji tags at
            // 0.6 scale.
            SpannableString chatSummary = ChatSummaryUtil.getChatSummary(context, item.getLast_msg().getContent());
            if (chatSummary != null) {
                stringBuilder.append(chatSummary);
            } else {
                stringBuilder.append(MoonUtil.makeSpannableStringTags(context, item.getLast_msg().getContent(), 0.6f, 0));
            }
            viewholder.lastMessage.setText(stringBuilder);
        }

        // A last_time of 0 hides the time view entirely (GONE).
        if (item.getLast_time() != 0) {
            viewholder.time.setVisibility(View.VISIBLE);
            viewholder.time.setText(TimeUtil.getTimeStrMill(item.getLast_time()));
        } else {
            viewholder.time.setVisibility(View.GONE);
        }

        // Badge rules: unreads of 0 or below make it INVISIBLE, keeping its space. 1–9 shows the
        // number on point1. 10–99 shows the number on point2. Above 99 shows time_more on point2.
        // For example, 7 → "7", 42 → "42", 150 → time_more.
        long unreads = item.getUnreads();
        if (unreads <= 0) {
            viewholder.unread.setVisibility(View.INVISIBLE);
        } else {
            viewholder.unread.setVisibility(View.VISIBLE);
            String text = String.valueOf(unreads);
            if (unreads < 10) {
                viewholder.unread.setBackgroundResource(R.drawable.point1);
            } else {
                viewholder.unread.setBackgroundResource(R.drawable.point2);
                if (unreads > 99) {
                    text = context.getResources().getString(R.string.time_more);
                }
            }
            viewholder.unread.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class PotentialHolder extends RecyclerView.ViewHolder {
        private TextView tvUnread;

        public PotentialHolder(View itemView) {
            super(itemView);
            tvUnread = (TextView) itemView.findViewById(R.id.unread_num);
        }
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        int position;
        View root;
        TextView tvName;
        SimpleDraweeView avatar;
        TextView lastMessage;
        TextView time;
        TextView unread;

        ConversationViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            tvName = (TextView) itemView.findViewById(R.id.name);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            time = (TextView) itemView.findViewById(R.id.message_time);
            unread = (TextView) itemView.findViewById(R.id.unread_num);
            // The whole row receives both click and long-click events.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemLongClick(v, position);
            }
            // Returning false leaves the long press unconsumed, so a normal click can still follow
            // on release.
            return false;
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type.
        return ITEM_NORMAL;
    }
}
