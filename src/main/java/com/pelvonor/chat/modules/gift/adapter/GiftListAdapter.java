/*
 * Shows a list of gifts, one row per item with an image, a name and a price, and lets the caller
 * narrow the rows by price band. setData installs the list and keeps a separate full copy;
 * resetData rebuilds the shown rows from that copy and notifies the view; getView fills each row
 * through a holder cached in the row's tag. setData itself calls no notify method, so the caller
 * decides when the view redraws.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {
    private Activity activity;
    private List<GiftList.GiftItem> data = new ArrayList<>();
    /**
     * Full set from the last setData; resetData clears data and refills it from here, so this copy
     * is what lets the bands be switched back and forth.
     */
    private List<GiftList.GiftItem> oldGiftItemList = new ArrayList<>();

    public GiftListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(GiftList giftList) {
        data = new ArrayList<>();
        if (giftList != null) {
            this.data = giftList.getGift_list();
            oldGiftItemList.clear();
            oldGiftItemList.addAll(giftList.getGift_list());
        }
    }

    /**
     * Flag 0 restores every gift; 1 keeps prices below 10000, 2 keeps 10000 through 100000
     * inclusive, 3 keeps prices above 100000, and any other value leaves the list empty. For
     * example a price of 100000 lands in band 2 and 100001 in band 3.
     */
    public void resetData(int newFlag) {
        data.clear();
        if (newFlag == 0) {
            data.addAll(oldGiftItemList);
            notifyDataSetChanged();
            return;
        }

        List<GiftList.GiftItem> newGiftItemList = new ArrayList<>();
        for (GiftList.GiftItem giftItem : oldGiftItemList) {
            if (newFlag == 1 && giftItem.getPrice() < 10000) {
                newGiftItemList.add(giftItem);
            } else if (newFlag == 2 && giftItem.getPrice() >= 10000 && giftItem.getPrice() <= 100000) {
                newGiftItemList.add(giftItem);
            } else if (newFlag == 3 && giftItem.getPrice() > 100000) {
                newGiftItemList.add(giftItem);
            }
        }
        data.addAll(newGiftItemList);
        newGiftItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data != null && data.size() > 0) {
            return data.size();
        }
        return 0;
    }

    @Override
    public GiftList.GiftItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gift_list_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OtherUtils.displayImage(activity, getItem(position).getFilename(), viewHolder.img);
        viewHolder.name.setText(getItem(position).getName());
        viewHolder.price.setText(getItem(position).getPrice() + "金币");
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;

        public ViewHolder(View convertView) {
            img = convertView.findViewById(R.id.giftImg);
            name = convertView.findViewById(R.id.giftName);
            price = convertView.findViewById(R.id.giftPrice);
            // Storing the holder in the tag is what lets getView's reuse branch fetch it back from
            // convertView.
            convertView.setTag(this);
        }
    }
}
