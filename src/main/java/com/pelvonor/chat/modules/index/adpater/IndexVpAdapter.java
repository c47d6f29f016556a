/*
 * Builds one ViewPager page fragment per supported entry of a menu list, or pages a fragment list
 * passed in directly with titles. setupFragments maps each entry's type to a fragment class and
 * stores the entry in the fragment's arguments. getPageTitle reads the label from there when no
 * titles were given. refresh and clear rebuild or empty the pages. Because getItemPosition returns
 * POSITION_NONE, the pager drops and re-fetches every page on each notifyDataSetChanged.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.IndexDynamicFragment;
import com.pelvonor.chat.modules.index.IndexFavFragment2;
import com.pelvonor.chat.modules.index.IndexLiveListChildFragment3;
import com.pelvonor.chat.modules.index.IndexPartyFragment;
import com.pelvonor.chat.modules.index.VoiceChatFragment;

import java.util.ArrayList;
import java.util.List;

public class IndexVpAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;
    private List<MenuConfigModel.AppMenu> mIndexMenu;

    private List<String> mTitles;

    /**
     * Empties both lists in place; either may be a list the caller passed in, and that list is
     * emptied too.
     */
    public void clear() {
        this.mFragments.clear();
        this.mIndexMenu.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it change the
     * pages.
     */
    public List<Fragment> getFragments() {
        return mFragments;
    }

    public void refresh(List<MenuConfigModel.AppMenu> indexMenus) {
        // Empties the previous menu list in place before replacing it, unless the same list is
        // passed again. The constructor keeps the caller's list by reference, so that list is emptied too.
        if (this.mIndexMenu != indexMenus) {
            this.mIndexMenu.clear();
        }
        // Pages are rebuilt from scratch, so every page gets a new fragment instance even when its
        // menu entry is unchanged.
        this.mFragments.clear();
        this.mIndexMenu = indexMenus;
        setupFragments();
        notifyDataSetChanged();
    }

    private void setupFragments() {
        // Entries with an unlisted type get no fragment, so page positions can differ from menu
        // positions: types "live", "x", "fav" give two pages, with "fav" on page 1. A null type
        // throws NullPointerException in the string switch.
        for (int i = 0; i < mIndexMenu.size(); i++) {
            Fragment fragment = null;
            MenuConfigModel.AppMenu appMenu = mIndexMenu.get(i);
            switch (appMenu.getType()) {
                case "hot":
                    fragment = new IndexPartyFragment();
                    break;
                // These five types share the live-list fragment, and "hot", not "party", opens
                // IndexPartyFragment.
                case "live":
                case "near":
                case "province":
                case "new":
                case "party":
                    fragment = new IndexLiveListChildFragment3();
                    break;
                case "dynamic":
                    fragment = new IndexDynamicFragment();
                    break;
                case "fav":
                    fragment = new IndexFavFragment2();
                    break;
                case "voice":
                    fragment = new VoiceChatFragment();
                    break;
            }
            if (fragment != null) {
                if (appMenu != null) {
                    Bundle bundle = new Bundle();
                    // "tabs" carries the whole menu entry to the fragment and is what getPageTitle
                    // reads back. "init_in_first" is set only when pick is exactly "1", and
                    // TextUtils.equals accepts a null pick.
                    bundle.putSerializable("tabs", appMenu);
                    if (TextUtils.equals(appMenu.getPick(), "1")) {
                        bundle.putBoolean("init_in_first", true);
                    }
                    fragment.setArguments(bundle);
                }
                this.mFragments.add(fragment);
            }
        }
    }

    /**
     * Keeps the caller's menu list by reference and builds the pages immediately.
     */
    public IndexVpAdapter(FragmentManager fm,List<MenuConfigModel.AppMenu> indexMenu) {
        super(fm);
        this.mIndexMenu = indexMenu;
        this.mFragments = new ArrayList<>();

        setupFragments();
    }

    /**
     * Direct mode: the fragment and title lists are used as given, and no menu list is kept.
     */
    public IndexVpAdapter(FragmentManager fm, List<Fragment> list, List<String> mTitles) {
        super(fm);
        this.mFragments = list;
        this.mTitles = mTitles;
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
        // Without titles, each page's title comes from the menu entry passed to that page's
        // fragment.
        if (mTitles != null) {
            return mTitles.get(position);
        } else {
            MenuConfigModel.AppMenu appMenu = (MenuConfigModel.AppMenu) mFragments.get(position).getArguments().getSerializable("tabs");
            return appMenu.getLabel();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
