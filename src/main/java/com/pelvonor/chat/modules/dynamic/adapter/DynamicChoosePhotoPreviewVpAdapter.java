package com.pelvonor.chat.modules.dynamic.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.modules.me.PhotoViewFragment;
import com.pelvonor.chat.utils.LogUtil;

import java.util.List;

public class DynamicChoosePhotoPreviewVpAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, so changes to the caller's list show up on the next getCount or getItem
     * call.
     */
    private List<ImageItem> images;

    public DynamicChoosePhotoPreviewVpAdapter(@NonNull FragmentManager fm, List<ImageItem> images) {
        super(fm);
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call; FragmentStatePagerAdapter calls this only when it
        // needs a page that it does not already hold.
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle bundle = new Bundle();
        String path = "file://" + images.get(position).path;
        LogUtil.log("path --> " + path);
        bundle.putString("ImageUrl", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
