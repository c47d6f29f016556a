/*
 * Shows a single-choice list of report reasons, with each row's text taken from the item's details
 * and a check mark shown only on the row at selectIndex. Tapping a row moves the selection and
 * redraws the whole list so the old check disappears. Callers read the choice back through
 * getSelectIndex. The first row starts selected.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.me.model.ReportList;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportHolder>{

    public Context mContext;
    public LayoutInflater mLayoutInflater;
    /**
     * Position of the checked row; it starts at 0, so the first option is selected before any tap.
     */
    private int selectIndex = 0;
    private List<ReportList.ReportItem> mList = new ArrayList<>();

    public ReportAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

    }

    /**
     * setData never resets this, so after a shorter list arrives through it this can point past the
     * end.
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    public void setData(List<ReportList.ReportItem> list){
        // The given list replaces the current one directly, without copying.
        mList = list;
        notifyDataSetChanged();
    }


    @Override
    public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportHolder(mLayoutInflater.inflate(R.layout.adapter_report_item,parent,false));
    }


    @Override
    public void onBindViewHolder(ReportHolder holder, final int position) {

        holder.mTvContent.setText(mList.get(position).getDetails());
        holder.mIvCheck.setVisibility(selectIndex == position?View.VISIBLE:View.GONE);
        holder.mClReport.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // Tapping the row that is already checked does nothing. Otherwise the full redraw
                // is needed because the previously checked row must hide its check as well.
                if (selectIndex != position) {
                    selectIndex = position;
                    notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ReportHolder extends RecyclerView.ViewHolder{

        public TextView mTvContent;
        public ImageView mIvCheck;
        public View mClReport;

        public ReportHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mIvCheck = itemView.findViewById(R.id.iv_check);
            mClReport = itemView.findViewById(R.id.cl_report);
        }
    }

    public void refresh(List<ReportList.ReportItem> report_options) {
        mList = report_options;
        // Example: with selectIndex 5 and a new list of 3 options, the selection falls back to 0;
        // a null list leaves selectIndex unchanged.
        if (report_options != null && selectIndex >= report_options.size()) {
            selectIndex = 0;
        }
        notifyDataSetChanged();
    }
}
