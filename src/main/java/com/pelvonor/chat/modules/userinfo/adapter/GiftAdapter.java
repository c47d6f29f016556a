/*
 * Lists the gifts shown on a user's home page in a RecyclerView, with one row per GiftEnty showing
 * its picture, name and count. onCreateViewHolder inflates each row into a ViewHolder that caches
 * the child views, and onBindViewHolder fills them from the list. The list is held by reference,
 * so the caller's list is the adapter's data.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * 用戶首頁顯示的禮物列表
 */
@SuppressWarnings("ALL")
public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private UserHomePageAdapter.OnItemClickListener mListener;

    public void setOnGiftClickListener(UserHomePageAdapter.OnItemClickListener listener){
        this.mListener = listener;
    }

    private List<GiftEnty> mData;
    private LayoutInflater mInflater;

    /**
     * Keeps the given list itself rather than a copy, so changes the caller makes to it appear
     * once the adapter is notified. The list must not be null, because getItemCount reads its
     * size.
     */
    public GiftAdapter(Context mContext, List<GiftEnty> data) {
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.gitf_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // The cast holds because onCreateViewHolder builds only this ViewHolder type and no view
        // types are declared.
        ViewHolder holder = (ViewHolder)holder1;
        GiftEnty enty = mData.get(position);

        // The stored gift picture value goes through OtherUtils.getFileUrl to form the URL that
        // the Fresco view loads.
        String giftPicUrl = OtherUtils.getFileUrl(enty.getGift_pic());
        holder.sdv.setImageURI(giftPicUrl);

        holder.tvGiftName.setText(enty.getGift_name());

        // The count is shown with an x prefix, so a num of 3 shows as x3.
        holder.tvNumber.setText("x" + enty.getNum());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){

                }
            }
        });

        // The divider is hidden only under the last row. With 5 gifts, position 4 hides it and
        // positions 0 to 3 show it.
        holder.viewLine.setVisibility(position == mData.size()-1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's child views once by id, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView sdv;
        TextView tvGiftName;
        TextView tvNumber;
        View viewLine;

        public ViewHolder(View itemView) {
            super(itemView);
            sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
            tvGiftName = (TextView) itemView.findViewById(R.id.tv_gift_name);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }

}
