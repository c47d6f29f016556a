/*
 * Lists coin log entries in a RecyclerView, each as a date and a signed amount. Rows are appended
 * through addAll and removed through clear. The constructor loads a typeface from assets once, and
 * every ViewHolder applies it to its amount view.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Coin_log_list;

import java.util.ArrayList;
import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts as an empty list owned by the adapter, so addAll and clear never see null here.
     */
    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    private int type = 1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DayAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        // The typeface must be loaded before any holder is built, because the ViewHolder
        // constructor reads this field.
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
    }

    /**
     * Appends the entries and announces only the inserted range: 10 existing rows plus 4 new ones
     * give notifyItemRangeInserted(10, 4). An empty list makes addAll return false, so nothing is
     * announced.
     */
    public void addAll(List<Coin_log_list.CoinLogBean> list) {
        int size = this.mDatas.size();

        if (this.mDatas.addAll(list)) {
            notifyItemRangeInserted(size, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    private View mInflate;
    private android.graphics.Typeface typeface;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item layout's root layout parameters are not resolved
        // against the RecyclerView. mInflate keeps only the most recently created row.
        mInflate = View.inflate(context, R.layout.item_integral, null);
        ViewHolder viewHolder = new ViewHolder(mInflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.time.setText(mDatas.get(position).getDate());
        // Positive amounts get an explicit plus sign, so 50 shows as "+50". Zero and negative
        // amounts use their plain string form, such as "0" or "-20".
        if (mDatas.get(position).getMoney() > 0) {
            holder.count.setText("+" + mDatas.get(position).getMoney());
        } else {
            holder.count.setText(mDatas.get(position).getMoney() + "");
        }
        // Only the last row shows bottomLine. Both branches set visibility because holders are
        // recycled between positions.
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it changes whenever rows shift.
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView count;
        View bottomLine;

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time_count_tv);
            count = (TextView) itemView.findViewById(R.id.integral_tv);
            // ViewHolder is an inner class, so it can read the adapter's typeface field. That
            // field is already set by the time onCreateViewHolder runs.
            count.setTypeface(typeface);
            bottomLine = itemView.findViewById(R.id.bottomLine);
        }
    }
}
