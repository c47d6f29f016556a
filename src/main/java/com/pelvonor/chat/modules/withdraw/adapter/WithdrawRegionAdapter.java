/*
 * Supplies the region list on the withdraw screen. The list always has three rows, each inflated
 * from adapter_region_item. Each row's holder looks up its name text and ButtonView once.
 */
package com.pelvonor.chat.modules.withdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.ButtonView;

public class WithdrawRegionAdapter extends RecyclerView.Adapter<WithdrawRegionAdapter.WithdrawRegionHolder> {
    private Context context;

    public WithdrawRegionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public WithdrawRegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // without adding it, because RecyclerView attaches rows itself.
        return new WithdrawRegionHolder(LayoutInflater.from(context).inflate(R.layout.adapter_region_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WithdrawRegionHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 3 and does not depend on any data.
        return 3;
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter.
     */
    public class WithdrawRegionHolder extends RecyclerView.ViewHolder {
        public TextView mTvName;
        public ButtonView mButtonView;

        public WithdrawRegionHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mButtonView = itemView.findViewById(R.id.button_view);
        }
    }
}
