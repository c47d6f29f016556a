/*
 * Shows the recruit task list for one task tag. A single request fetches both the top inviter and
 * the task list, and `builData` flattens the task list into one list of typed rows for the
 * adapter. The rows are the top gain row (100), a row with no data (101), then a header row (102)
 * for each group followed by that group's task rows (103). On each scroll, the recorded header
 * positions pick the title for a floating header, and a background view is shifted by the total
 * distance scrolled. Data is requested when the view is first built if `init_in_first` is set, and
 * otherwise by `loadData`. A task click goes to the invite screen when an inviter with a nickname
 * is known; if not, it goes to the apprentice screen and sets a flag so that `onResume` fetches
 * the inviter again.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.me.adapter.RecruitTaskAdapter;
import com.pelvonor.chat.modules.me.model.RecruitTaskItem;
import com.pelvonor.chat.modules.me.model.RecruitTaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收徒模块 任务列表 Fragment
 */
public class RecruitTaskFragment extends BaseFragment implements RecruitTaskAdapter.RecruitTaskClickListener {
    /**
     * Inflated once and kept, so the same view tree is handed back each time `onCreateView` runs.
     */
    private View mContentView;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private RecruitTaskAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private TextView mTvFloatTitle;
    private View mViewFloatTitleContainer;
    /**
     * Adapter indices of every header row (type 102), added in ascending order by `builData`; the
     * scroll listener's search needs that order.
     */
    private List<Integer> mTitlePosition;
    private TaskTag mTaskTag;
    /**
     * Sum of every `dy` received by the scroll listener, used as the offset of the background
     * view.
     */
    private int mTotalScrolled;
    private View mViewPinkBackground;
    private boolean mIsInitInFirst;
    /**
     * Set on the first response, even one that carries an error code; it stops `loadData` from
     * requesting again.
     */
    private boolean mHasLoad = false;
    /**
     * Set when the user is sent to the apprentice screen, and cleared again in `onResume`.
     */
    private boolean mNeedRefresh;
    /**
     * Top inviter from the latest response; null until a response with `top_inviter` has been
     * parsed.
     */
    private InviterUser mInviterUser;

