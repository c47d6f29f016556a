/*
 * Hosts a tabbed pager of task pages whose tabs come from the "task_tag" endpoint. The content
 * view is inflated once and reused when the fragment's view is recreated. Each time onViewCreated
 * runs, setupView wires the tabs to the pager and requests the tag list. On success the progress
 * bar is hidden, the content is shown and a new TaskVpAdapter builds one child fragment per tag.
 * Selecting a page triggers loadData on it after a short delay, but only when that page is a
 * RecruitTaskFragment.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.fragment.RecruitTaskFragment;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomTaskContainerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Child manager, so the pager's fragments are nested in this fragment and not in the activity.
     */
    private FragmentManager mFragmentManager;
    /**
     * mContentView survives view destruction; mViewContainer stays hidden until tags arrive.
     */
    private View mContentView, mViewContainer;
    private ViewPager mViewPager;
    private TaskVpAdapter mVpAdapter;
    private TabLayout mTabLayout;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once; later calls reuse the cached view and its already-built pager.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_room_task_container, container, false);
            mFragmentManager = getChildFragmentManager();
        } else {
            // A view can only have one parent, so the reused view is detached from its previous
            // container before being returned.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }

    private void setupView() {
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mViewContainer = mContentView.findViewById(R.id.content_container);
        mViewPager = mContentView.findViewById(R.id.vp_task);
        mTabLayout = mContentView.findViewById(R.id.tablayout);
        // Tabs take their titles from the adapter's getPageTitle, which reads each tag's type
        // name.
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps up to 8 pages on each side of the current one alive, so switching tabs normally
        // does not destroy child fragments.
        mViewPager.setOffscreenPageLimit(8);
        mViewPager.addOnPageChangeListener(this);
        requestData();
    }

    private void setupViewPager(List<TaskTag> tags) {
        try {
            // Clearing the old adapter first detaches its pages before the replacement takes over.
            mViewPager.setAdapter(null);
            // Any exception while building or attaching the adapter is swallowed, and the pager
            // stays as it was at that point.
            mVpAdapter = new TaskVpAdapter(mFragmentManager, tags);
            mViewPager.setAdapter(mVpAdapter);
        } catch (Exception ignore) {
        }
    }

    private void requestData() {
        String url = ApiUtils.getApiUserInfo("task_tag");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress bar is hidden on both success and failure; the content
                        // container is shown only when no error code is reported.
                        mProgressBar.setVisibility(View.GONE);
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            mViewContainer.setVisibility(View.VISIBLE);
                            List<TaskTag> tags = JSON.parseArray(response.optString("task_tag"), TaskTag.class);
                            setupViewPager(tags);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // After 130 ms the page's fragment is fetched through instantiateItem, which returns the
        // fragment already added for that position.
        mViewPager.postDelayed(() -> {
            Fragment fragment = (Fragment) mVpAdapter.instantiateItem(mViewPager, position);
            // Only recruit pages get loadData here; RoomTaskFragment pages load through their own
            // initView and lazyLoad.
            if (fragment instanceof RecruitTaskFragment) {
                ((RecruitTaskFragment) fragment).loadData();
            }
        }, 130);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class TaskVpAdapter extends FragmentPagerAdapter {

        /**
         * Index-aligned with tags: fragments.get(i) is the page for tags.get(i), which
         * getPageTitle relies on.
         */
        private List<Fragment> fragments;
        private List<TaskTag> tags;

        public TaskVpAdapter(@NonNull FragmentManager fm, List<TaskTag> tags) {
            super(fm);
            this.tags = tags;
            fragments = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                TaskTag taskTag = tags.get(i);
                // Case-insensitive match on task type "3". For example, types "1","3","2" give
                // RoomTaskFragment, RecruitTaskFragment, RoomTaskFragment.
                if ("3".equalsIgnoreCase(taskTag.getTask_type())) {
                    // Only position 0 gets true for the first-page flag.
                    fragments.add(RecruitTaskFragment.newInstance(i == 0, tags.get(i)));
                } else {
                    fragments.add(RoomTaskFragment.newInstance(i == 0, tags.get(i)));
                }
            }
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).getType_name();
        }
    }
}
