/*
 * Pager adapter over a fixed list of fragments: page i is mFragments.get(i) with the title
 * mTitles[i], and the page count comes from the fragment list alone.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Homepage pages (info, moments) with their tab titles, in the same order.
 */
public class HomePageVpAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    /**
     * Must hold at least as many entries as mFragments, or getPageTitle throws
     * ArrayIndexOutOfBoundsException for the later pages.
     */
    private final String[] mTitles;

    public HomePageVpAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        // Both arrays are stored as passed, not copied, so later changes the caller makes to them
        // change what the pager serves.
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
