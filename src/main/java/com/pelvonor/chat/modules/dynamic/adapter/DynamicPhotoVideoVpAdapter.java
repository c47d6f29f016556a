package com.pelvonor.chat.modules.dynamic.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The photo page (always first) and, when videos may be chosen, the video page of the picker.
 */
public class DynamicPhotoVideoVpAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public DynamicPhotoVideoVpAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
