/*
 * Feeds a list or grid of a user's videos, showing each video's cover image in a SimpleDraweeView
 * and its duration as text. setData swaps in a new list and refreshes the view. Row views are
 * recycled through a holder kept as the view's tag.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class HomepageProfileVideoAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<Video> data = new ArrayList<>();

    public HomepageProfileVideoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up on the next
     * refresh.
     */
    public void setData(ArrayList<Video> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list yields zero rows.
     */
    @Override
    public int getCount() {
        if (data != null && data.size() > 0)
            return data.size();
        return 0;
    }

    @Override
    public Video getItem(int position) {
        if (data.get(position) != null) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row view gets a holder that tags itself onto the view, which lets recycled views
        // recover it with getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.me_homepage_video_photo_list_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.img.setImageURI(OtherUtils.getFileUrl(OtherUtils.getFileUrl(getItem(position).getCover())));
        // The length is divided by 1000 before formatting, so 90000 becomes 90; a length of zero
        // or below shows "00:00".
        holder.length.setText(getItem(position).getLength() > 0 ? OtherUtils.getTimeStr2(getItem(position).getLength() / 1000) : "00:00");

        return convertView;
    }

    public class ViewHolder {
        SimpleDraweeView img;
        TextView length;

        public ViewHolder(View itemView) {
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            length = (TextView) itemView.findViewById(R.id.length);
            itemView.setTag(this);
        }
    }
}
