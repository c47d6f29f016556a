/*
 * Shows a table whose rows are each a list of at least three strings. Row 0 is drawn with a header
 * layout as plain text. Every other row parses its second and third cells as HTML and greys out
 * the second cell when its raw text is exactly "无". refresh adds rows to, or replaces, the list
 * given to the constructor.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;

import java.util.List;

public class VipInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<List<String>> mData;
    private LayoutInflater mInflater;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    public VipInfoAdapter(Context context, List<List<String>> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            return new InfoHeaderViewHolder(mInflater.inflate(R.layout.vipinfo_header, parent, false));
        } else {
            return new InfoViewHolder(mInflater.inflate(R.layout.vipinfo_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InfoHeaderViewHolder) {
            setupheader((InfoHeaderViewHolder) holder, position);
        } else if (holder instanceof InfoViewHolder) {
            setupInfo((InfoViewHolder) holder, position);
        }

    }

    private void setupInfo(InfoViewHolder holder, int position) {
        // Every row needs at least three entries, or get throws.
        List<String> item = mData.get(position);
        holder.tv1.setText(item.get(0));
        holder.tv3.setText(Html.fromHtml(item.get(2)));
        int resid = R.color.common_black;
        // Compares the raw string before HTML parsing, so marked-up text such as "<b>无</b>" stays
        // black.
        if ("无".equals(item.get(1))) {
            resid = R.color.common_light_gray;
        }
        // The colour is set on every bind so a recycled holder does not keep grey from an earlier
        // row.
        holder.tv2.setTextColor(ContextCompat.getColor(holder.tv2.getContext(), resid));
        holder.tv2.setText(Html.fromHtml(item.get(1)));
    }

    private void setupheader(InfoHeaderViewHolder holder, int position) {
        List<String> item = mData.get(position);
        // Header cells are set as plain text, so HTML tags in them are not parsed.
        holder.tv1.setText(item.get(0));
        holder.tv2.setText(item.get(1));
        holder.tv3.setText(item.get(2));
    }

    @Override
    public int getItemViewType(int position) {
        // The header depends only on position: refresh(false, ...) appends rows behind the
        // existing header, while refresh(true, ...) makes the first new row the header.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public void refresh(boolean clear, List<List<String>> data) {
        // Changes the list passed to the constructor in place, so the caller's list changes too.
        if (clear)
            mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }


    static class InfoViewHolder extends RecyclerView.ViewHolder {

        TextView tv1;
        TextView tv2;
        TextView tv3;

        public InfoViewHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv_vip_1);
            tv2 = (TextView) itemView.findViewById(R.id.tv_vip_2);
            tv3 = (TextView) itemView.findViewById(R.id.tv_vip_3);
        }
    }

    static class InfoHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tv1;
        TextView tv2;
        TextView tv3;

        public InfoHeaderViewHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv_vip_1);
            tv2 = (TextView) itemView.findViewById(R.id.tv_vip_2);
            tv3 = (TextView) itemView.findViewById(R.id.tv_vip_3);
        }
    }
}
