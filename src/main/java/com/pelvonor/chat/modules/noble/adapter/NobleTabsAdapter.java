/*
 * Supplies a view pager with one fragment per noble tab and uses each tab's noble name as its page
 * title. The page count comes from the tab list, while pages come from a separate fragment list.
 * Callers must therefore set both lists, with the fragment list at least as long as the tab list.
 */
package com.pelvonor.chat.modules.noble.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.model.Noble;

import java.util.List;

public class NobleTabsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public void setFragments(List<Fragment> fragments){
        mFragments=fragments;
    }
    public List<Fragment> getmFragments() {
        return mFragments;
    }

    private List<Noble.NobleTabsBean> mNobleTabsBeans;

    public NobleTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mNobleTabsBeans == null ? 0 : mNobleTabsBeans.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments == null ? null : mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without tabs the title falls back to a numbered label; for example, position 0 gives
        // "标题1".
        return mNobleTabsBeans == null ? "标题" + (position + 1) : mNobleTabsBeans.get(position).getNoble_name();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public List<Noble.NobleTabsBean> getNobleTabsBeans() {
        return mNobleTabsBeans;
    }

    public void setNobleTabsBeans(List<Noble.NobleTabsBean> nobleTabsBeans) {
        mNobleTabsBeans = nobleTabsBeans;
    }
}
