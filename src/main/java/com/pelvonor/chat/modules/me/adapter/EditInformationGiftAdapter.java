/*
 * Feeds gifts to an AdapterView through BaseAdapter; each row shows an image, a name and a price.
 * getView reuses convertView together with the ViewHolder stored as its tag, so view lookups
 * happen only once per inflated row. updateGiftListData swaps the list without calling
 * notifyDataSetChanged, so the caller must call it for the change to show.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.GiftSendList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class EditInformationGiftAdapter extends BaseAdapter {

    private Context mContext;
    private List<GiftSendList.GiftItem> giftList;

    public EditInformationGiftAdapter(Context context, List<GiftSendList.GiftItem> giftItems) {
        mContext = context;
        giftList = giftItems;
    }

    @Override
    public int getCount() {
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the gift at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated with no parent, and its ViewHolder is stored as the tag. Recycled
        // rows then skip findViewById and read the holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_edit_information_gift, null);
            viewHolder = new ViewHolder();
            viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.edit_information_gift_picture);
            viewHolder.giftName = (TextView) convertView.findViewById(R.id.edit_information_gift_name);
            viewHolder.giftPrice = (TextView) convertView.findViewById(R.id.edit_information_gift_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // OtherUtils.displayImage loads the gift's filename into the image view, with
        // R.drawable.liwuquesheng as its drawable argument.
        OtherUtils.displayImage(mContext, giftList.get(position).getFilename(), viewHolder.giftImage, R.drawable.liwuquesheng);
        viewHolder.giftName.setText(giftList.get(position).getName());
        // Concatenating with "" makes the price a String, so setText never takes a numeric price
        // for a resource id.
        viewHolder.giftPrice.setText(giftList.get(position).getPrice() + "");
        return convertView;
    }

    class ViewHolder {
        ImageView giftImage;
        TextView giftName;
        TextView giftPrice;
    }

    public void updateGiftListData(List<GiftSendList.GiftItem> giftItems) {
        // Replaces the reference only; no notification is sent.
        giftList = giftItems;
    }
}
