/*
 * RecyclerView adapter for inviter log rows. Each row shows the entry's action text and its time
 * label. refresh replaces or appends exactly as in InviteeAdapter, with a full change notification
 * on replace and a range insert on append. On binding, the raw type text is passed through
 * WealthUtil.formatWealth and the resulting spannable is set on the row.
 */
package com.pelvonor.chat.modules.vip.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 徒弟、收益、明细
 **/
public class VipDetailsAdapter extends RecyclerView.Adapter<VipDetailsAdapter.VipDetailsAdapterHolder> {

    private Context context;
    private List<InviterLog> mData = new ArrayList<>();

    public VipDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * On append, lastCount is the size before addAll. For example, 5 existing rows plus 2 new ones
     * notify an insert at 5 with count 2.
     */
    public void refresh(boolean isRefresh, List<InviterLog> list) {
        if (isRefresh) {
            mData.clear();
        }
        int lastCount = mData.size();
        mData.addAll(list);
        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(lastCount, list.size());
        }
    }

    public InviterLog getItem(int position) {
        return mData.get(position);
    }

    @Override
    public VipDetailsAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipDetailsAdapterHolder(LayoutInflater.from(context).inflate(R.layout.apprentice_earning_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VipDetailsAdapterHolder holder, final int position) {
        InviterLog base = getItem(position);
        // Both size arguments are 26 dp converted to pixels by OtherUtils.dpToPx before being
        // passed to formatWealth.
        SpannableString spannableString = WealthUtil.formatWealth(context, base.getType_text(), OtherUtils.dpToPx(26), OtherUtils.dpToPx(26));
        holder.tvAction.setText(spannableString);
        holder.tvTime.setText(base.getCreated_at_text());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class VipDetailsAdapterHolder extends RecyclerView.ViewHolder {
        public TextView tvAction, tvTime;
        public View viewLine;

        /**
         * Each holder looks up its views once, when its row layout is inflated.
         */
        public VipDetailsAdapterHolder(View itemView) {
            super(itemView);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvTime = itemView.findViewById(R.id.tv_time);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }
}