    /**
     * The arguments are read back in `onCreate` under the keys "tag" and "init_in_first".
     */
    public static RecruitTaskFragment newInstance(boolean isInitInFirst, TaskTag tag) {

        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        args.putBoolean("init_in_first", isInitInFirst);
        RecruitTaskFragment fragment = new RecruitTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // `requestData` reads the task type from this tag, so the fragment is expected to be
            // built through `newInstance`.
            mTaskTag = (TaskTag) getArguments().getSerializable("tag");
            mIsInitInFirst = getArguments().getBoolean("init_in_first", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mTitlePosition == null) {
            mTitlePosition = new ArrayList<>();
        }
        // A reused view is detached from its old parent before it is returned, because a view can
        // have only one parent. `setupView`, and with it the optional first request, runs only on
        // the first inflation.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_recruit_task, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mViewFloatTitleContainer = mContentView.findViewById(R.id.ll_float_title_container);
        mTvFloatTitle = mContentView.findViewById(R.id.tv_title);
        mViewPinkBackground = mContentView.findViewById(R.id.view_red_bg);
        mRecyclerView = mContentView.findViewById(R.id.rv_recruit_task);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecruitTaskAdapter(getContext(), new ArrayList<>());
        mAdapter.setRecruitTaskClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example with headers at [2, 5, 9]: first = 1 hides the floating title. First = 6
                // stops the loop at i = 2 (6 < 9) and takes header 5. First = 10 is past the last
                // header, so 9 is used.
                int first = mLayoutManager.findFirstVisibleItemPosition();
                if (mTitlePosition == null || mTitlePosition.size() == 0) {
                    return;
                }
                if (first >= mTitlePosition.get(0)) {
                    mViewFloatTitleContainer.setVisibility(View.VISIBLE);
                    int position = mTitlePosition.get(0);
                    if (first < mTitlePosition.get(mTitlePosition.size() - 1)) {
                        for (int i = 0; i < mTitlePosition.size(); i++) {
                            // `i != 0` skips the first header; the branch is reached only when
                            // `first` is already at or past it.
                            if (first < mTitlePosition.get(i) && i != 0) {
                                position = mTitlePosition.get(i - 1);
                                break;
                            }
                        }
                    } else {
                        position = mTitlePosition.get(mTitlePosition.size() - 1);
                    }
                    // 更新浮动头部布局的内容
                    if (mAdapter.getItemViewType(position) == 102) {
                        mTvFloatTitle.setText(mAdapter.getItem(position).getTitle());
                    }

                } else {
                    mTvFloatTitle.setText("");
                    mViewFloatTitleContainer.setVisibility(View.GONE);
                }

                // Moving the background by the running total keeps it level with the list content.
                // For example, after 30 px of downward scroll it sits 30 px higher.
                mTotalScrolled = mTotalScrolled + dy;
                translatePinkBackground(mTotalScrolled);

            }

        });

        if (mIsInitInFirst) {
            requestData();
        }

    }

    private void translatePinkBackground(int totalDy) {
        if (mViewPinkBackground == null) {
            return;
        }
        mViewPinkBackground.setTranslationY(-totalDy);
    }

    /**
     * Does nothing before the view exists or once a response has arrived.
     */
    public void loadData() {
        if (!mHasLoad && mContentView != null) {
            requestData();
        }
    }

    /**
     * Example: two groups with 2 and 3 tasks give 9 rows, with headers at 2 and 5. The header
     * positions are rebuilt only when the response has a non-empty contents list.
     */
    private void builData(RecruitTaskResponse response) {
        List<RecruitTaskItem> list = new ArrayList<>();
        // 顶部收益部分的数据构造
        RecruitTaskItem topItem = new RecruitTaskItem(100);
        topItem.setBenefits(response.getGain());
        list.add(topItem);

        RecruitTaskItem rvItem = new RecruitTaskItem(101);
        list.add(rvItem);

        // 任务列表数据构造
        List<RecruitTaskResponse.SubContent> subContentList = response.getContents();
        if (subContentList != null && subContentList.size() > 0) {
            if (mTitlePosition == null) {
                mTitlePosition = new ArrayList<>();
            } else {
                mTitlePosition.clear();
            }
            for (int i = 0; i < subContentList.size(); i++) {
                RecruitTaskResponse.SubContent subContent = subContentList.get(i);
                RecruitTaskItem headerItem = new RecruitTaskItem(102);
                headerItem.setTitle(subContent.getTitle());
                list.add(headerItem);
                mTitlePosition.add(list.size() - 1);
                for (int j = 0; j < subContent.getList().size(); j++) {
                    RecruitTaskItem contentItem = new RecruitTaskItem(103);
                    contentItem.setContent(subContent.getList().get(j));
                    list.add(contentItem);
                }
            }
        }

        // Replaces the whole adapter content with the new rows.
        mAdapter.refresh(list);
    }

    private void requestData() {
        mProgressBar.setVisibility(View.VISIBLE);

        // Asks for both the `top_inviter` and `task_list` parts in one call, filtered by the tag's
        // task type.
        String params = "top_inviter|task_list&type_id=" + mTaskTag.getTask_type();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mViewPinkBackground.setVisibility(View.VISIBLE);

                // Set before the error-code check, so an error response still counts as loaded.
                mHasLoad = true;
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    // The task list is built before the inviter is parsed, so an exception in
                    // `builData` leaves `mInviterUser` unchanged.
                    RecruitTaskResponse recruitTaskResponse = JSON.parseObject(response.optString("task_list"), RecruitTaskResponse.class);
                    builData(recruitTaskResponse);
                    mInviterUser = JSON.parseObject(response.optString("top_inviter"), InviterUser.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only hides the progress bar; `mHasLoad` stays false, so a later `loadData` call
                // requests again.
                mProgressBar.setVisibility(View.GONE);
            }

        });
        // 5000 ms timeout, up to 3 retries; a backoff multiplier of 1.0 keeps every retry at 5000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onGetApprenticeClick(RecruitTaskItem data, int position) {
        Intent intent;
        // An inviter with an empty or missing nickname counts as no inviter.
        if (mInviterUser != null && !TextUtils.isEmpty(mInviterUser.getNickname())) {
            intent = new Intent(getContext(), InviteFriendActivity.class);
        } else {
            ToastUtils.getInstance().showToast("请先拜师");
            intent = new Intent(getContext(), ApprenticeActivity.class);
            mNeedRefresh = true;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared whether or not it was set, so the refresh runs once per return from
        // the apprentice screen.
        if (mNeedRefresh) {
            refreshInviteUser();
        }
        mNeedRefresh = false;
    }

    /**
     * Requests only `top_inviter`, shown behind a blocking loading popup that both callbacks hide.
     */
    private void refreshInviteUser() {
        PopLoading.getInstance().show(getActivity());
        String params = "top_inviter";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(getContext());
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    RecruitTaskResponse recruitTaskResponse = JSON.parseObject(response.optString("task_list"), RecruitTaskResponse.class);
                    // 只请求了 top_inviter 时没有任务列表
                    if (recruitTaskResponse != null) {
                        builData(recruitTaskResponse);
                    }
                    mInviterUser = JSON.parseObject(response.optString("top_inviter"), InviterUser.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getContext());
            }

        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
