/*
 * Backs an album list: the adapter keeps its own copy of the albums and the index of the selected
 * one, and getView binds each row from them, reusing row views through a holder stored in the
 * view's tag. refreshData replaces both albums and selection in one go; setSelectIndex changes
 * only the mark and redraws only when the index differs.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.renredex.imagepicker.bean.ImageSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Album list of the photo picker: each row shows the album's first image, name and size, and the
 * selected album is marked.
 */
public class LocalImageSetAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageSet> mImageSets = new ArrayList<>();
    /**
     * Starts on the first album; an index outside the list marks no row.
     */
    private int mSelectIndex = 0;

    public LocalImageSetAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<ImageSet> imageSets, int selectIndex) {
        mImageSets.clear();
        // A null list leaves the adapter empty rather than failing.
        if (imageSets != null) {
            mImageSets.addAll(imageSets);
        }
        mSelectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public void setSelectIndex(int selectIndex) {
        // Same index means nothing changes, so no redraw is requested.
        if (mSelectIndex == selectIndex) {
            return;
        }
        mSelectIndex = selectIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageSets.size();
    }

    @Override
    public ImageSet getItem(int position) {
        return mImageSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder, so the child views are looked up only once
        // per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_image_set, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageSet imageSet = getItem(position);
        // An album with no image list counts as 0 and gets no cover.
        int size = imageSet.imageItems == null ? 0 : imageSet.imageItems.size();
        holder.tvName.setText(imageSet.name);
        holder.tvCount.setText(String.valueOf(size));
        if (size > 0) {
            OtherUtils.displayImage(mContext, imageSet.imageItems.get(0).path, holder.ivCover);
        } else {
            // Cleared so a reused row does not keep the cover of the album it showed before.
            holder.ivCover.setImageDrawable(null);
        }
        // INVISIBLE rather than GONE keeps every row's layout the same whether it is marked or
        // not.
        holder.viewSelected.setVisibility(position == mSelectIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        final ImageView ivCover;
        final TextView tvName;
        final TextView tvCount;
        final View viewSelected;

        ViewHolder(View itemView) {
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCount = itemView.findViewById(R.id.tv_count);
            viewSelected = itemView.findViewById(R.id.view_selected);
        }
    }
}
