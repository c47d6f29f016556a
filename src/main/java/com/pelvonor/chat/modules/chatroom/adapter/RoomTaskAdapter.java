/*
 * Lists room tasks with two row layouts: rows whose code is inviter_alert, in any letter case, get
 * a simple title-and-button layout, and all others get the full task card. getItemViewType picks
 * the type, onCreateViewHolder inflates the matching layout, and onBindViewHolder routes to the
 * matching setup method by holder class. Button taps go back to the owning RoomTaskFragment, which
 * shows a dialog for the simple rows and claims the reward for task cards. Both paths do nothing
 * when the fragment is null.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.TaskLimitTagDrawable;
import com.pelvonor.chat.customview.VerticalImageSpan;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<RoomTask> mDatas = new ArrayList<>();
    private RoomTaskFragment mRoomTaskFragment;

    public RoomTaskAdapter(RoomTaskFragment task, Context context) {
        mContext = context;
        mRoomTaskFragment = task;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new LaQunHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_laqun, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces the whole list and redraws every row, so view types are worked out again from the
     * new codes.
     */
    public void addAll(List<RoomTask> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            setupTaskHolder((ViewHolder) holder, position);
        } else if (holder instanceof LaQunHolder) {
            setupLaqunHolder((LaQunHolder) holder, position);
        }
    }

    private void setupLaqunHolder(LaQunHolder holder, int position) {
        final RoomTask roomTask = mDatas.get(position);

        holder.tvTitle.setText(roomTask.getTitle());
        holder.tvDetail.setText(roomTask.getButton_text());
        // The listener is installed on every bind but only acts when button_click is "1" at tap
        // time, passing the task's intro text to the fragment's dialog.
        holder.tvDetail.setOnClickListener(v -> {
            if (mRoomTaskFragment != null && "1".equals(roomTask.getButton_click())) {
                mRoomTaskFragment.showDialog(roomTask.getIntro());
            }
        });
        // Enabled rows show full white at full opacity; all other rows use the dimmed color and
        // 0.6 alpha.
        boolean isEnabled = TextUtils.equals(roomTask.getButton_click(), "1");
        holder.tvDetail.setTextColor(mContext.getResources().getColor(isEnabled ? R.color.white : R.color.white60));
        holder.tvDetail.setAlpha(isEnabled ? 1.f : .6f);
    }

    private void setupTaskHolder(ViewHolder holder, final int position) {
        final RoomTask task = mDatas.get(position);
        // With no double_text the title is plain. Otherwise the title gets a trailing space and
        // double_text is appended under an image span drawn by a TaskLimitTagDrawable with #FC4B5D
        // fill and white text. So a title "Daily" with tag "x2" renders as "Daily " followed by a
        // badge reading x2 in place of those characters.
        if (TextUtils.isEmpty(task.getDouble_text())) {
            holder.mTitle.setText(task.getTitle());
        } else {
            String title = task.getTitle() + " ";
            String tag = task.getDouble_text();
            TaskLimitTagDrawable drawable = new TaskLimitTagDrawable("#FC4B5D", "#ffffff", task.getDouble_text());
            SpannableString esTitle = new SpannableString(title);
            SpannableString esTag = new SpannableString(tag);
            esTag.setSpan(new VerticalImageSpan(drawable), 0, esTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(esTitle);
            ssb.append(esTag);

            holder.mTitle.setText(ssb);
        }
        holder.mCoins.setText(task.getPrize_intro());
        holder.mAward.setText(task.getButton_text());
        holder.mTvProgressDesc.setText(task.getPercent_text());

        // The award button is enabled only when button_click equals "1"; TextUtils.equals also
        // treats a null value as not clickable.
        boolean clickable = TextUtils.equals(task.getButton_click(), "1");
        holder.mAward.setEnabled(clickable);
        holder.mAward.setTextColor(mContext.getResources().getColor(clickable ? R.color.white : R.color.white60));
        holder.mAward.setBackgroundResource(clickable ? R.drawable.gradient_corner_4_fd5c4d_fb2d7a : R.drawable.gradient_corner_4_fd5c4d40_fb2d7a40);
        holder.mIntro.setText(task.getIntro());

        // A new listener on each bind captures this row's task, so a recycled holder never claims
        // the id of a task it showed before.
        holder.mAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoomTaskFragment != null) {
                    mRoomTaskFragment.prizeTask(task.getId());
                }
            }
        });
        // The lock state sets the final text color and replaces the one chosen from clickability
        // above. Locked rows use white20 and show the lock icon. Unlocked rows use white only when
        // percent is exactly 100, and white60 otherwise.
        if ("1".equals(task.getButton_lock())) {
            holder.mLock.setVisibility(View.VISIBLE);
            holder.mAward.setTextColor(mContext.getResources().getColor(R.color.white20));
        } else {
            holder.mAward.setTextColor(mContext.getResources().getColor(task.getPercent() == 100 ? R.color.white : R.color.white60));
            holder.mLock.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        RoomTask task = mDatas.get(position);
        String code = task.getCode();
        // Null or empty codes fall to type 0, the full task card.
        if (TextUtils.isEmpty(code)) {
            return 0;
        }
        if ("inviter_alert".equalsIgnoreCase(code)) {
            return 1;
        }
        return 0;
    }

    static class LaQunHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDetail;

        public LaQunHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.task_title);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private TextView mCoins;
        private TextView mAward;
        private TextView mIntro;
        private TextView mTvProgressDesc;
        private ImageView mLock;

        public ViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.task_title);
            mCoins = (TextView) itemView.findViewById(R.id.task_coins);
            mAward = (TextView) itemView.findViewById(R.id.task_award);
            mIntro = (TextView) itemView.findViewById(R.id.task_intro);
            mLock = (ImageView) itemView.findViewById(R.id.task_lock);
            mTvProgressDesc = (TextView) itemView.findViewById(R.id.tv_progress_desc);
        }
    }
}
