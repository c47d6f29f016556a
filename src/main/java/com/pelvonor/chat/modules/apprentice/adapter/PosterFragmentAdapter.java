package com.pelvonor.chat.modules.apprentice.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per invitation poster. The pages are kept, so getItem returns the poster that is on
 * screen when its bitmap is saved or its selection changes.
 */
public class PosterFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public PosterFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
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
