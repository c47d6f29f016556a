/*
 * Backs the withdrawal-way dialog as a single-choice list of three rows. selectIndex holds the
 * chosen row. Each bind checks the box only at that position and tags both the row and its
 * checkbox with the position. A click on either reads the tag back, stores it, and rebinds every
 * row so that only one box stays checked.
 */
package com.pelvonor.chat.modules.withdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;

public class WithdrawalWayAdapter extends RecyclerView.Adapter<WithdrawalWayAdapter.WithdrawalWayViewHolder> implements View.OnClickListener{
    private Context context;
    /**
     * Starts at 0, so the first row is checked before any click.
     */
    private int selectIndex = 0;

    public WithdrawalWayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public WithdrawalWayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WithdrawalWayViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_withdrawal_way, parent, false));
    }

    @Override
    public void onBindViewHolder(WithdrawalWayViewHolder holder, int position) {
        holder.mCheckBox.setChecked(selectIndex == position);
        holder.itemView.setOnClickListener(this);
        // The tag holds the position as an Integer, and onClick reads it back through toString.
        // Example: clicking row 2 makes selectIndex 2, and after the rebind only row 2 is checked.
        holder.itemView.setTag(position);
        // The checkbox gets the same listener because it would otherwise take the click itself.
        // Tapping the box that is already checked toggles it off, and the rebind then sets it
        // checked again.
        holder.mCheckBox.setOnClickListener(this);
        holder.mCheckBox.setTag(position);
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public void onClick(View view) {
        selectIndex = Integer.parseInt(view.getTag().toString());
        // A full refresh is used because two rows change: the newly chosen one and the one chosen
        // before.
        notifyDataSetChanged();
    }

    public class WithdrawalWayViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvName;
        public CheckBox mCheckBox;
        /**
         * Holds the same view as the inherited itemView field, which it hides inside this class.
         */
        public View itemView;

        public WithdrawalWayViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mTvName = itemView.findViewById(R.id.tv_name);
            mCheckBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
