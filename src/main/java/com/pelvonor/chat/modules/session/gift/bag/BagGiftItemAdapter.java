/*
 * Binds each gift of a gift pack into a row built from the layout resource passed to the
 * constructor, filling in its picture, name and count.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * The gifts inside a gift pack, listed in the pack's opening popup: picture, name and count.
 */
public class BagGiftItemAdapter extends ArrayAdapter<BagItemList.BagItem.Item.GiftBagItem> {
    /**
     * Kept so that getView can inflate rows itself.
     */
    private final int resource;

    public BagGiftItemAdapter(Context context, int resource, List<BagItemList.BagItem.Item.GiftBagItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused; the layout is inflated only when there is none.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        BagItemList.BagItem.Item.GiftBagItem item = getItem(position);
        // A null item returns the row unchanged. Otherwise the picture comes from the item's file
        // name through OtherUtils.getFileUrl, and a null number shows as x1.
        if (item != null) {
            ((SimpleDraweeView) view.findViewById(R.id.iv_bag_gift)).setImageURI(OtherUtils.getFileUrl(item.getFilename()));
            ((TextView) view.findViewById(R.id.tv_bag_gift_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.tv_bag_gift_number)).setText("x" + (item.getNumber() == null ? "1" : item.getNumber()));
        }
        return view;
    }
}
