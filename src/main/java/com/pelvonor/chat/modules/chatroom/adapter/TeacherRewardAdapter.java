/*
 * Shows a paged list of reward entries, each with avatar, nickname, date, prize text and a claim
 * button. The list passed to the constructor is the backing store itself: addAll appends pages to
 * it with a range-insert notice, and clear empties it. Tapping an avatar opens HomepageActivity
 * for that user. Tapping an active claim button hands the entry's winner id to the listener set
 * through setOnClickRewardListener.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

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
import com.pelvonor.chat.model.TeacherRewardList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class TeacherRewardAdapter extends RecyclerView.Adapter {

    private static final String TAG = "TeacherRewardAdapter";

    private List<TeacherRewardList.ListBean> list;
    private Context context;

    public TeacherRewardAdapter(Context context, List<TeacherRewardList.ListBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * The insert position is the size before appending, so with 10 rows and a page of 5, positions
     * 10 to 14 are announced. An empty page makes addAll return false, so no notice is sent.
     */
    public void addAll(List<TeacherRewardList.ListBean> data) {
        int index = list.size();
        if (list.addAll(data)) {
            notifyItemRangeInserted(index, data.size());
        }
    }

    /**
     * Because the list is the caller's own object, clearing it here also empties it for the
     * caller.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_reward, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        final TeacherRewardList.ListBean listBean = list.get(position);
        h.mAvatar.setImageURI(OtherUtils.getFileUrl(listBean.getAvatar()));
        h.mRewardBtn.setText(listBean.getButton_text());
        h.mName.setText(listBean.getNickname());
        h.mTime.setText(listBean.getDate());
        h.mContent.setText(listBean.getPrize_text());

        h.mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or empty uid makes the avatar tap do nothing. Otherwise the uid must
                // parse as a decimal int, since Integer.parseInt throws for anything else.
                if (!TextUtils.isEmpty(listBean.getUid())) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", Integer.parseInt(listBean.getUid()));
                    context.startActivity(intent);
                }
            }
        });

        // Any button_click other than "1", including null, shows the inactive style and drops the
        // listener, so a recycled holder cannot keep firing the claim for an earlier row's winner.
        if (listBean.getButton_click() == null || !"1".equals(listBean.getButton_click())) {
            h.mRewardBtn.setOnClickListener(null);
            h.mRewardBtn.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
            h.mRewardBtn.setTextColor(context.getResources().getColor(R.color.white50));
        } else {
            // The winner id is read at bind time, while the listener field is checked only on tap,
            // so a listener set after binding still receives clicks.
            final String winner_id = listBean.getWinner_id();
            h.mRewardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickReward != null) {
                        mOnClickReward.onClickRewardListener(winner_id);
                    }
                }
            });
            h.mRewardBtn.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);
            h.mRewardBtn.setTextColor(context.getResources().getColor(R.color.white));
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mAvatar;
        private TextView mName, mContent, mTime, mRewardBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_reward_list_avatar);
            mName = (TextView) itemView.findViewById(R.id.teacher_reward_list_name);
            mContent = (TextView) itemView.findViewById(R.id.teacher_reward_list_content);
            mTime = (TextView) itemView.findViewById(R.id.teacher_reward_list_time);
            mRewardBtn = (TextView) itemView.findViewById(R.id.teacher_reward_list_btn);
        }
    }

    /**
     * Single receiver for claim taps; it stays null until setOnClickRewardListener is called, and
     * each later call replaces it.
     */
    private onClickReward mOnClickReward;

    public interface onClickReward {
        void onClickRewardListener(String winnerId);
    }

    public void setOnClickRewardListener(onClickReward onClickRewardListener) {
        this.mOnClickReward = onClickRewardListener;
    }
}
