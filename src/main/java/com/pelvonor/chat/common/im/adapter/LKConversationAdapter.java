package com.pelvonor.chat.common.im.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.utils.ChatSummaryUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list adapter. Outside TYPE_FRIEND_CONVERSATION, a non-empty banner list puts a
 * banner row at adapter position 0 and moves every message down by one. The friend type never
 * shows a banner.
 */
public class LKConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int resourceId;

    private Context mContext;
    private List<LKChatMessage> mLkChatMessageList;
    private List<Ad_list.AdListBean> mBannerData;

    private OnConversationItemClickListener mListener;
    private static final int ITEM_BANNER = 0x01;
    private static final int ITEM_NORMAL = 0x02;
    private int mType = TYPE_CONVERSATION;
    public static final int TYPE_CONVERSATION = 1;
    public static final int TYPE_POTENTIAL = 2;
    public static final int TYPE_FRIEND_CONVERSATION = 3;
    /**
     * Badge count for a message box row. updateMsgBoxUnReadCount adds one and redraws position 0.
     */
    private int mMsgBoxUnReadCount = 0;

    public void setMsgBoxUnReadCount(int unReadCount) {
        this.mMsgBoxUnReadCount = unReadCount;
    }

    public int getMsgBoxUnReadCount() {
        return mMsgBoxUnReadCount;
    }

    public void updateMsgBoxUnReadCount() {
        this.mMsgBoxUnReadCount++;
        notifyItemChanged(0);
    }

    /**
     * This sends no notify call. Going between an empty and a non-empty banner list adds or
     * removes row 0, so the caller must refresh the whole list afterwards.
     */
    public void refreshBanners(List<Ad_list.AdListBean> banner) {
        mBannerData.clear();
        mBannerData.addAll(banner);
    }

    public LKConversationAdapter(Context context, int textViewResourceId, List<LKChatMessage> objects) {
        this(context, textViewResourceId, objects, TYPE_CONVERSATION);

    }

    /**
     * The objects list is kept by reference, not copied. Changes made to it elsewhere appear on
     * the next bind.
     */
    public LKConversationAdapter(Context context, int textViewResourceId, List<LKChatMessage> objects, int type) {
        resourceId = textViewResourceId;
        mContext = context;
        mLkChatMessageList = objects;
        mType = type;
        mBannerData = new ArrayList<>();
    }


    public void setConversationItemClickListener(OnConversationItemClickListener listener) {
        mListener = listener;
    }

    public LKChatMessage getItem(int position) {
        return mLkChatMessageList.get(position);
    }

    public List<LKChatMessage> getData() {
        return mLkChatMessageList;
    }

    /**
     * Inserting at index 0 moves every existing row, so the whole list is redrawn.
     */
    public void addFirstItem(LKChatMessage message) {
        if (getItemCount() > 0) {
            mLkChatMessageList.add(0, message);
            notifyDataSetChanged();
        } else {
            mLkChatMessageList.add(message);
            notifyItemInserted(0);
        }

    }

    public void clear() {
        if (mLkChatMessageList != null) {
            mLkChatMessageList.clear();
            notifyDataSetChanged();
        }
    }

    private boolean isConversation() {
        return mType == TYPE_CONVERSATION;
    }


    /**
     * When clear is false, the new messages are appended and lastSize is the adapter position of
     * the first one, after the banner row if there is one.
     */
    public void refresh(boolean clear, List<LKChatMessage> list) {
        if (clear) {
            mLkChatMessageList.clear();
        }

        int lastSize = getItemCount();
        mLkChatMessageList.addAll(list);
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(lastSize, list.size());
        }
    }

    public boolean hasBanner() {
        return mBannerData.size() > 0;
    }


    /**
     * Maps an adapter position to a message index. For example, with banners present, position 3
     * gives index 2. The friend type returns the position unchanged.
     */
    public int getRealChatItemPosition(int itemPosition) {
        if (mType == TYPE_FRIEND_CONVERSATION) {
            return itemPosition;
        }
        return mBannerData.size() > 0 ? itemPosition - 1 : itemPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_BANNER) {
            return new IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_conversation_banner, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) {
            IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder bannerViewHolder = (IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) viewHolder;
            bannerViewHolder.bindViewHolder(mBannerData, mContext);
        } else {
            // Same mapping as getRealChatItemPosition. The two must stay in step.
            int pos = mType == TYPE_FRIEND_CONVERSATION ? position : mBannerData.size() > 0 ? position - 1 : position;

            ViewHolder holder = (ViewHolder) viewHolder;
            final LKChatMessage data = mLkChatMessageList.get(pos);

            final String chat_type = data.getChat_type();

                // Any exception while binding, such as a null chat_type reaching the switch, is
                // caught here. That row then keeps whatever a recycled holder last showed.
                try {
                switch (chat_type) {
                    case "system"://系统消息
                        holder.tvName.setText(R.string.system);
                        holder.avatar.setImageResource(R.drawable.system_message);
                        // Holders are reused, so a click listener left from a user row has to be
                        // cleared here.
                        holder.avatar.setOnClickListener(null);
                        break;
                    default:
                        holder.lastMessage.setVisibility(View.VISIBLE);
                        holder.tvName.setText(data.getNickname());
                        holder.avatar.setImageURI(OtherUtils.getFileUrl(data.getAvatar()));

                        holder.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, HomepageActivity.class);
                                intent.putExtra("uid", (int) data.getUid());
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                }
                // A non-empty draft takes priority over the last message. With no last message the
                // text is emptied so recycled content does not show.
                if (data.getLast_msg() != null && data.getLast_msg().getDraft() != null && !data.getLast_msg().getDraft().isEmpty()) {
                    holder.lastMessage.setText(LkMessageUtil.getDraft(data.getLast_msg().getDraft()));
                } else if (data.getLast_msg() == null) {
                    holder.lastMessage.setText("");
                } else {
                    SpannableStringBuilder lastMessageText = new SpannableStringBuilder();
                    // A non-null summary from ChatSummaryUtil comes first. Otherwise an egg
                    // message, with its type matched case-insensitively, gets a fixed label, and
                    // anything else shows its content with emoji tags rendered.
                    SpannableString chatSummaryText = ChatSummaryUtil.getChatSummary(mContext, data.getLast_msg().getContent());
                    if (chatSummaryText != null) {
                        lastMessageText.append(chatSummaryText);
                    } else {
                        if ("chat_egg".equalsIgnoreCase(data.getLast_msg().getData_type())) {
                            lastMessageText.append("[砸蛋]");
                        } else {
                            lastMessageText.append(MoonUtil.makeSpannableStringTags(mContext, data.getLast_msg().getContent(), .6f, 0));
                        }
                    }
                    holder.lastMessage.setText(lastMessageText);
                }
                // A last_time of 0 means there is no time to show.
                if (data.getLast_time() != 0) {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(TimeUtil.getTimeStrMill(data.getLast_time()));
                } else {
                    holder.time.setVisibility(View.GONE);
                }
                holder.tvScore.setText("亲密度：" + data.getScore());

                // Badge rules: 1 to 9 use point1, and 10 or more use point2. Above 99 the number
                // is replaced by the time_more string, so 150 shows that string rather than "150".
                long unreads = data.getUnreads();
                if (unreads <= 0) {
                    holder.unread.setVisibility(View.GONE);
                } else {
                    holder.unread.setVisibility(View.VISIBLE);
                    String unreadsStr = String.valueOf(unreads);
                    if (unreads < 10) {
                        holder.unread.setBackgroundResource(R.drawable.point1);
                    } else {
                        holder.unread.setBackgroundResource(R.drawable.point2);
                        if (unreads > 99) {
                            unreadsStr = mContext.getResources().getString(R.string.time_more);
                        }
                    }
                    holder.unread.setText(unreadsStr);
                }
                // A row click is wired only outside TYPE_CONVERSATION. The listener receives the
                // message index taken at bind time, not the adapter position.
                if (!isConversation()) {
                    final int finalPos = pos;
                    holder.itemView.setOnClickListener(v -> {
                        if (mListener != null) mListener.onConversationClick(finalPos);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same badge thresholds as the conversation rows.
     */
    private void bindPotentialHolder(PotentialHolder holder) {
        if (mMsgBoxUnReadCount <= 0) {
            holder.tvUnread.setVisibility(View.GONE);
        } else {
            holder.tvUnread.setVisibility(View.VISIBLE);
            String unreadsStr = String.valueOf(mMsgBoxUnReadCount);
            if (mMsgBoxUnReadCount < 10) {
                holder.tvUnread.setBackgroundResource(R.drawable.point1);
            } else {
                holder.tvUnread.setBackgroundResource(R.drawable.point2);
                if (mMsgBoxUnReadCount > 99) {
                    unreadsStr = mContext.getResources().getString(R.string.time_more);
                }
            }

            holder.tvUnread.setText(unreadsStr);
        }
    }

    /**
     * The position here is a message index, not an adapter position.
     */
    public String getChatType(int position) {
        return mLkChatMessageList.get(position).getChat_type();
    }

    @Override
    public int getItemViewType(int position) {
        if (TYPE_FRIEND_CONVERSATION == mType) {
            return ITEM_NORMAL;
        }
        // The banner can only be at position 0, and only when banner data exists.
        return position == 0 && mBannerData.size() > 0 ? ITEM_BANNER : ITEM_NORMAL;
    }

    @Override
    public int getItemCount() {
        if (TYPE_FRIEND_CONVERSATION == mType) {
            return mLkChatMessageList.size();
        }
        // The extra row is the banner.
        return mBannerData.size() > 0 ? mLkChatMessageList.size() + 1 : mLkChatMessageList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private View itemView;
        private TextView tvName;
        private SimpleDraweeView avatar;
        private TextView lastMessage;
        private TextView time;
        private TextView unread;
        private TextView tvScore;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            root = view.findViewById(R.id.root);
            tvName = (TextView) view.findViewById(R.id.name);
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            lastMessage = (TextView) view.findViewById(R.id.last_message);
            time = (TextView) view.findViewById(R.id.message_time);
            unread = (TextView) view.findViewById(R.id.unread_num);
            tvScore = view.findViewById(R.id.tv_score);
        }
    }

    static class PotentialHolder extends RecyclerView.ViewHolder {
        private TextView tvUnread;

        public PotentialHolder(View itemView) {
            super(itemView);
            tvUnread = (TextView) itemView.findViewById(R.id.unread_num);
        }
    }

    public interface OnConversationItemClickListener {
        void onConversationClick(int position);
    }

    private void goNobility() {
        Intent intent = new Intent(mContext, NobleActivity.class);
        mContext.startActivity(intent);
    }
}
