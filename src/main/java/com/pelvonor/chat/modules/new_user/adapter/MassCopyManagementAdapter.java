/*
 * Shows mass-copy text items. Those with status "0" get a coloured pending suffix, grey text and
 * the check icon, and the others get black text and the pass icon. A long press offers deletion
 * through a bottom sheet. refresh copies the given items into the adapter's own list. A delete
 * choice only hands the item's id to OnDeleteItemListener and leaves removing it and refreshing to
 * the caller.
 */
package com.pelvonor.chat.modules.new_user.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.new_user.model.MassCopyModel;
import com.pelvonor.chat.modules.widgets.BSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class MassCopyManagementAdapter extends RecyclerView.Adapter<MassCopyManagementAdapter.ViewHolder> {
    private List<MassCopyModel.MassCopyItem> mData = new ArrayList<>();
    private Context context;
    private OnDeleteItemListener listener;

    public MassCopyManagementAdapter(Context context) {
        this.context = context;
    }

    public void refresh(List<MassCopyModel.MassCopyItem> list) {
        mData.clear();
        // Copies the items, so later changes to the caller's list show only after the next
        // refresh.
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_mass_copy_management, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MassCopyModel.MassCopyItem item = mData.get(position);
        holder.mTvContent.setText(item.getContent());

        // TextUtils.equals accepts a null status, which compares unequal and takes the passed
        // branch.
        if (TextUtils.equals(item.getStatus(), "0")) {
            // Builds HTML from the text just set. E.g. content "Hi" becomes "Hi" followed by the
            // pending label in parentheses, coloured #FF5B6F.
            String text = String.format("%s <font color='#FF5B6F'>(%s)<font>", holder.mTvContent.getText(), context.getString(R.string.pending));
            holder.mTvContent.setText(Html.fromHtml(text));
            // Both branches set colour and icon, so a recycled holder doesn't keep the other
            // state's look.
            holder.mTvContent.setTextColor(ContextCompat.getColor(context, R.color.gala_desc_color));
            holder.mIvIcon.setImageResource(R.drawable.icon_check);
        } else {
            holder.mTvContent.setTextColor(ContextCompat.getColor(context, R.color.common_black));
            holder.mIvIcon.setImageResource(R.drawable.icon_pass);
        }
        holder.mIvIcon.setVisibility(View.VISIBLE);

        holder.itemView.setOnLongClickListener(view -> {
            BSheetDialog.Builder builder = BSheetDialog.Builder(context);
            // The sheet has a single entry with id 1, which the click handler below matches.
            builder.addItem(1, "Delete");
            builder.setOnItemClickListener(position1 -> {
                if (position1 == 1) {
                    if (listener != null) {
                        listener.OnDeleteItem(item.getId());
                    }
                }
            });
            builder.build().show();
            // Returns false, so the long press is reported as not consumed.
            return false;
        });
    }

    public void setOnDeleteItemListener(OnDeleteItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvContent;

        private ImageView mIvIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

    public interface OnDeleteItemListener {
        /**
         * Receives the item's id string; the adapter's own list stays unchanged.
         */
        void OnDeleteItem(String id);
    }
}
