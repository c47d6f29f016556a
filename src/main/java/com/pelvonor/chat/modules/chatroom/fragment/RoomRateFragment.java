/*
 * Builds a ViewPager of two child pages, RateTodayFragment and RateTomorrowFragment, with titles
 * from string resources, and binds a GalaTabLayout to it through TitleTabAdapter. A page-change
 * listener refreshes the tomorrow page. It also reports the new position to the parent when that
 * parent is a RoomTaskFragmentDialog. mViewPager is set only in onCreateView, so getmViewPager
 * returns null before the view exists.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.TitleTabAdapter;
import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's share rate inside the room's task dialog: today's and tomorrow's rate on two tabs.
 * The dialog is told which tab shows, so that its rule link shows that tab's rule.
 */
public class RoomRateFragment extends Fragment {
    private ViewPager mViewPager;

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_rate, container, false);
        mViewPager = view.findViewById(R.id.room_rate_viewpager);
        GalaTabLayout tabLayout = view.findViewById(R.id.room_rate_tab_layout);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RateTodayFragment());
        fragments.add(new RateTomorrowFragment());
        // The child fragment manager keeps both pages owned by this fragment, so they are created
        // and removed with it.
        final IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.rate_today));
        titles.add(getString(R.string.rate_tomorrow));
        adapter.setTitles(titles);
        mViewPager.setAdapter(adapter);
        // With two pages the limit is 1, so both pages stay built and switching tabs does not
        // recreate either.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setCurrentItem(0);
        tabLayout.setAdapter(new TitleTabAdapter(mViewPager));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tomorrow's rate is read again each time its tab is chosen.
                if (adapter.getItem(position) instanceof RateTomorrowFragment) {
                    ((RateTomorrowFragment) adapter.getItem(position)).initData();
                }
                // Outside that dialog only the tomorrow refresh happens; position 0 is today and 1
                // is tomorrow, in the order the list was filled.
                if (getParentFragment() instanceof RoomTaskFragmentDialog) {
                    ((RoomTaskFragmentDialog) getParentFragment()).setCurrentViewPage(position);
                }
            }
        });
        return view;
    }
}
