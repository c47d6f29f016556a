/*
 * Backs an adapter view of price options held in a PayConfig and marks one option, by index, as
 * selected. Two modes share one row layout. RECHARGE_LIST shows rmb, then the coin amount prefixed
 * with "$". CONVERSION_LIST shows coins, then money followed by the beans string. The first
 * constructor takes the start index from the config or a saved preference, and the second takes it
 * from the caller.
 */
package com.pelvonor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.utils.OtherUtils;

public class PayPriceAdapter extends BaseAdapter {
    public final static int RECHARGE_LIST = 0;
    public final static int CONVERSION_LIST = 1;
    private PayConfig payConfig;
    private int selected;
    private Context context;
    private int mType;

    /**
     * mType stays 0, which is RECHARGE_LIST. The saved pre-select wins only when it is not -1 and
     * lies inside the list: with checked_id 2 and 6 items, a saved 4 gives 4, while a saved 7
     * keeps 2.
     */
    public PayPriceAdapter(Context context, PayConfig payConfig) {
        this.context = context;
        this.payConfig = payConfig;
        selected = payConfig.getChecked_id();
        int index = PreferenceManager.getInstance().getRechargePreSelect();
        if (index != -1 && index < payConfig.getList().size()) {
            selected = index;
        }
    }

    public PayPriceAdapter(Context context, PayConfig payConfig, int type, int defaultIndex) {
        mType = type;
        this.context = context;
        this.payConfig = payConfig;
        selected = defaultIndex;
    }

    @Override
    public int getCount() {
        if (payConfig != null && payConfig.getList() != null) {
            return payConfig.getList().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the price entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh(PayConfig payConfig, int position) {
        this.payConfig = payConfig;
        this.selected = position;
        // An index at or past the end falls back to the config's checked_id; with 3 items,
        // refresh(config, 5) selects checked_id.
        if (position >= payConfig.getList().size()) {
            selected = payConfig.getChecked_id();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_recharge_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_rmb = convertView.findViewById(R.id.tv_rmb);
            viewHolder.tv_coins = convertView.findViewById(R.id.tv_coins);
            viewHolder.linear_root = convertView.findViewById(R.id.btn_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any exception while filling the row is printed, and the row is returned still showing
        // its earlier values.
        try {
            viewHolder.linear_root.setSelected(position == selected);
            if (mType == CONVERSION_LIST) {
                viewHolder.tv_rmb.setText(OtherUtils.format3Num(payConfig.getList().get(position).getCoin()));
                viewHolder.tv_coins.setText(String.format("%s %s", OtherUtils.format3Num(payConfig.getList().get(position).getMoney()), context.getString(R.string.beans)));
            } else {
                viewHolder.tv_rmb.setText(OtherUtils.format3Num(payConfig.getList().get(position).getRmb()));
                viewHolder.tv_coins.setText("$" + OtherUtils.format3Num(payConfig.getList().get(position).getCoin()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Only stores the index; a redraw must be triggered elsewhere for the highlight to move.
     */
    public void setSelected(int pos) {
        selected = pos;
    }

    public int getSelected() {
        return selected;
    }

    class ViewHolder {
        TextView tv_rmb;
        TextView tv_coins;
        View linear_root;
    }
}
