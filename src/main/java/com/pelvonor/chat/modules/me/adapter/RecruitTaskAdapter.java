/*
 * Shows a recruiting-task screen as one RecyclerView whose rows come from RecruitTaskItem objects,
 * and each item's getType() picks one of four layouts. onCreateViewHolder maps that type to a
 * holder, and onBindViewHolder dispatches on the holder's class to a setup method that fills it.
 * The benefit row inflates one text view per benefit string and opens ApprenticeActivity itself.
 * The get-apprentice row reports taps through the RecruitTaskClickListener registered with
 * setRecruitTaskClickListener. The adapter works on the list handed to its constructor, and
 * refresh empties and refills that same list.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.me.model.RecruitTaskItem;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class RecruitTaskAdapter extends RecyclerView.Adapter {
    /**
     * View-type values that RecruitTaskItem.getType() is expected to return: the first is 100 and
     * the others follow as 101, 102 and 103.
     */
    public static final int TYPE_BENEFIT = 100;
    public static final int TYPE_GET_APPRENTICE = TYPE_BENEFIT + 1;
    public static final int TYPE_COMMON_TITLE = TYPE_BENEFIT + 2;
    public static final int TYPE_COMMON_CONTENT = TYPE_COMMON_TITLE + 1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The same list object passed to the constructor, assigned without copying, so refresh changes
     * the caller's list too.
     */
    private List<RecruitTaskItem> mData;
    private RecruitTaskClickListener mListener;

    /**
     * Layout params shared by every benefit text view: the first view in a row gets no top margin,
     * and each later one gets 14 dp above it.
     */
    private LinearLayout.LayoutParams mLpFirstBenefit, mLpNotFirstBenefit;

    /**
     * Returns null instead of throwing when position is at or past the end of the list.
     */
    public RecruitTaskItem getItem(int position) {
        if (position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * A null argument leaves the adapter empty rather than failing, and the whole list is then
     * redrawn.
     */
    public void refresh(List<RecruitTaskItem> recruitTaskItems) {
        mData.clear();
        if (recruitTaskItems != null) {
            mData.addAll(recruitTaskItems);
        }
        notifyDataSetChanged();
    }

    public void setRecruitTaskClickListener(RecruitTaskClickListener listener) {
        mListener = listener;
    }

    public RecruitTaskAdapter(Context context, List<RecruitTaskItem> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mLpFirstBenefit = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLpNotFirstBenefit = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converted once here, so the same pixel margin is reused for every benefit after the
        // first.
        mLpNotFirstBenefit.topMargin = OtherUtils.dpToPx(14);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The view type comes from getItemViewType, which is the item's own type value.
        switch (viewType) {
            case TYPE_BENEFIT:
                return new BenefitViewHolder(mInflater.inflate(R.layout.recruit_task_benefit_item, parent, false));
            case TYPE_GET_APPRENTICE:
                return new GetApprenticeViewHolder(mInflater.inflate(R.layout.recruit_task_getapprentice_item, parent, false));
            case TYPE_COMMON_TITLE:
                return new TaskTitleViewHolder(mInflater.inflate(R.layout.recruit_task_title_itme, parent, false));
            case TYPE_COMMON_CONTENT:
                return new TaskContentViewHolder(mInflater.inflate(R.layout.recruit_task_content_item, parent, false));

            // Any type outside the four known values falls back to the benefit layout, so an
            // unexpected type still gets a row; binding then treats that item as a benefit item.
            default:
                return new BenefitViewHolder(mInflater.inflate(R.layout.recruit_task_benefit_item, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecruitTaskItem item = mData.get(position);
        // Dispatch is by holder class, so it stays in step with whatever layout onCreateViewHolder
        // chose for this position.
        if (holder instanceof BenefitViewHolder) {
            setupBenefitViewHolder((BenefitViewHolder) holder, item);
        } else if (holder instanceof GetApprenticeViewHolder) {
            setupGetApprenticeViewHolder((GetApprenticeViewHolder) holder, item, position);
        } else if (holder instanceof TaskTitleViewHolder) {
            setupTitleViewHolder((TaskTitleViewHolder) holder, item, position);
        } else if (holder instanceof TaskContentViewHolder) {
            setupTaskContentViewHolder((TaskContentViewHolder) holder, item, position);
        }
    }

    private void setupTaskContentViewHolder(TaskContentViewHolder holder, RecruitTaskItem item, int position) {
        // The content is parsed as HTML, so markup in the item's content string is shown as styled
        // text.
        holder.tvContent.setText(Html.fromHtml(item.getContent()));
    }

    private void setupTitleViewHolder(TaskTitleViewHolder holder, RecruitTaskItem item, int position) {
        holder.tvTitle.setText(item.getTitle());
    }

    private void setupGetApprenticeViewHolder(GetApprenticeViewHolder holder, RecruitTaskItem item, int position) {
        // The listener field is read at tap time, so a listener set after binding still receives
        // the tap; with none set, the tap is ignored. The item and position passed on are the ones
        // captured when the row was bound.
        holder.viewGetApprent.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onGetApprenticeClick(item, position);
            }
        });
    }

    private void setupBenefitViewHolder(BenefitViewHolder holder, RecruitTaskItem item) {
        // Recycled holders still hold the previous item's benefit views, so these are removed
        // before new ones are added.
        holder.llBenefitContainer.removeAllViews();
        List<String> benefits = item.getBenefits();
        // A null or empty benefit list leaves the container empty, while the go-to-apprentice
        // button is still wired below.
        if (benefits != null && benefits.size() > 0) {
            for (int i = 0; i < benefits.size(); i++) {
                TextView tv = (TextView) mInflater.inflate(R.layout.recruit_task_benefit_tv, null);
                tv.setText(Html.fromHtml(benefits.get(i)));
                // Example: three benefits produce three views, the first with no top margin and
                // the second and third each 14 dp below the one above.
                holder.llBenefitContainer.addView(tv, i == 0 ? mLpFirstBenefit : mLpNotFirstBenefit);
            }
        }
        // Opens ApprenticeActivity from the adapter's context without going through the click
        // listener.
        holder.viewGotoApprentice.setOnClickListener(v -> {
            mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's type picks its layout; see the type constants at the top.
        return mData.get(position).getType();
    }

    /**
     * Callback for taps on the get-apprentice row, given the bound item and its position at bind
     * time.
     */
    public interface RecruitTaskClickListener {
        void onGetApprenticeClick(RecruitTaskItem item, int pos);
    }

    static class BenefitViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llBenefitContainer;
        private View viewGotoApprentice;

        public BenefitViewHolder(@NonNull View itemView) {
            super(itemView);
            llBenefitContainer = itemView.findViewById(R.id.ll_benefit_container);
            viewGotoApprentice = itemView.findViewById(R.id.tv_goto_apprentice);
        }
    }

    static class TaskTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public TaskTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    static class TaskContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;

        public TaskContentViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }

    static class GetApprenticeViewHolder extends RecyclerView.ViewHolder {
        private View viewGetApprent;

        public GetApprenticeViewHolder(@NonNull View itemView) {
            super(itemView);
            viewGetApprent = itemView.findViewById(R.id.tv_get_apprentice);
        }
    }


}
