package com.pelvonor.chat.modules.rank.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.rank.fragment.IndexRankChildFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One rank page per rank of the menu config, titled with the rank's label. The pages are built
 * once, so getItem returns the same fragment for a position every time.
 */
public class IndexRankHeaderVpAdapter extends FragmentPagerAdapter {

    private final List<MenuConfigModel.Rank> mRankList;
    private final List<Fragment> mFragments = new ArrayList<>();

    /**
     * behavior is a FragmentPagerAdapter behavior constant; roomId is "" outside a room.
     */
    public IndexRankHeaderVpAdapter(FragmentManager fm, List<MenuConfigModel.Rank> rankList, String roomId, int behavior) {
        super(fm, behavior);
        mRankList = rankList;
        for (MenuConfigModel.Rank rank : rankList) {
            mFragments.add(IndexRankChildFragment.newInstance(rank, roomId));
        }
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
        return mRankList.get(position).getLabel();
    }
}
