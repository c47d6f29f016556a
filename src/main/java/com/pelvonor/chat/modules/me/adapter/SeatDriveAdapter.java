/*
 * Lists RoomDriveCar entries, each row showing an image, name, coin price, day count and an active
 * badge, plus a buy-or-renew button and a preview button. New pages are merged in with addAll,
 * which skips entries already listed. The buy button opens a SeatDriveDialog for that entry.
 * Preview asks the hosting CarActivity to play that entry's animation and does nothing under any
 * other context.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.modules.me.widget.SeatDriveDialog;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 座驾列表适配器
 */

public class SeatDriveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<RoomDriveCar> mData = new ArrayList<>();
    /**
     * Loaded once from the app assets in the constructor and applied to the coins and days views
     * of every holder; SeatDriveViewHolder can read it because it is an inner, non-static class.
     */
    private Typeface typeface;

    public SeatDriveAdapter(Context context) {
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends only entries not already present, as decided by RoomDriveCar equality, so duplicates
     * inside the incoming page are dropped too. Only the appended range is notified; e.g. 3 listed
     * and 4 incoming with 1 duplicate notifies 3 insertions at position 3. Nothing is notified
     * when every incoming entry is a duplicate.
     */
    public void addAll(List<RoomDriveCar> drive) {
        int count = mData.size();
        for (RoomDriveCar dataBean : drive) {
            if (!mData.contains(dataBean)) {
                mData.add(dataBean);
            }
        }
        if (count != mData.size()) {
            notifyItemRangeInserted(count, Math.abs(mData.size() - count));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the default view type, as only one layout is used.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the size attributes on the layout's root are not applied.
        return new SeatDriveViewHolder(LayoutInflater.from(context).inflate(R.layout.item_index_seat_drive, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SeatDriveViewHolder holder = (SeatDriveViewHolder) viewHolder;
        final RoomDriveCar dataBean = mData.get(position);
        holder.mDriveImage.setImageURI(OtherUtils.getFileUrl(dataBean.getImage()));
        holder.mDriveName.setText(dataBean.getName());
        holder.mDriveCoins.setText(dataBean.getCoins());
        holder.mDriveDays.setText(dataBean.getDays());
        // The active badge shows only when active is exactly "1".
        holder.mDriveActive.setVisibility("1".equals(dataBean.getActive()) ? View.VISIBLE : View.GONE);
        // A positive rest value switches the button label from buy to renew.
        holder.mDriveBuy.setText(context.getResources().getString(dataBean.getRest() > 0 ? R.string.renew : R.string.seat_drive_buy));
        holder.mDriveBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SeatDriveDialog(context, dataBean).show();
            }
        });

        holder.mDrivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null && context instanceof CarActivity) {
                    ((CarActivity) context).setAnimation(dataBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    private class SeatDriveViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mDriveImage;
        private TextView mDriveName;
        private TextView mDriveCoins;
        private TextView mDriveDays;
        private TextView mDriveBuy;
        private TextView mDrivePreview;
        private TextView mDriveActive;

        public SeatDriveViewHolder(View itemView) {
            super(itemView);
            mDriveImage = (SimpleDraweeView) itemView.findViewById(R.id.seat_drive_image);
            mDriveName = (TextView) itemView.findViewById(R.id.seat_drive_name);
            mDriveCoins = (TextView) itemView.findViewById(R.id.seat_drive_coins);
            mDriveCoins.setTypeface(typeface);
            mDriveDays = (TextView) itemView.findViewById(R.id.seat_drive_days);
            mDriveDays.setTypeface(typeface);
            mDriveBuy = (TextView) itemView.findViewById(R.id.seat_drive_buy);
            mDrivePreview = (TextView) itemView.findViewById(R.id.seat_drive_preview);
            mDriveActive = (TextView) itemView.findViewById(R.id.seat_drive_active);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it are not reported to the
     * RecyclerView.
     */
    public List<RoomDriveCar> getmData() {
        return mData;
    }

}
