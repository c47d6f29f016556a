/*
 * Shows two level pages in a swipeable pager with a tab strip and a back button: index 0 under the
 * rich-level title and index 1 under the charm-level title. onCreate inflates the layout and looks
 * up the views before building the pager, because initViewPager uses mViewPager and mTabLayout.
 * Each LevelFragment gets this activity as its listener and calls back through onDataShow, which
 * sizes and reveals the header background.
 */
package com.pelvonor.chat.modules.me.level;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.TitleTabAdapter;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.me.fragment.LevelFragment;

import java.util.ArrayList;
import java.util.List;

public class LevelActivity extends BaseActivity implements LevelFragment.LevelFragmentListener {

    public GalaTabLayout mTabLayout;
    private ViewPager mViewPager;
    private View mViewHeader;

    public List<String> mTabList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        initView();
        initViewPager();
    }

    public void initView() {
        findViewById(R.id.backBtn).setOnClickListener(view -> finish());

        mViewPager = (ViewPager) findViewById(R.id.rate_fragment_viewpager);
        mTabLayout = (GalaTabLayout) findViewById(R.id.tab_layout);
        mViewHeader = findViewById(R.id.view_header_bg);
    }

    private void initViewPager() {
        List<Fragment> mFragments = new ArrayList<>();
        // The index passed to newInstance must match the title added at the same position in
        // mTabList. Both lists are built in the same order.
        mFragments.add(LevelFragment.newInstance(0, this));
        mFragments.add(LevelFragment.newInstance(1, this));

        IndexFragmentStatePagerAdapter mAdapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        mAdapter.setFragments(mFragments);

        mTabList = new ArrayList<>();
        mTabList.add(getString(R.string.rich_level));
        mTabList.add(getString(R.string.charm_level));

        mAdapter.setTitles(mTabList);
        mViewPager.setAdapter(mAdapter);
        // The limit equals the page count, 2, so ViewPager keeps both fragments alive while
        // swiping instead of destroying the one off screen.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mTabLayout.setAdapter(new TitleTabAdapter(mViewPager));
    }

    @Override
    public void onDataShow(int height) {
        // A height of zero or less is ignored, and the header keeps its size and visibility. For
        // example, onDataShow(240) sets the header to 240 px and shows it; a second call with 240
        // only re-shows it without another setLayoutParams. The cast requires the header's parent
        // to be a ConstraintLayout.
        if (height > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mViewHeader.getLayoutParams();
            if (height != layoutParams.height) {
                layoutParams.height = height;
                mViewHeader.setLayoutParams(layoutParams);
            }
            mViewHeader.setVisibility(View.VISIBLE);
        }
    }
}
