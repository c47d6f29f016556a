/*
 * Shows one page of up to eight gifts from a gift list in a grid, starting at a given index, and
 * highlights the gift the SettingPerformanceDialog reports as selected. getItemCount and
 * onBindViewHolder apply the same offset: row position plus mStartIndex picks the gift. The page
 * cap and the highlight apply only when a dialog is supplied. Without one, every gift from the
 * start index on is shown and the selection styling is left as inflated.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.room.widgets.SettingPerformanceDialog;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingPerformanceAdapter extends RecyclerView.Adapter<SettingPerformanceAdapter.ViewHolder> {
    private Context mContext;
    private SettingPerformanceDialog mPerformance;
    private List<GiftList.GiftItem> mDatas = new ArrayList<>();
    /**
     * Index in mDatas of this page's first gift; each page's adapter is built with its own offset
     * into the same data.
     */
    private int mStartIndex;
    public static final int GIFT_PER_PAGE = 8;//一页8个礼物
    /**
     * Adds data into the adapter's own list rather than keeping the caller's list.
     */
    public SettingPerformanceAdapter(SettingPerformanceDialog performance, Context context, List<GiftList.GiftItem> data, int startIndex) {
        mContext = context;
        mPerformance = performance;
        this.mStartIndex = startIndex;
        mDatas.addAll(data);
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public SettingPerformanceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SettingPerformanceAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_performance, viewGroup, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;
        /**
         * Side of a square cell: a quarter of the screen width after taking away 24dp. Example:
         * 1080px wide at 3x density gives (1080 - 72) / 4 = 252px.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_imge);
            mName = itemView.findViewById(R.id.item_name);
            mPrice = itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);
            // This cast needs the RecyclerView to use a GridLayoutManager. Under another layout
            // manager the params are a different class and the cast throws ClassCastException.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SettingPerformanceAdapter.ViewHolder holder, int postion) {
        int size = mDatas.size();
        // Turns a page position into a list index. On a page starting at 8, position 2 binds gift
        // 10.
        int i = postion + mStartIndex;
        if(i < size){
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(i).getFilename()));
            holder.mName.setText(mDatas.get(i).getName());
            holder.mPrice.setText(OtherUtils.format3Num(String.valueOf(mDatas.get(i).getPrice())));
            if(mPerformance!=null){
                // The second test limits the highlight to a selection that falls within this
                // page's eight slots.
                if (mPerformance.getDefaultSelected() == i&&mPerformance.getDefaultSelected()-mStartIndex<GIFT_PER_PAGE) {
                    holder.mSelected.setVisibility(View.VISIBLE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.pink_1));
                } else {
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.black30));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example with a dialog: 20 gifts starting at 16 give 4 rows; starting at 8 gives min(12,
        // 8) = 8 rows.
        int size = mDatas.size() - mStartIndex;
        if(mPerformance!=null){
            return Math.min(size,GIFT_PER_PAGE);
        }
        return size;
    }
}
