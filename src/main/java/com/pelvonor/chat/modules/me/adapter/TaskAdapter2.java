/*
 * Shows the tasks of TaskFragment2 as two kinds of row. One is an invite prompt for tasks whose
 * code is "inviter_alert"; the other is an ordinary task row with title, formatted prize, progress
 * and a claim button. addAll replaces the list and redraws it, getItemViewType picks the row kind,
 * and onBindViewHolder fills the matching holder. Taps go back to the fragment, which shows a
 * dialog for the invite prompt or claims a prize through prizeTask, except for "user/invite"
 * tasks, which open ApprenticeActivity directly.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.me.fragment.TaskFragment2;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter2 extends RecyclerView.Adapter {
    private List<RoomTask> mDatas;
    private Context mContext;
    private TaskFragment2 mFragment;
    private ShapeAppearanceModel mShapePathModel;
    /**
     * The single drawable built in the constructor is set as the background of every task row's
     * button.
     */
    private MaterialShapeDrawable mClickableDrawable;

    public TaskAdapter2(TaskFragment2 fragment, Context context) {
        mDatas = new ArrayList<>();
        mContext = context;
        mFragment = fragment;

        // Corner family 0 is the rounded family in the Material shape library, so all four corners
        // are rounded with size 200; the drawable is then filled and tinted opaque 0xFFB84DFF.
        mShapePathModel = new ShapeAppearanceModel().toBuilder().setAllCorners(0, 200).build();
        mClickableDrawable = new MaterialShapeDrawable(mShapePathModel);
        mClickableDrawable.setPaintStyle(Paint.Style.FILL);
        mClickableDrawable.setTint(0xFFB84DFF);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new LaQunHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_laqun, parent, false));
        }
        return  new Taskholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list2, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        //任务类型
        String code = mDatas.get(position).getCode();

        if (TextUtils.isEmpty(code)) {
            return 0;
        }

        if ("inviter_alert".equalsIgnoreCase(code)) {
            return 1;
        }

        return 0;
    }

    /**
     * Replaces rather than appends: the list is cleared before the new tasks are copied in.
     */
    public void addAll(List<RoomTask> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof Taskholder) {
            final Taskholder viewholder = (Taskholder) holder;
            setupTaskHolder(viewholder, position);
        } else if (holder instanceof LaQunHolder) {
            LaQunHolder lavViewHolder = (LaQunHolder) holder;
            setupLaqunHolder(lavViewHolder, position);
        }
    }

    private void setupLaqunHolder(LaQunHolder viewHolder, int position) {
        RoomTask item = mDatas.get(position);
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvDetail.setText(item.getButton_text());
        viewHolder.tvDetail.setOnClickListener(view -> {
            // The dialog opens only while the task is clickable and the adapter was given a
            // fragment; otherwise the tap is ignored.
            if (null != mFragment && "1".equals(item.getButton_click())) {
                mFragment.showDialog(item.getIntro());
            }
        });
        // Non-clickable prompts get 60% white text and, on top of that, 0.6 alpha.
        boolean clickable = TextUtils.equals(item.getButton_click(), "1");
        viewHolder.tvDetail.setTextColor(mContext.getResources().getColor(clickable ? R.color.white : R.color.white60));
        viewHolder.tvDetail.setAlpha(clickable ? 1 : 0.6f);
    }

    private void setupTaskHolder(Taskholder viewholder, int position) {
        final RoomTask item = mDatas.get(position);
        viewholder.mTitle.setText(item.getTitle());
        // The prize is passed through WealthUtil for display instead of being shown raw.
        viewholder.mCoins.setText(WealthUtil.formatTaskBeanCount(item.getPrize()));
        viewholder.mTvProgressDesc.setText(item.getPercent_text());
        viewholder.progressBar.setProgress(item.getPercent());
        boolean clickable = TextUtils.equals(item.getButton_click(), "1");
        // Only the intro view's enabled state follows clickability; the button itself stays
        // enabled and is dimmed to 0.6 alpha instead.
        viewholder.mIntro.setEnabled(clickable);
        viewholder.mLlGet.setBackground(mClickableDrawable);
        viewholder.mLlGet.setAlpha(clickable ? 1 : 0.6f);
        viewholder.mLlGet.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (null != mFragment) {
                    // A task with no action is claimed through the fragment when clickable, and a
                    // task with action "user/invite" opens ApprenticeActivity whatever its
                    // clickability. Any other case, such as a non-clickable task with no action,
                    // does nothing, as does every tap when no fragment was given.
                    if (TextUtils.isEmpty(item.getAction()) && "1".equals(item.getButton_click())) {
                        mFragment.prizeTask(item.getId());
                    }else {
                        //邀徒弟
                        if ("user/invite".equals(item.getAction())){
                            mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));
                        }
                    }
                }

            }
        });
    }


    public class Taskholder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private TextView mCoins;
        private TextView mIntro;
        private ImageView mLock;
        private View mLlGet;
        private TextView mTvProgressDesc;
        private ProgressBar progressBar;

        public Taskholder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.task_title);
            mCoins = itemView.findViewById(R.id.task_coins);
            mIntro = itemView.findViewById(R.id.task_intro);
            mLock = itemView.findViewById(R.id.task_lock);
            mLlGet = itemView.findViewById(R.id.ll_get);
            mTvProgressDesc = itemView.findViewById(R.id.tv_progress_desc);
            progressBar = itemView.findViewById(R.id.item_progress);
        }
    }

    static class LaQunHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDetail;

        public LaQunHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.task_title);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }

}
