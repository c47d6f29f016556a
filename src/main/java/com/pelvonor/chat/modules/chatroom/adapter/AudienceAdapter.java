/*
 * Shows chat room members in a RecyclerView, one row each with an avatar, a wealth badge, an
 * optional VIP badge and a mix of ward, noble and club badges. The adapter keeps the list it was
 * given rather than a copy, so the caller's list and the rows change together through clear,
 * refresh, setList and getList. refresh either replaces the rows or appends a page, and picks the
 * matching notify call. Row clicks and long clicks pass the adapter position to an optional
 * OnRecyclerViewListener.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class AudienceAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AudienceAdapter";
    /**
     * The caller's list is kept as is, so clear and refresh also change that list, and an outside
     * change to it shows on the next bind.
     */
    private List<ChatRoomMemberList.ChatRoomMember> list;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public AudienceAdapter(Context context, List<ChatRoomMemberList.ChatRoomMember> list) {
        this.list = list;
        this.context = context;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * When is is true, the new members replace the old ones and every row is redrawn. When it is
     * false, they are added at the end and only the new range is reported. For example, 20 rows
     * plus 10 members gives notifyItemRangeInserted(20, 10). A null list changes nothing.
     */
    public void refresh(boolean is, List<ChatRoomMemberList.ChatRoomMember> members) {
        if (members == null) {
            return;
        }
        if (is) {
            list.clear();
        }
        int startPosition = list.size();
        list.addAll(members);

        if (is) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startPosition, members.size());
        }
    }

    public List<ChatRoomMemberList.ChatRoomMember> getList() {
        return list;
    }

    /**
     * The list is swapped without any notify call, so the caller must refresh the view.
     */
    public void setList(List<ChatRoomMemberList.ChatRoomMember> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the layout params on the row's root view are not applied.
        return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.room_audience_list_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final PersonViewHolder holder = (PersonViewHolder) viewHolder;
        ChatRoomMemberList.ChatRoomMember person = list.get(i);
        String avatar = person.getAvatar();
        // For the current user, the avatar from PreferenceManager is used instead of the one in
        // the member data.
        if (person.getId() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        // The image is set only when the tag under image_id is missing or differs from the avatar,
        // ignoring case. A matching tag skips a reload.
        if (holder.headImageView.getTag(R.id.image_id) == null || !((String) holder.headImageView.getTag(R.id.image_id)).equalsIgnoreCase(avatar)) {
            holder.headImageView.setImageURI(OtherUtils.getFileUrl(avatar));
        }
        int wealthLevel = person.getWealth_level();
        holder.levelImageView.setImageDrawable(AppDrawableBuilder.getWealthDrawable(context, wealthLevel, 0));

        if (person.getVip_data() != null) {
            showVipLevel(holder.iv_vip_level, person.getVip_data().getLevel());
        } else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }

        Ward_data ward_data = person.getWard_data();
        int wardLevel = 0;
        if (ward_data != null) {
            // A level that is not a decimal integer makes parseInt throw, and nothing here catches
            // it.
            wardLevel = Integer.parseInt(ward_data.getLevel());
            //守护
        }
        // Badge order: ward first, then noble, then club. With ward, noble may also show and club
        // stays hidden. With noble, club may also show. Each branch sets all three visibilities
        // because a recycled row may still show badges from another member.
        if (wardLevel > 0) {
            holder.iv_ward_level.setImageResource(ImageRes.getLiveRoomAudienceListWardRes(String.valueOf(wardLevel)));
            holder.iv_ward_level.setVisibility(View.VISIBLE);
            holder.iv_noble_level.setVisibility(View.GONE);
            holder.iv_club_level.setVisibility(View.GONE);
            if (person.getNoble_level() != null && !"0".equals(person.getNoble_level())) {
                // Noble level n maps to imageNoble[n - 1], so "3" gives index 2. A level outside
                // the array throws.
                holder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(person.getNoble_level()) - 1]);
                holder.iv_noble_level.setVisibility(View.VISIBLE);
            }

        } else if (person.getNoble_level() != null && !"0".equals(person.getNoble_level())) {
            //贵族爵位
            holder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(person.getNoble_level()) - 1]);
            holder.iv_noble_level.setVisibility(View.VISIBLE);
            holder.iv_club_level.setVisibility(View.GONE);
            holder.iv_ward_level.setVisibility(View.GONE);
            if (person.getIn_club_level() > 0) {
                // Only visibility changes here, so the club image comes from the row layout.
                holder.iv_club_level.setVisibility(View.VISIBLE);
            }

        } else if (person.getIn_club_level() > 0) {
            //部落等级
            holder.iv_club_level.setVisibility(View.VISIBLE);
            holder.iv_noble_level.setVisibility(View.GONE);
            holder.iv_ward_level.setVisibility(View.GONE);
        } else {
            holder.iv_noble_level.setVisibility(View.GONE);
            holder.iv_club_level.setVisibility(View.GONE);
            holder.iv_ward_level.setVisibility(View.GONE);
        }

    }

    /**
     * A null level or "0" hides the badge, and any other value shows the matching VIP image.
     */
    private void showVipLevel(ImageView iv_vip_level, String level) {
        if (level != null && !"0".equalsIgnoreCase(level)) {
            iv_vip_level.setImageResource(ImageRes.getVipLevel(level));
            iv_vip_level.setVisibility(View.VISIBLE);
        } else {
            iv_vip_level.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public SimpleDraweeView headImageView;

        public ImageView levelImageView;

        public View rootView;

        public ImageView iv_vip_level;
        public ImageView iv_noble_level;
        public ImageView iv_club_level;
        public ImageView iv_ward_level;

        public PersonViewHolder(View itemView) {
            super(itemView);
            headImageView = itemView.findViewById(R.id.imageView_header);
            levelImageView = itemView.findViewById(R.id.imageView_level);
            iv_vip_level = itemView.findViewById(R.id.iv_vip_level);

            iv_noble_level = itemView.findViewById(R.id.iv_noble_level);
            iv_club_level = itemView.findViewById(R.id.iv_club_level);
            iv_ward_level = itemView.findViewById(R.id.iv_ward_level);

            // The listener is read when the click happens, so one set after binding still works.
            // getAdapterPosition gives NO_POSITION (-1) for a row that is no longer in the
            // adapter.
            itemView.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (onRecyclerViewListener != null) {
                        onRecyclerViewListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            if(onRecyclerViewListener!=null){
                // Without a listener the long click returns false and is not consumed, so the
                // view's normal handling goes on.
                return onRecyclerViewListener.onItemLongClick(getAdapterPosition());
            }
            return false;
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
