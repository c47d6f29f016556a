/*
 * Pager adapter that shows a list of Avatar images, one recycled CENTER_CROP ImageView per page,
 * loaded through OtherUtils.displayImage. With infinite looping on, the page count becomes
 * Integer.MAX_VALUE and each page index wraps around the list.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.pelvonor.chat.model.Avatar;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * Image pager adapter
 */
public class AdvertImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<Avatar> imageIdList;

    private int size;
    private boolean isInfiniteLoop;

    public AdvertImagePagerAdapter(Context context, List<Avatar> imageIdList) {
        this.context = context;
        this.imageIdList = imageIdList;
        // The size is captured once here. Items added to or removed from the list later are not
        // reflected in the wrap-around in getPosition.
        this.size = imageIdList.size();
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // With looping off, positions never reach the list size, so getPosition returns them
        // unchanged.
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // Example: with 3 images, page 7 maps to 7 % 3 = 1, the second image. An empty list makes
        // this a division by zero, so looping needs at least one image.
        return position % size;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The ImageView is both the page view and the holder's only field, and its tag points
            // back to the holder for reuse.
            view = holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OtherUtils.displayImage(context, imageIdList.get(getPosition(position)).getFilename(), holder.imageView);

        return view;
    }

    private static class ViewHolder {

        ImageView imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public AdvertImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        // Returning this lets the call be chained onto the constructor.
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }


}
