/*
 * Lets the user pick a guard target from two contact lists, fav and fans, shown as pages of a
 * ViewPager under a tab header that follows the current page. The page shown first comes from the
 * page intent extra, which defaults to 0. chooseFriend returns the chosen user's id, name and
 * avatar as RESULT_OK extras to the caller and closes the screen.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.contact.ContactPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 守护（选择好友）
 */
public class ProtectChooseFriendActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TitleBarLayout mTitleBar;
    private ViewPager viewPager;
    private List<Fragment> fragmentArrayList;
    private int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_choose);
        initView();
        initPager();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("选择守护对象");
        mTitleBar.setOnBarClickListener(this);
        findViewById(R.id.favNav).setOnClickListener(this);
        findViewById(R.id.fansNav).setOnClickListener(this);


        // Read before initPager runs, so setMenu and setCurrentItem open on the same page.
        page = getIntent().getIntExtra("page", 0);
        setMenu(page);
    }

    private void initPager() {
        fragmentArrayList = new ArrayList<>();
        // Index 0 is fav and index 1 is fans; setMenu, onClick and the page extra all rely on this
        // order.
        fragmentArrayList.add(ContactPagerFragment.newInstance("fav"));
        fragmentArrayList.add(ContactPagerFragment.newInstance("fans"));

        viewPager = findViewById(R.id.viewPager_hall);
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragmentArrayList));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(page);
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Underlines and colours only the tab whose index matches; any other value leaves both tabs
     * inactive.
     */
    private void setMenu(int currentPage) {
        findViewById(R.id.favNavLine).setVisibility(currentPage == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.fansNavLine).setVisibility(currentPage == 1 ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_favNav)).setTextColor(currentPage == 0 ? getResources().getColor(R.color.global_color) : getResources().getColor(R.color.black9));
        ((TextView) findViewById(R.id.tv_fansNav)).setTextColor(currentPage == 1 ? getResources().getColor(R.color.global_color) : getResources().getColor(R.color.black9));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            finish();
        } else if (id == R.id.favNav) {
            setMenu(0);
            viewPager.setCurrentItem(0);
        } else if (id == R.id.fansNav) {
            setMenu(1);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * The extra keys match the ones BuyWardFragment.onActivityResult reads.
     */
    public void chooseFriend(String user_id, String user_name, String user_avatar) {
        Intent intent = new Intent();
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_name", user_name);
        intent.putExtra("user_avatar", user_avatar);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setMenu(position);
        ContactPagerFragment fragment = (ContactPagerFragment) fragmentArrayList.get(viewPager.getCurrentItem());
        fragment.lazyLoad();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class FragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null only for an empty list, in which case getCount is 0 and the pager never
            // asks for an item.
            return this.fragmentList != null && this.fragmentList.size() != 0 ? this.fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return this.fragmentList != null && this.fragmentList.size() != 0 ? this.fragmentList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
