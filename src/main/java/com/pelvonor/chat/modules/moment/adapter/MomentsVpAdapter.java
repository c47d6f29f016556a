package com.pelvonor.chat.modules.moment.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The material pages of the moments screen, kept alive so each loads only once.
 */
public class MomentsVpAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public MomentsVpAdapter(FragmentManager fm, List<Fragment> fragments) {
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
