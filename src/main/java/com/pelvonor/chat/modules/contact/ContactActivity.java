/*
 * Hosts the following and followers lists as two ContactPagerFragment pages in a ViewPager, with
 * GalaTabLayout tabs driven by the pager. The starting tab comes from the "page" intent extra,
 * which defaults to 0. Each page selection calls lazyLoad on the newly selected fragment, and the
 * title-bar back arrow finishes the activity.
 */
package com.pelvonor.chat.modules.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.TitleTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	/**
	 * Tab titles, in the same order as the fragments list.
	 */
	public List<String> mTabList;
	public GalaTabLayout mTabLayout;

	 private ViewPager viewPager = null;
	    /**
	     * The starting tab index. initView reads it, so initView must run before initPager uses
	     * it.
	     */
	    private int page ;
	   private List<Fragment> fragments ;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.contact_activity);
	        // The order matters: initPager uses mTabLayout and page, which initView sets.
	        initView();
	        initPager();

	    }
	    private void initView() {
	    	mTabLayout = (GalaTabLayout) findViewById(R.id.tab_layout);
	    	findViewById(R.id.iv_back_titlebar).setOnClickListener(this);
	        page = getIntent().getIntExtra("page",0);

	    }

		private void initPager() {
	        fragments = new ArrayList<>();
	        // Index 0 is "fav" (following) and index 1 is "fans" (followers). The titles added
	        // below follow the same order.
	        fragments.add(ContactPagerFragment.newInstance("fav"));
	        fragments.add(ContactPagerFragment.newInstance("fans"));

	        viewPager = (ViewPager) findViewById(R.id.viewPager_hall);
	        FragmentPageAdapter fragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);

	        mTabList = new ArrayList<>();
	        mTabList.add(getString(R.string.following));
            mTabList.add(getString(R.string.followers));
	        fragmentPageAdapter.setTitles(mTabList);
	        viewPager.setAdapter(fragmentPageAdapter);
	        viewPager.addOnPageChangeListener(this);
	        // The page listener is added before the current item is set, so choosing a different
	        // starting tab can reach onPageSelected and lazyLoad that page.
	        viewPager.setCurrentItem(page);
	        // ViewPager raises limits below 1 to 1, so both pages stay built.
	        viewPager.setOffscreenPageLimit(0);
			mTabLayout.setAdapter(new TitleTabAdapter(viewPager));
	    }

	    @Override
	    public void onPageScrolled(int i, float v, int i1) {

	    }

	    @Override
	    public void onPageSelected(int i) {
	        ((ContactPagerFragment) fragments.get(viewPager.getCurrentItem())).lazyLoad();

	    }

	    @Override
	    public void onPageScrollStateChanged(int i) {

	    }

	    private class FragmentPageAdapter extends FragmentStatePagerAdapter {
	        private List<Fragment> fragmentList;
	        private List<String> mTitles;

	        public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
	            super(fm);
	            this.fragmentList = fragmentList;
	        }

	        public void setTitles(List<String> titles) {
	            this.mTitles = titles;
	        }

	        @Override
	        public Fragment getItem(int position) {
	            // A null or empty list yields no page. getCount returns 0 in the same case, so
	            // getItem is not reached.
	            if (fragmentList == null || fragmentList.size() == 0) {
	                return null;
	            } else {
	                return fragmentList.get(position);
	            }
	        }

	        @Override
	        public int getCount() {
	            if (fragmentList == null || fragmentList.size() == 0) {
	                return 0;
	            }
	            return fragmentList.size();
	        }

	        @Override
	        public CharSequence getPageTitle(int position) {
	            if (mTitles == null) {
	                // Fallback title used when setTitles was never called. For example, position 0
	                // gives "标题1".
	                return "标题" + (position + 1);
	            }
	            return mTitles.get(position);
	        }

	        @Override
	        public int getItemPosition(Object object) {
	            // POSITION_NONE makes the pager treat every page as removed on
	            // notifyDataSetChanged and rebuild it.
	            return POSITION_NONE;
	        }
	    }

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.iv_back_titlebar) {
				finish();
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Calling super keeps FragmentActivity's default result dispatch to fragments that
			// started the request.
			super.onActivityResult(requestCode, resultCode, data);


			if (viewPager.getCurrentItem() == 3) {
				Fragment fragment = fragments.get(3);
				if (fragment instanceof StudentFragment) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}

		}

}
