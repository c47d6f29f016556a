/*
 * Binds a list of prize entries, showing each prize picture loaded by URL along with its count.
 * The adapter keeps the list it was built with rather than a copy, so the row count and content
 * follow whatever that list holds when RecyclerView asks.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class RoomSignInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PrizeBean> mDatas;
    private Context context;

    public RoomSignInAdapter(Context context, List<PrizeBean> list) {
        this.context = context;
        this.mDatas = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_room_sign_in, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The stored picture path is turned into a full URL by OtherUtils.getFileUrl before the
        // drawee view loads it.
        viewHolder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getPic()));
        // The number is prefixed with a literal x, so a count of 5 shows as "x5".
        viewHolder.mCoin.setText(String.format("x%s", mDatas.get(position).getNumber()));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mImage;
        private TextView mCoin;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_sign_in_image);
            mCoin = (TextView) itemView.findViewById(R.id.item_sign_in_tv);
        }
    }
}
