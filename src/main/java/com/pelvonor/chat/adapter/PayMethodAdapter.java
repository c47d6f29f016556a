/*
 * Shows pay methods in a RecyclerView, each row with an icon, a label and a check mark, and keeps
 * one selected index inside the adapter. refresh replaces the whole list. onBindViewHolder maps
 * each method's client string to drawable and string resources and draws the check on the row
 * equal to mSelectedPos. Tapping a row moves that index and redraws every row.
 */
package com.pelvonor.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.PayMethod;

import java.util.ArrayList;
import java.util.List;

public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.PayMethodViewHolder> {

    private List<PayMethod> mData = new ArrayList<>();
    /**
     * Index of the selected row. It starts at the first row and refresh does not reset it, so
     * after a shorter list arrives no row may match it and none shows as checked.
     */
    private int mSelectedPos = 0;

    public void refresh(List<PayMethod> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PayMethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PayMethodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pay_method, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PayMethodViewHolder holder, int position) {
        final PayMethod payMethod = mData.get(position);
        // 0 stands for "no resource". A client other than "wx" or "alipay" (compared ignoring
        // case) leaves both at 0, so the icon and text setters below are skipped for that row.
        int icon = 0;
        int text = 0;

        if ("wx".equalsIgnoreCase(payMethod.getClient())) {
            icon = R.drawable.ic_paym_wechat;
            text = R.string.wechat;
        } else if ("alipay".equalsIgnoreCase(payMethod.getClient())) {
            icon = R.drawable.ic_paym_alipay;
            text = R.string.alipay;
        }


        holder.ivCheck.setImageResource(mSelectedPos == position ? R.drawable.ic_common_checked : R.drawable.ic_common_check);

        if (icon != 0)
            holder.ivIcon.setImageResource(icon);
        if (text != 0)
            holder.tvPayMethod.setText(text);

        // The listener captures the position of this bind. The full redraw rebinds every row, so
        // the old check is cleared and the new one is drawn.
        holder.itemView.setOnClickListener(v -> {
            mSelectedPos = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class PayMethodViewHolder extends RecyclerView.ViewHolder {
        public PayMethodViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_pay_icon);
            tvPayMethod = itemView.findViewById(R.id.tv_pay_method);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }

        private ImageView ivIcon;
        private TextView tvPayMethod;
        private ImageView ivCheck;
    }
}
