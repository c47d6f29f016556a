/*
 * PagerAdapter that builds one full-size, centre-cropped ImageView for a photo name when the pager
 * asks for that page, and removes the view when the page is dropped. The ImageView itself serves
 * as the page's key object.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * The photos of one feedback entry, one page per file-server filename.
 */
public class ContactUsDetailItemVpAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mPhotos;

    public ContactUsDetailItemVpAdapter(Context context, List<String> photos) {
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        // A null photo list throws NullPointerException here; an empty list gives a pager with no
        // pages.
        return mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView as its key, so an identity comparison is enough to
        // match a page to its view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        OtherUtils.displayImage(mContext, mPhotos.get(position), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // No pages are cached here, so a page that scrolls back into range is rebuilt, and its
        // image is loaded again by instantiateItem.
        container.removeView((View) object);
    }
}
