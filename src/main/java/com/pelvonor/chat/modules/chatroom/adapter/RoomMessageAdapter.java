package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ChatSummaryUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 is always the message-box entry; rows 1..n show list items at index position - 1. For
 * example, with 3 messages there are 4 rows and row 3 shows list.get(2).
 */
public class RoomMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int ITEM_POTENTIAL = 1;
    private final static int ITEM_NORMAL = 2;

    private Context context;
    private List<LKChatMessage> list = new ArrayList<>();
    /**
     * Unread count for the entry row only. It is read from PreferenceManager at construction and
     * is not written back by this adapter.
     */
    private int mMsgBoxUnReadCount = 0;

    private OnItemClickLitener mOnItemClickLitener;

    public RoomMessageAdapter(Context context, List<LKChatMessage> list) {
        this.context = context;
        // The list is stored by reference. The caller's later changes appear only after it calls a
        // notify method.
        this.list = list;
        mMsgBoxUnReadCount = PreferenceManager.getInstance().getMsgBoxUnreadCount();
    }

    public void setMsgBoxUnReadCount(int num) {
        this.mMsgBoxUnReadCount = num;
    }

    public int getMsgBoxUnReadCount() {
        return mMsgBoxUnReadCount;
    }

    /**
     * Adds one and rebinds only row 0, because the entry is never at any other position.
     */
    public void updateMsgBoxUnReadCount() {
        mMsgBoxUnReadCount = mMsgBoxUnReadCount + 1;
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_POTENTIAL) {
            holder = new PotentialHolder(LayoutInflater.from(context).inflate(R.layout.adapter_conversation_potential_item, parent, false));
        } else {
            holder = new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_message, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PotentialHolder) {
            bindMessageBoxHolder((PotentialHolder) holder);
            return;
        }
        boolean isVoice = RoomController.getInstance().isVoice();
        ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
        // This is the adapter position, not the list index. Click listeners receive 1 for the
        // first message and 0 for the entry row, so they must subtract 1 to index the list.
        viewHolder.position = position;
        // position 0 is the message box entry, so messages start at index position - 1
        LKChatMessage message = list.get(position - 1);

        if (isVoice) {
            // The highlight applies only when sort > 0 and can_sort are both set. Every other row
            // gets an explicit transparent color so a recycled row never keeps an old highlight.
            viewHolder.root.setBackgroundColor(message.getSort() > 0 && message.isCan_sort() ? 0xFF171326 : 0x00000000);
        } else {
            viewHolder.root.setBackgroundColor(message.getSort() > 0 && message.isCan_sort() ? 0x08000000 : 0x00000000);
        }
        // uid 0 shows the system name and icon and drops any avatar click listener. uid -1 and -2
        // skip both branches.
        if (message.getUid() == 0) {
            viewHolder.tvName.setText(R.string.system);
            viewHolder.avatar.setImageResource(R.drawable.system_message);
            viewHolder.avatar.setOnClickListener(null);
        } else if (message.getUid() != -1 && message.getUid() != -2) {
            viewHolder.tvName.setText(message.getNickname());
            viewHolder.avatar.setImageURI(OtherUtils.getFileUrl(message.getAvatar()));
        }
        // A non-empty draft takes priority over the last message content.
        if (message.getLast_msg().getDraft() != null && !message.getLast_msg().getDraft().isEmpty()) {
            viewHolder.lastMessage.setText(LkMessageUtil.getDraft(message.getLast_msg().getDraft()));
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // If the summary util returns null, the raw content is shown instead, with emoji tags
            // parsed at 0.6 scale.
            SpannableString emotion = ChatSummaryUtil.getChatSummary(context, message.getLast_msg().getContent());
            if (emotion != null) {
                ssb.append(emotion);
            } else {
                ssb.append(MoonUtil.makeSpannableStringTags(context, message.getLast_msg().getContent(), 0.6f, 0));
            }
            viewHolder.lastMessage.setText(ssb);
        }
        // A last_time of 0 means there is no time to show, so the view is removed from layout with
        // GONE.
        if (message.getLast_time() != 0) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(TimeUtil.getTimeStrMill(message.getLast_time()));
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }

        long unread = message.getUnreads();
        // INVISIBLE keeps the badge's space, so the row layout does not shift between read and
        // unread.
        if (unread <= 0) {
            viewHolder.unread.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.unread.setVisibility(View.VISIBLE);
            String text = String.valueOf(unread);
            // Badge rules: 1-9 uses point1; 10-99 uses point2 and shows the number; above 99 uses
            // point2 and shows R.string.time_more. For example, 150 shows the time_more text.
            if (unread < 10) {
                viewHolder.unread.setBackgroundResource(R.drawable.point1);
            } else {
                viewHolder.unread.setBackgroundResource(R.drawable.point2);
                if (unread > 99) {
                    text = context.getResources().getString(R.string.time_more);
                }
            }
            viewHolder.unread.setText(text);
        }
    }

    private void bindMessageBoxHolder(PotentialHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(v -> {
            if (this.mOnItemClickLitener != null) {
                this.mOnItemClickLitener.onItemClick(v, 0);
            }
        });
        // Same thresholds as the message rows, but an empty badge is hidden with GONE.
        if (mMsgBoxUnReadCount <= 0) {
            viewHolder.tvUnread.setVisibility(View.GONE);
        } else {
            viewHolder.tvUnread.setVisibility(View.VISIBLE);
            String text = String.valueOf(mMsgBoxUnReadCount);
            if (mMsgBoxUnReadCount < 10) {
                viewHolder.tvUnread.setBackgroundResource(R.drawable.point1);
            } else {
                viewHolder.tvUnread.setBackgroundResource(R.drawable.point2);
                if (mMsgBoxUnReadCount > 99) {
                    text = context.getResources().getString(R.string.time_more);
                }
            }
            viewHolder.tvUnread.setText(text);
        }

    }

    @Override
    public int getItemCount() {
        // The extra row is the entry, so an empty list still shows one row.
        return list.size() + 1;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_POTENTIAL : ITEM_NORMAL;
    }

    static class PotentialHolder extends RecyclerView.ViewHolder {

        private TextView tvUnread;

        public PotentialHolder(View itemView) {
            super(itemView);
            tvUnread = (TextView) itemView.findViewById(R.id.unread_num);
        }
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public View root;
        public TextView tvName;
        public SimpleDraweeView avatar;
        public TextView lastMessage;
        public TextView time;
        public TextView unread;
        public int position;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            tvName = (TextView) itemView.findViewById(R.id.name);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            time = (TextView) itemView.findViewById(R.id.message_time);
            unread = (TextView) itemView.findViewById(R.id.unread_num);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onItemLongClick(v, position);
            }
            // Returning false leaves the long press unconsumed by this listener.
            return false;
        }
    }


}
