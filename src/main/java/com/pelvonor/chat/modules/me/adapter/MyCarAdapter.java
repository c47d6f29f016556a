/*
 * Lists car entries, showing each one's image, name, end time and a button that toggles whether it
 * is in use. Actions are handed back to the hosting screens. The use button calls
 * MyCarFragment.setDefaultSeat with the entry's id and "1" or "0". The preview button plays the
 * entry's animation only when the context is a CarActivity. addAll appends only entries not
 * already held, and getmData hands out the live list.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCarAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<MyCar.LimoBean> mData;
    private MyCarFragment mMyCarFragment;

    public MyCarAdapter(Context context,MyCarFragment myCarFragment) {
        // Created here and never reassigned, so the null checks below always find a list.
        this.mData = new ArrayList<>();
        this.context = context;
        this.mMyCarFragment = myCarFragment;
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Skips beans the list already contains, judged by their equals, then notifies one range
     * starting at the old end. For example, with 4 held and 3 given of which 1 is a duplicate, the
     * list grows to 6 and 2 inserts are reported at index 4. If every bean is a duplicate, the
     * size is unchanged and nothing is notified.
     */
    public void addAll(List<MyCar.LimoBean> data){
        int d = mData.size();
        for (MyCar.LimoBean data1 : data) {
            if (!mData.contains(data1)) {
                mData.add(data1);
            }
        }
        if (d != mData.size()) {
            notifyItemRangeInserted(d, Math.abs(mData.size() - d));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row is a MyCarViewHolder, which the cast in
        // onBindViewHolder relies on.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout attributes are not applied as RecyclerView
        // params.
        return new MyCarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_car, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyCarViewHolder viewHolder = (MyCarViewHolder) holder;
        final MyCar.LimoBean dataBean = mData.get(position);

        viewHolder.mDriveImage.setImageURI(OtherUtils.getFileUrl(dataBean.getImage()));
        viewHolder.mDriveName.setText(dataBean.getName());
        // The price view is filled with the bean's end_at value.
        viewHolder.mDrivePrice.setText(dataBean.getEnd_at());
        // is_default "1" labels the button with the cancel-use text, and any other value labels it
        // with use. equals is called on the getter's result, so a null is_default throws here.
        if (dataBean.getIs_default().equals("1")) {
            viewHolder.mDriveUse.setText(context.getResources().getString(R.string.remove_from_blacklist));//取消使用
        } else {
            viewHolder.mDriveUse.setText(context.getResources().getString(R.string.use));
        }
        viewHolder.mDriveUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the bean captured at bind time and asks the fragment to set the opposite
                // state. The adapter itself changes no data, so the label only updates when new
                // data is bound.
                if (mMyCarFragment != null && !dataBean.getIs_default().equals("1")){
                    mMyCarFragment.setDefaultSeat(dataBean.getId(),"1");
                } else if (mMyCarFragment != null ){
                    mMyCarFragment.setDefaultSeat(dataBean.getId(),"0");
                }
            }
        });
        viewHolder.mDrivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a CarActivity host plays the preview. For any other context the tap does
                // nothing.
                if (context != null && context instanceof CarActivity) {
                    ((CarActivity) context).setAnimation(dataBean.toRoomDriveCar());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class MyCarViewHolder extends RecyclerView.ViewHolder{

        private View leftLine;
        private View rightLine;
        private SimpleDraweeView mDriveImage;
        private TextView mDriveName;
        private TextView mDrivePrice;
        private TextView mDriveUse;
        private TextView mDrivePreview;

        public MyCarViewHolder(View itemView) {
            super(itemView);
            leftLine = itemView.findViewById(R.id.leftLine);
            rightLine = itemView.findViewById(R.id.rightLine);
            mDriveImage = (SimpleDraweeView) itemView.findViewById(R.id.seat_drive_image);
            mDriveName = (TextView) itemView.findViewById(R.id.seat_drive_name);
            mDrivePrice = (TextView) itemView.findViewById(R.id.seat_drive_price);
            mDriveUse = (TextView) itemView.findViewById(R.id.seat_drive_use);
            mDrivePreview = (TextView) itemView.findViewById(R.id.seat_drive_preview);
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it skip the
     * notify calls and must be followed by one.
     */
    public List<MyCar.LimoBean> getmData() {
        return mData;
    }
}
