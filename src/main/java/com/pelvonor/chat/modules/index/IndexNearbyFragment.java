/*
 * Hosts the nearby tabs as a ViewPager of child fragments, driven by a horizontal tab strip. The
 * tab list arrives in the "tabs" argument in onCreate. onCreateView builds seven child fragments,
 * moves the dating child into the dating tab's slot, hands each child its tab, and wires an
 * adapter whose page count follows the tab list. Tab clicks and page swipes both end in the same
 * selection state: the strip highlight, the pager page and the mass button, whose click is
 * forwarded to the current NearByFragment. Lazy loading jumps to the strip's selected tab.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.NearByTabAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexNearbyFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	private View contentView;

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private ArrayList<MenuConfigModel.Children> nearTabs;

    private int mLastSelectedPosition = 0;
    private RecyclerView mRvTags;
	private TextView mTvMass;

	private NearByTabAdapter mTabAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the creator to have set arguments holding a serializable ArrayList under "tabs";
		// every later method reads nearTabs for counts, labels and mass flags.
		nearTabs = (ArrayList<MenuConfigModel.Children>) getArguments().getSerializable("tabs");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreations, so the children and the pager are
		// built once; a reused view is first removed from its old parent, since a view that has a
		// parent cannot be added to another.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.fragment_nearby_index, container, false);
			// Children must exist before initView runs, because it sets each child's arguments by
			// index.
			initChildFragments();
			initView();
		}else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		return contentView;
	}

	private void initView() {
		mTvMass = contentView.findViewById(R.id.tv_mass);
		mTvMass.setOnClickListener(v -> {
			// getItem here returns the entry already held in fragments rather than a new instance,
			// so the call reaches the live child on the current page.
			FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
			Fragment item = adapter.getItem(viewPager.getCurrentItem());
			if (item instanceof NearByFragment){
				((NearByFragment) item).clickMassView();
			}
		});

		mRvTags = contentView.findViewById(R.id.rv_tabs);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRvTags.setLayoutManager(layoutManager);
		mTabAdapter = new NearByTabAdapter(getContext(), nearTabs);
		// A tab click selects the page without animation; when the page changes, onPageSelected
		// then sets the same highlight again and updates the mass button.
		mTabAdapter.setOnNearbyTabClickListener(position -> {
			if (mTabAdapter != null){
				mTabAdapter.setTabSelected(position);
			}
			if (viewPager != null){
				viewPager.setCurrentItem(position, false);
			}
		});
		mRvTags.setAdapter(mTabAdapter);

		viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
		// Four pages are kept on each side of the current one, so with up to nine tabs no child is
		// destroyed by swiping.
		viewPager.setOffscreenPageLimit(4);

		if (nearTabs != null && nearTabs.size() > 0) {
			// Tab i is paired with child i, so the dating child moved by initChildFragments
			// receives the dating tab; "toggle_qunfa" is false for every child here.
			for (int i = 0; i < nearTabs.size(); i++) {
				MenuConfigModel.Children children = nearTabs.get(i);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tab", children);
				bundle.putBoolean("toggle_qunfa", false);
				fragments.get(i).setArguments(bundle);
			}
		}
		setViewPager();
		viewPager.addOnPageChangeListener(this);
	}


	private void setViewPager() {

		viewPager.setAdapter(null);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// A tab of type "dating" shows the dating child, which sits at that tab's position.
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return nearTabs.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return nearTabs.get(position).getLabel();
			}

			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of
				// keeping the existing ones.
				return POSITION_NONE;
			}
		});
	}

	private void initChildFragments() {
		fragments.clear();
		fragments.add(new IndexDatingFragment());
		fragments.add(new NearByFragment());
		fragments.add(new NearByFragment());
		fragments.add(new NearByFragment());
		fragments.add(new NearByFragment());
		fragments.add(new NearByFragment());
		fragments.add(new NearByFragment());
		// Example: types ["near", "dating", "near"] swap children 0 and 1, leaving the
		// IndexDatingFragment at index 1; only the first dating tab counts, and with none it stays
		// at index 0.
		for (int i = 0; nearTabs != null && i < nearTabs.size(); i++) {
			if ("dating".equals(nearTabs.get(i).getType())) {
				Collections.swap(fragments, 0, i);
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		((BaseFragment) fragments.get(position)).lazyLoad();
		// The previous page's NearByFragment gets its mass view restored; any failure is only
		// printed, so the rest of the selection still runs.
		try {
			Fragment fragment = fragments.get(mLastSelectedPosition);
			if (fragment instanceof NearByFragment){
				((NearByFragment) fragment).restoreMassView();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		mLastSelectedPosition = position;
		if (mTabAdapter != null){
			mTabAdapter.setTabSelected(position);
		}
		// The mass button is shown only for tabs whose mass flag is "1".
		if ("1".equalsIgnoreCase(nearTabs.get(position).getMass())){
			mTvMass.setVisibility(View.VISIBLE);
		} else {
			mTvMass.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void innerLazyLoad() {
		// Posting runs the jump after the current main-thread task instead of during it.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(mTabAdapter.getCurrentSelected());
				// Selecting page 0 while the pager already shows page 0 raises no page change, so
				// onPageSelected is called by hand to lazy-load that child and set the mass
				// button.
				if (mTabAdapter.getCurrentSelected() == 0) {
					viewPager.post(new Runnable() {
						@Override
						public void run() {
							onPageSelected(viewPager.getCurrentItem());
						}
					});
				}
			}
		});
	}
}
