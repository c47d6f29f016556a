/*
 * Pages a fragment list supplied from outside, with optional titles, through
 * FragmentStatePagerAdapter. The setters only keep the given lists, and until fragments are set
 * the pager reports zero pages.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class IndexFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;// 每个Fragment对应一个Title
    private List<String> mTitles;

    public IndexFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitles(List<String> titles){
        this.mTitles = titles;
    }
    public void setFragments(List<Fragment> fragments){
        this.mFragments = fragments;
    }

    public List<Fragment> getmFragments() {
        return mFragments;
    }

    @Override
    public int getCount() {
        if (mFragments == null) {
            return 0;
        }
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments == null) {
            return null;
        }
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles == null) {
            // Without titles, each page gets a fixed prefix plus its 1-based position, so position
            // 0 shows the prefix followed by "1".
            return "标题" + (position+1);
        }
        return mTitles.get(position);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means this adapter contributes no saved fragment state to the pager.
        return null;
    }

}
