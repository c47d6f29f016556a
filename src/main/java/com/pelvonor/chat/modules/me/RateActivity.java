/*
 * Shows two rate pages, today and tomorrow, as swipeable tabs, plus a rules button whose dialog
 * text depends on the selected page. onCreate inflates the layout and binds views in initView. It
 * then builds the pager in initViewPager, because the pager must have its adapter before the tab
 * layout is attached to it. Rule texts for each page come in through the public setRule and are
 * kept in two fields, which onClick reads when the rules button is pressed.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.dialog.RuleTipDialog;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.TitleTabAdapter;
import com.pelvonor.chat.modules.chatroom.fragment.RateTodayFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RateTomorrowFragment;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RateActivity extends BaseActivity implements View.OnClickListener {
    public GalaTabLayout mTabLayout;
    public List<String> mTabList;
    private ViewPager mViewPager;
    /**
     * Rule texts for page 0 and page 1. Each stays null until setRule stores it, and in that case
     * the dialog is given null text.
     */
    private String mTodayIntro, mTomorrowIntro;
    private TextView tv_rule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        initView();
        initViewPager();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.rate_fragment_viewpager);
        tv_rule = (TextView) findViewById(R.id.rightBtn);
        tv_rule.setOnClickListener(this);
        mTabLayout = (GalaTabLayout) findViewById(R.id.tab_layout);
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RateTodayFragment());
        fragments.add(new RateTomorrowFragment());
        IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mTabList = new ArrayList<>();
        mTabList.add(getString(R.string.rate_today));
        mTabList.add(getString(R.string.rate_tomorrow));
        adapter.setTitles(mTabList);
        mViewPager.setAdapter(adapter);
        // With two pages the limit is 1, so both fragments stay alive while the other one is
        // shown.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setCurrentItem(0);
        mTabLayout.setAdapter(new TitleTabAdapter(mViewPager));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the tomorrow page is told to load its data when selected; selecting the
                // today page does nothing here.
                if (adapter.getItem(position) instanceof RateTomorrowFragment) {
                    RateTomorrowFragment fragment = (RateTomorrowFragment) adapter.getItem(position);
                    fragment.initData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rightBtn:
                // The dialog body follows the current pager index: 0 picks the today text and any
                // other index picks the tomorrow text.
                RuleTipDialog ruleTipDialog = new RuleTipDialog(this, getString(R.string.rules),
                        mViewPager.getCurrentItem() == 0 ? mTodayIntro : mTomorrowIntro);
                ruleTipDialog.show();
                break;
        }
    }

    /**
     * Stores a rule text for a page: position 0 is today and every other position is tomorrow. The
     * rules button's visibility follows only the latest call, so an empty text for one page hides
     * the button even if the other page has a rule. INVISIBLE keeps the button's layout space.
     */
    public void setRule(int position, String rule) {
        tv_rule.setVisibility(TextUtils.isEmpty(rule) ? View.INVISIBLE : View.VISIBLE);
        if (position == 0) {
            mTodayIntro = rule;
        } else {
            mTomorrowIntro = rule;
        }
    }

}
