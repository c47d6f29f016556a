/*
 * Lists preset broadcast messages, each row with a check icon, an optional recommend tag and the
 * message text. The selection is stored in the data as is_click "1" and mirrored in
 * mCurrentCheckedPosition. Binding records any flagged row. A tap rescans the flags, moves the
 * flag and rebinds only the two rows that changed. refresh clears mData and refills it in place,
 * and mData is the same list object the constructor received.
 */
package com.pelvonor.chat.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.interfaces.DialogBroadcastClickListener;
import com.pelvonor.chat.model.live.DefaultBroadcast;

import java.util.List;

/**
 * 直播房间在小喇叭的默认直播广播选项
 */
public class DefaultBroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Index of the row whose is_click is "1". It starts at 0 and changes on bind, tap or refresh.
     */
    private int mCurrentCheckedPosition;
    /**
     * The list passed to the constructor, used directly rather than copied.
     */
    private List<DefaultBroadcast> mData;
    private DialogBroadcastClickListener mListener;

    public DefaultBroadcastAdapter(Context context, List<DefaultBroadcast> list) {
        mInflater = LayoutInflater.from(context);
        mData = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.default_broadcast_item, parent, false);
        return new BroadcastItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This only ever sets the index. A row that is not flagged leaves it unchanged, so after
        // binding it holds the last flagged row that was bound.
        if ("1".equals(mData.get(position).getIs_click())) {
            mCurrentCheckedPosition = position;
        }

        BroadcastItemViewHolder realHolder = (BroadcastItemViewHolder) holder;
        realHolder.bindData(mData.get(position));

        // Each bind replaces the listener, so the captured position matches the row's current
        // bind.
        realHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToCheckedChange(position);
            }
        });
    }

    /**
     * 获取所有的直播间内的默认广播数据
     */
    public List<DefaultBroadcast> getData() {
        return mData;
    }

    /**
     * 获取当前已选中的直播间的默认广播
     */
    public DefaultBroadcast getCurrentSelected() {
        // The index is 0 when nothing is flagged, so an empty list throws
        // IndexOutOfBoundsException here.
        return mData.get(mCurrentCheckedPosition);
    }

    /**
     * 点击确认选择直播间的默认广播，更新对应item的选中状态
     *
     * @param position 点击选中的item
     */
    private void clickToCheckedChange(int position) {
        // The index is taken from the flags in the data, so it names the row whose flag is cleared
        // below. Example: four rows with row 1 flagged and a tap on row 3 set row 3 to "1" and row
        // 1 to "0", rebind rows 3 and 1, and leave the index at 3.
        mCurrentCheckedPosition = findCheckedPosition();
        // 若点击的就是已选中的，则是没有效果的
        if (position == mCurrentCheckedPosition) {
            return;
        }

        //修改点击的item设为选中，之前默认选中的置为不选中
        mData.get(position).setIs_click("1");
        mData.get(mCurrentCheckedPosition).setIs_click("0");

        //更新已选中和当前选中状态的item
        notifyItemChanged(position);
        notifyItemChanged(mCurrentCheckedPosition);

        //把点击选中的item角标记录下来
        mCurrentCheckedPosition = position;
    }

    private int findCheckedPosition() {
        for (int i = 0; i < mData.size(); i++) {
            if ("1".equals(mData.get(i).getIs_click())) {
                return i;
            }
        }
        // With no flagged row the first row counts as checked. A tap on it then does nothing, and
        // a tap elsewhere still writes "0" to row 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setBroadcastClickListener(DialogBroadcastClickListener listener) {
        mListener = listener;
    }

    /**
     * null leaves the list untouched. mCurrentCheckedPosition is set to the row flagged "1" in the
     * new data, or 0 if none is flagged.
     */
    public void refresh(List<DefaultBroadcast> data) {
        if (data == null)
            return;

        mData.clear();
        mData.addAll(data);
        mCurrentCheckedPosition = findCheckedPosition();

        notifyDataSetChanged();
    }

    static class BroadcastItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        TextView tvRecommend;
        ImageView ivCheckedStatus;

        public BroadcastItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCheckedStatus = itemView.findViewById(R.id.iv_check_status);
            tvRecommend = itemView.findViewById(R.id.tv_recommend);
            tvContent = itemView.findViewById(R.id.tv_content);
        }

        /**
         * Any is_click or is_recommend value other than exactly "1", null included, counts as off.
         */
        public void bindData(DefaultBroadcast defaultBroadcast) {
            boolean isChecked = "1".equals(defaultBroadcast.getIs_click());
            ivCheckedStatus.setImageResource(isChecked
                    ? R.drawable.ic_item_status_checked : R.drawable.ic_item_status_normal);

            boolean isRecommended = "1".equals(defaultBroadcast.getIs_recommend());
            tvRecommend.setVisibility(isRecommended ? View.VISIBLE : View.GONE);

            tvContent.setText(defaultBroadcast.getContent());
        }
    }
}
