/*
 * Shows a bottom-sheet dialog with three tabbed pages: one page for buying a ward for a given
 * user, and two lists built by ProtectForMeFragment with the keys "to_ward_list" and "ward_list".
 * A caller constructs it with an AppCompatActivity and calls show with the user's id, name, avatar
 * and created_in value. These four strings are kept across recreation through the saved-state
 * bundle. onStart sizes the window each time and, on the first start only, posts initView, which
 * links the TabLayout to the ViewPager and passes the user fields to the first page. Selecting a
 * list page triggers its lazyLoad.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WardDialogFragment extends AppCompatDialogFragment {
    private AppCompatActivity activity;
    private TabLayout mTabLayout;
    private View inflate;
    private MyFragmentPageAdapter mPagerAdapter;
    private ViewPager viewPager;

    private String user_id = "";
    private String user_name = "";
    private String user_avatar = "";
    private String created_in = "";

    /**
     * Casts the context, so it must be an AppCompatActivity; show uses it to get the fragment
     * manager.
     */
    public WardDialogFragment(Context activity) {
        this.activity = (AppCompatActivity) activity;
    }

    /**
     * Used when the framework recreates the dialog; onAttach then fills in activity and onCreate
     * restores the user fields.
     */
    public WardDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only after recreation; on a first show the fields keep the values
        // set by show.
        if (savedInstanceState != null) {
            user_id = savedInstanceState.getString("user_id", "");
            user_name = savedInstanceState.getString("user_name", "");
            user_avatar = savedInstanceState.getString("user_avatar", "");
            created_in = savedInstanceState.getString("created_in", "");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("user_id", user_id);
        outState.putString("user_name", user_name);
        outState.putString("user_avatar", user_avatar);
        outState.putString("created_in", created_in);
    }

    /**
     * The fields are assigned after the show transaction is committed, and that commit runs
     * asynchronously. initView reads them only from a call posted after onStart, so
     * BuyWardFragment still gets the values.
     */
    public void show(String user_id, String user_name, String user_avatar, String created_in) {
        super.show(activity.getSupportFragmentManager(), "WardDialogFragment");
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_avatar = user_avatar;
        this.created_in = created_in;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.layout_ward_dialog_fragment, container, false);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindowAttributes();
        // onStart runs again whenever the dialog returns to the foreground. The window is re-sized
        // every time, but this check builds the pages only once per dialog instance.
        if (viewPager == null) {
            inflate.postDelayed(this::initView, 50);
        }
    }

    private void setWindowAttributes() {
        Window window = getDialog().getWindow();
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Leaves a 120 dp gap above the sheet; for example, a 2400 px screen where dpToPx(120)
        // returns 360 gets a 2040 px tall sheet anchored at the bottom.
        attributes.height = OtherUtils.getScreenHeight(activity) - OtherUtils.dpToPx(120);
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }


    private <T extends View> T findViewById(int resId) {
        return inflate.findViewById(resId);
    }

    private void initView() {
        // The sheet may have been torn down (a turn of the phone) before this posted call runs.
        if (!isAdded()) {
            return;
        }
        viewPager = findViewById(R.id.view_pager);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // destroy the list pages.
        viewPager.setOffscreenPageLimit(3);
        mTabLayout = findViewById(R.id.tablayout);
        mTabLayout.setupWithViewPager(viewPager);
        initPager();
    }

    private void initPager() {
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // This page order must match the three titles in MyFragmentPageAdapter, because titles are
        // looked up by the same position.
        fragmentList.add(BuyWardFragment.getInstance(this.user_id, this.user_name, this.user_avatar, this.created_in));
        fragmentList.add(ProtectForMeFragment.newInstance("to_ward_list"));
        fragmentList.add(ProtectForMeFragment.newInstance("ward_list"));
        mPagerAdapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(mPagerAdapter);
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The listener is registered before setAdapter, so this guards against a call that
            // arrives before the adapter is assigned.
            if (null == mPagerAdapter) {
                return;
            }
            // getItem returns the instance held in the list, so lazyLoad reaches the fragment the
            // pager shows; the buy page at position 0 gets no such call.
            Fragment item = mPagerAdapter.getItem(position);
            if (item instanceof ProtectForMeFragment) {
                ((ProtectForMeFragment) item).lazyLoad();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<String> titles;
        private List<Fragment> fragmentList;

        public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            titles = Arrays.asList("购买守护", "我守护的", "守护我的");
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null only for an empty list, in which case getCount is 0 and the pager never
            // asks.
            if (fragmentList != null && fragmentList.size() != 0) {
                return fragmentList.get(position);
            } else {
                return null;
            }

        }

        @Override
        public int getCount() {
            return fragmentList != null && fragmentList.size() != 0 ? fragmentList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes every notifyDataSetChanged treat all pages as removed, so the pager destroys
            // them and fetches them again from the list.
            return POSITION_NONE;
        }
    }
}
