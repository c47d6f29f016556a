/*
 * Shows a paged task screen: on creation it fetches the task tags from the server, then builds one
 * pager page per tag with a tab strip above it. Tags of type "3" get a RecruitTaskFragment and all
 * others a TaskFragment2. A status view covers loading and failure, and tapping it repeats the
 * request. When the launching intent asks for the apprentice task, the pager jumps to the first
 * type "3" tab once the pages exist, and every page selection tells that page's fragment to load
 * its data after a short delay.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.TaskTabAdapter;
import com.pelvonor.chat.modules.me.fragment.RecruitTaskFragment;
import com.pelvonor.chat.modules.me.fragment.TaskFragment2;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener {
    private VpAdapter mAdapter;
    private TitleBarLayout mTitleBarLayout;
    private StatusView mStatusView;
    private View mViewContainer;
    private ViewPager mViewPager;
    private GalaTabLayout mTabLayout;
    /**
     * Set from the "is_apprentice_task" intent extra and read only in setupViewPager, so it has an
     * effect only after the tag request succeeds.
     */
    private boolean mIsScrollToApprenticeTask = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        if (getIntent() != null) {
            mIsScrollToApprenticeTask = getIntent().getBooleanExtra("is_apprentice_task", false);
        }

        // initView has to run first because requestData uses mStatusView at once.
        initView();
        requestData();
    }

    private void requestData() {
        mStatusView.showLoading();
        String requestUrl = ApiUtils.getApiUserInfo("task_tag");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mStatusView.hide();
                        // When showErrorCode reports an error, the content container stays hidden
                        // and the error status is shown instead.
                        if (!MySingleton.showErrorCode(TaskActivity2.this, jsonObject)) {
                            mViewContainer.setVisibility(View.VISIBLE);
                            // setupViewPager returns early on a null or empty list, which leaves
                            // the container visible but without pages.
                            List<TaskTag> tags = JSON.parseArray(jsonObject.optString("task_tag"), TaskTag.class);
                            setupViewPager(tags);
                        } else {
                            mStatusView.showErrorStatus();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mStatusView.showErrorStatus(MySingleton.getVolleyErrorDesc(volleyError));
                    }
                });
        // A 5000 ms timeout with up to 3 retries; the backoff multiplier of 1.0 keeps each retry
        // at the same 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setupViewPager(List<TaskTag> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        // With a single tag the tab strip is hidden, but its one page is still shown.
        if (tags.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }
        // requestData can run again from the status view, so any earlier adapter is detached
        // before the new one is set.
        mViewPager.setAdapter(null);
        this.mAdapter = new VpAdapter(getSupportFragmentManager(), tags);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setAdapter(new TaskTabAdapter(mViewPager));
        if (this.mIsScrollToApprenticeTask) {
            // task type "3" is the apprentice (recruit) task tab
            int position = -1;
            for (int i = 0; i < tags.size(); i++) {
                // Picks the first tag of type "3"; if none matches, position stays -1.
                if ("3".equalsIgnoreCase(tags.get(i).getTask_type())) {
                    position = i;
                    break;
                }
            }

            final int targetPosition = position;
            // The switch happens 100 ms after the adapter and tabs are set, and without animation.
            mViewPager.postDelayed(() -> mViewPager.setCurrentItem(targetPosition, false), 100);
        }
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setBarTitle(R.string.task);
        mTitleBarLayout.setOnBarClickListener(this);
        mStatusView = findViewById(R.id.status_view);
        mStatusView.setOnStatusViewClickListener(() -> requestData());
        mViewContainer = findViewById(R.id.content_container);
        mViewPager = findViewById(R.id.vp_task);
        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setAdjustMode(true);
        // Keeps up to 3 pages on each side of the current one, so with four or fewer tags every
        // fragment stays created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // mAdapter.getItem returns the list entry, which instantiateItem may have replaced; any
        // fragment that is not a TaskFragment2 is cast to RecruitTaskFragment, matching the two
        // kinds VpAdapter creates.
        mViewPager.postDelayed(() -> {
            Fragment fragment = mAdapter.getItem(i);
            if (fragment instanceof TaskFragment2) {
                ((TaskFragment2) fragment).loadData();
            } else {
                ((RecruitTaskFragment) fragment).loadData();
            }
        }, 130);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Creates every fragment up front in the constructor, one per tag in tag order; only the
     * fragment at index 0 receives true as its first argument.
     */
    class VpAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<TaskTag> tags;

        public VpAdapter(FragmentManager fm, List<TaskTag> tags) {
            super(fm);
            this.tags = tags;
            fragments = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                if ("3".equalsIgnoreCase(tags.get(i).getTask_type())) {
                    fragments.add(RecruitTaskFragment.newInstance(i == 0, tags.get(i)));
                } else {
                    fragments.add(TaskFragment2.newInstance(i == 0, tags.get(i)));
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Keep the fragment actually attached, which may be one restored by the fragment manager.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Because the list entry is replaced here, onPageSelected calls loadData on the
            // fragment that is actually shown.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the tag at the same index; tags and fragments have equal length
            // because the constructor adds one fragment per tag.
            return tags.get(position).getType_name();
        }

    }
}
