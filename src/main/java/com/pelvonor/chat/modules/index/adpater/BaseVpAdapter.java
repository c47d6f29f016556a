/*
 * Supplies ViewPager pages in one of two modes. Given a menu list, setupFragments turns each menu
 * entry into a fragment according to its type. It stores the entry under "tabs" in that fragment's
 * arguments, where getPageTitle later reads the label. Given ready-made fragments and titles, it
 * shows them as they are and resumes only the visible page. getItemPosition always returns
 * POSITION_NONE, so each notifyDataSetChanged after refresh or clear makes the pager rebuild every
 * page.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.IndexDynamicFragment;
import com.pelvonor.chat.modules.index.IndexFavFragment2;
import com.pelvonor.chat.modules.index.IndexLiveListChildFragment3;
import com.pelvonor.chat.modules.index.IndexPartyFragment;
import com.pelvonor.chat.modules.index.VoiceChatFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseVpAdapter extends FragmentStatePagerAdapter {

    private List<MenuConfigModel.AppMenu> mIndexMenu;
    private List<Fragment> mFragments;
    private List<String> mTitles;


    /**
     * Like refresh, this relies on mIndexMenu, which only the menu-list constructor assigns.
     */
    public void clear() {
        mFragments.clear();
        mIndexMenu.clear();
        notifyDataSetChanged();
    }

    public List<Fragment> getFragments() {
        return mFragments;
    }

    public void refresh(List<MenuConfigModel.AppMenu> indexMenu) {
        // Clears the previous list only when a different list is passed, because clearing the same
        // instance would empty the new menu before it is read. The old list the caller handed in
        // earlier is emptied in place.
        if (mIndexMenu != indexMenu) {
            mIndexMenu.clear();
        }
        mFragments.clear();
        mIndexMenu = indexMenu;
        setupFragments();
        notifyDataSetChanged();

    }

    private void setupFragments() {
        // Entries whose type matches no case get no page, so page positions can differ from menu
        // positions. For example, the menus dynamic, other, voice give two pages, with voice at
        // position 1.
        for (int index = 0; index < mIndexMenu.size(); index++) {
            MenuConfigModel.AppMenu menu = mIndexMenu.get(index);
            Fragment fragment = null;
            switch (menu.getType()) {
                case "dynamic":
                    fragment = new IndexDynamicFragment();
                    break;
                case "fav":
                    fragment = new IndexFavFragment2();
                    break;
                case "live":
                case "near":
                case "province":
                case "new":
                case "party":
                    // Five menu types share this fragment class and differ only by the "tabs"
                    // entry in its arguments.
                    fragment = new IndexLiveListChildFragment3();


                    break;
                case "hot":
                    fragment = new IndexPartyFragment();
                    break;

                case "voice":
                    fragment = new VoiceChatFragment();
                    break;

            }
            if (fragment != null) {
                if (menu != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tabs", menu);
                    // A pick value of "1" adds the init_in_first flag to the page's arguments.
                    if (TextUtils.equals(menu.getPick(),"1")){
                        bundle.putBoolean("init_in_first",true);
                    }


                    fragment.setArguments(bundle);
                }
                mFragments.add(fragment);
            }
        }
    }

    public BaseVpAdapter(FragmentManager fm, List<MenuConfigModel.AppMenu> indexMenu) {
        super(fm);
        mIndexMenu = indexMenu;
        mFragments = new ArrayList<Fragment>();
        setupFragments();
    }

    public BaseVpAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        // Only the current page is resumed; the other pages stay at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
        // Explicit titles take priority; otherwise the label comes from the menu entry stored in
        // the page's arguments.
        return mTitles != null ? mTitles.get(position)
                : ((MenuConfigModel.AppMenu) mFragments.get(position).getArguments().getSerializable("tabs")).getLabel();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager drops and recreates its fragments after the
        // list is rebuilt instead of keeping stale ones at their old positions.
        return BaseVpAdapter.POSITION_NONE;
    }
}
