/*
 * Shows mall item rows whose buttons depend on the isBag mode fixed at construction: bag mode
 * shows only the use button, and shop mode shows buy and send. getItemCount always returns five,
 * and each bind sets only button visibility, the day-label background and position tags. All three
 * buttons share one NoDoubleClickListener, which tells them apart by view id. Buy opens a
 * confirmation popup, send starts MallConversionActivity, and use has no case.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.me.MallConversionActivity;
import com.pelvonor.chat.utils.OtherUtils;

public class MallAdapter extends RecyclerView.Adapter<MallAdapter.MallHolder> {
    private boolean isBag = false;
    private LayoutInflater mInflater;
    private Context mContext;

    public MallAdapter(Context context, boolean isBag) {
        this.mContext = context;
        // Taken from the context once and reused for every row.
        this.mInflater = LayoutInflater.from(context);
        this.isBag = isBag;
    }

    @Override
    public MallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row keeps its XML layout
        // params while RecyclerView attaches it itself.
        return new MallHolder(mInflater.inflate(R.layout.adapter_mall, parent, false));
    }

    @Override
    public void onBindViewHolder(MallHolder holder, final int position) {
        if (isBag) {
            holder.mTvUseBtn.setVisibility(View.VISIBLE);
            // INVISIBLE keeps buy and send taking up their space in bag mode, while in shop mode
            // the use button is GONE and frees its space.
            holder.mTvBuyBtn.setVisibility(View.INVISIBLE);
            holder.mTvSendBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.mTvUseBtn.setVisibility(View.GONE);
            holder.mTvBuyBtn.setVisibility(View.VISIBLE);
            holder.mTvSendBtn.setVisibility(View.VISIBLE);
        }

        // Chooses the day label's background by layout direction, so right-to-left layouts get the
        // mirrored drawable.
        holder.mTvDay.setBackgroundResource(OtherUtils.isRTL() ? R.drawable.mall_item_day_right_bg : R.drawable.mall_item_day_left_bg);
        // Tags are set on every bind, so a recycled holder's buttons carry the new row's position
        // rather than the old one.
        holder.mTvUseBtn.setTag(position);
        holder.mTvUseBtn.setOnClickListener(mNoDoubleClickListener);
        holder.mTvBuyBtn.setTag(position);
        holder.mTvBuyBtn.setOnClickListener(mNoDoubleClickListener);
        holder.mTvSendBtn.setTag(position);
        holder.mTvSendBtn.setOnClickListener(mNoDoubleClickListener);

    }

    @Override
    public int getItemCount() {
        return 5;
    }

    public class MallHolder extends RecyclerView.ViewHolder {
        public TextView mTvUseBtn;
        public TextView mTvBuyBtn;
        public TextView mTvSendBtn;
        public TextView mTvDay;


        public MallHolder(View itemView) {
            super(itemView);
            mTvUseBtn = (TextView) itemView.findViewById(R.id.tv_use_btn);
            mTvBuyBtn = (TextView) itemView.findViewById(R.id.tv_buy_btn);
            mTvSendBtn = (TextView) itemView.findViewById(R.id.tv_send_btn);
            mTvDay = (TextView) itemView.findViewById(R.id.tv_day);
        }
    }

    /**
     * Created once per adapter and shared by every row's three buttons, so the switch on view id
     * alone decides what a click does. A click on the use button matches no case and does nothing
     * here.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(500) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_buy_btn:
                    // The popup comes from the shared instance returned by getInstance, is set up
                    // through chained setters with the layout, texts and yes handler, and is then
                    // shown on mContext.
                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                            .setNoText(mContext.getString(R.string.cancel))
                            .setYesText(mContext.getString(R.string.comfrim))
                            .setText(mContext.getString(R.string.mall_buy_hint))
                            .setYesClickListener((v1) -> {

                            })
                            .show(mContext);
                    break;
                case R.id.tv_send_btn:
                    // Starts the screen without any extras, so it gets nothing about which row was
                    // tapped.
                    mContext.startActivity(new Intent(mContext, MallConversionActivity.class));
                    break;
            }
        }
    };
}
