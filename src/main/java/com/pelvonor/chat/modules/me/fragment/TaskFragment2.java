/*
 * Loads and shows the tasks of one TaskTag, with an optional banner header showing live property
 * values and a link to a detail page. newInstance stores a load-immediately flag and the tag as
 * arguments, and onCreate reads them back. initView builds the banner, status view and list, and
 * loads at once if the flag is set; otherwise the host calls loadData. initData runs one request
 * and copies every task from every group into TaskAdapter2. prizeTask claims a task reward, shows
 * any prizes and reloads through onRefresh. mHasLoadData is set by initData's success callback and
 * read by loadData, so loadData fetches at most once.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter2;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskFragment2 extends BaseLazyFragment implements OnRefreshListener {

    private StatusView mStatusView;
    /**
     * True makes initView load at once; false waits for the host to call loadData.
     */
    private boolean mIsInitInFirst;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private TaskAdapter2 mAdapter;

    private View mViewBanner;
    private TextView mTvYesterdayValue;
    private TextView mTvRealTimeValue;
    private TextView mTvTaskTip;
    /**
     * Filled from excellent_url by setupBanner; while it is empty the banner's detail link does
     * nothing.
     */
    private String mTaskDetailUrl;

    private TaskTag mTaskTag;
    /**
     * Set as soon as a response reaches initData's success listener, including error-code replies;
     * a network failure leaves it false.
     */
    private boolean mHasLoadData = false;

    /**
     * The keys "init_in_first" and "tag" must match the ones onCreate reads.
     */
    public static TaskFragment2 newInstance(boolean initInFirst, TaskTag tag) {
        Bundle args = new Bundle();
        args.putBoolean("init_in_first", initInFirst);
        args.putSerializable("tag", tag);

        TaskFragment2 fragment = new TaskFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsInitInFirst = getArguments().getBoolean("init_in_first", false);
            // initData reads the task type from this tag, so the fragment must be created through
            // newInstance with a tag.
            mTaskTag = (TaskTag) getArguments().getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_detail, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();

        // The banner is built first but is attached as a list header only when setupBanner
        // receives live values.
        initBannerView();

        mStatusView = rootView.findViewById(R.id.status_view);
        // Retry calls initData directly, skipping loadData's once-only check.
        mStatusView.setOnStatusViewClickListener(() -> {
            initData();
        });

        mLRecyclerView = rootView.findViewById(R.id.fragment_detail_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TaskAdapter2(this, getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // The cast requires the list's item animator to be a SimpleItemAnimator. With no change
        // animation and zero duration, notifyItemChanged redraws in place.
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mLRecyclerView.setHasFixedSize(true);
        // No pull-to-refresh or footer. Reloads come from the status view, loadData or onRefresh.
        mLRecyclerView.setPullRefreshEnabled(false);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);

        if (mIsInitInFirst) {
            loadData();
        }
    }

    public void loadData(){
        // Returns early once a load has answered, or before onCreateView has set rootView, so the
        // host may call it repeatedly.
        if (mHasLoadData) {
            return;
        }

        if (rootView == null) {
            return;
        }

        initData();
    }

    private void initBannerView() {
        // Passing rootView as parent gives the banner layout params without attaching it
        // (attachToRoot is false).
        mViewBanner = LayoutInflater.from(getContext()).inflate(R.layout.task_list_banner, (ViewGroup) rootView, false);
        mTvYesterdayValue = mViewBanner.findViewById(R.id.tv_yesterday_value);
        mTvRealTimeValue = mViewBanner.findViewById(R.id.tv_realtime_value);
        mTvTaskTip = mViewBanner.findViewById(R.id.tv_task_tip);
        mViewBanner.findViewById(R.id.tv_detail).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mTaskDetailUrl)) {
                AppChromeActivity.showWebView(getContext(), "优质主播任务", mTaskDetailUrl);
            }
        });
    }

    // 任务列表
    public void initData() {
        mStatusView.showLoading();

        // Asks for the listed user-info fields in one call, with the tag's task type appended as
        // type_id.
        String apiURL = ApiUtils.getApiUserInfo("live_property_text|yesterday_live_property_text|yesterday_live_property_diff|task_white_list|excellent_url|task_list" + "&type_id=" + mTaskTag.getTask_type());
        JsonObjectRequest request = new JsonObjectRequest(apiURL, null, response -> {
            mStatusView.hide();
            mLRecyclerView.setVisibility(View.VISIBLE);
            // Set before the reply is checked, so a reply marked as an error or one that fails to
            // parse still counts as loaded.
            mHasLoadData = true;

            try {
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    // The error status replaces the list only when nothing is shown yet, so rows
                    // from an earlier load stay visible.
                    if (mAdapter.getItemCount() == 0)
                        mStatusView.showErrorStatus();
                } else {
                    TaskResponse taskResponse = JSON.parseObject(response.toString(), TaskResponse.class);
                    setupBanner(taskResponse);
                    List<RoomTask> tasks = new ArrayList<>();
                    // Groups are flattened without headers. Example: groups of 3 and 2 tasks add
                    // five rows.
                    for (TaskResponse.TaskItem item : taskResponse.getTask_list()) tasks.addAll(item.getList());
                    // addAll adds to whatever the adapter already holds.
                    mAdapter.addAll(tasks);
                    if (mAdapter.getItemCount() == 0) {
                        mStatusView.showEmptyStatus();
                        mLRecyclerView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                if (mAdapter.getItemCount() == 0)
                    mStatusView.showErrorStatus();
            }

            // Runs on every success path so the refresh state ends and the header and rows are
            // redrawn.
            mLRecyclerView.refreshComplete();
            mLRecyclerViewAdapter.notifyDataSetChanged();
        }, error -> {
            mStatusView.hide();
            mLRecyclerView.refreshComplete();
            mLRecyclerViewAdapter.notifyDataSetChanged();
            // On network failure, the error text from the Volley error is shown only if the list
            // is empty.
            if (mAdapter.getItemCount() == 0)
                mStatusView.showErrorStatus(MySingleton.getVolleyErrorDesc(error));
        });
        MySingleton.getInstance().sendRequest(request);
    }

    // 领取奖励
    public void prizeTask(String task_id) {
        // A null task id sends no request and shows no loading popup.
        if (task_id == null) {
            return;
        }
        String apiURL = ApiUtils.getApiTaskLogCreate("&task_id=" + task_id);
        // Both the success and the error listener hide this popup.
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(apiURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(getActivity());
                try {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    User_Vip_Gift gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    // The status check ignores case; any other status ends silently with no toast
                    // and no reload.
                    if ("ok".equalsIgnoreCase(gift.getStatus())) {
                        List<PrizeBean> list = gift.getPrize();
                        if (list != null && !list.isEmpty()) {
                            // The prize dialog appears only when prizes are returned. The reload
                            // and the success toast happen either way.
                            new ReceiveRewardDialog(getActivity(),list).show();
                        }
                        // Reloads the task list through initData so it reflects the claimed task.
                        onRefresh();
                        ToastUtils.getInstance().showToast(getString(R.string.succeed));
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; the popup was already hidden above.
                    e.printStackTrace();
                }
            }
        }, error -> {
            PopLoading.getInstance().hide(getActivity());
            MySingleton.showVolleyError(getContext(), error);
        });
        // 5000 ms timeout with 0 retries, so a timed-out claim is not sent again automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getBannerFromData() {
        String apiURL = ApiUtils.getApiUserInfo("ad_list&code=task_banner");
        JsonObjectRequest request = new JsonObjectRequest(apiURL, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            Ad_list ad_list = JSONUtil.fromJSON(response, Ad_list.class);
        }, error -> {});
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setupBanner(TaskResponse response) {
        // A reply without the live values adds no banner.
        if (response == null || (TextUtils.isEmpty(response.getLive_property_text())
                && TextUtils.isEmpty(response.getYesterday_live_property_text()))) {
            return;
        }

        mTaskDetailUrl = response.getExcellent_url();
        // The tip is hidden when task_white_list is empty and shown with that text otherwise.
        mTvTaskTip.setVisibility(TextUtils.isEmpty(response.getTask_white_list()) ? View.GONE : View.VISIBLE);
        mTvTaskTip.setText(response.getTask_white_list());

        String realTimeValue = response.getLive_property_text();
        // The difference text is appended directly. Example: "1200" and "+300" show as "1200+300".
        if (!TextUtils.isEmpty(response.getYesterday_live_property_diff())) {
            realTimeValue = realTimeValue + response.getYesterday_live_property_diff();
        }

        mTvRealTimeValue.setText(realTimeValue);
        mTvYesterdayValue.setText(response.getYesterday_live_property_text());

        // Any earlier header is removed before the banner is added, so repeated loads leave one
        // banner at position 0.
        RecyclerViewUtils.removeHeaderView(mLRecyclerView);
        mLRecyclerViewAdapter.addHeaderView(mViewBanner);
        mLRecyclerViewAdapter.notifyItemChanged(0);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Shows str as rule text in a popup titled 规则, with confirm label 知道了 and an empty cancel
     * label.
     */
    public void showDialog(String str) {
        PopConfirmView.getInstance().setTitle("规则").setLayoutId(R.layout.action_rule_popconfirmview)
                .setText(str, true, true)
                .setNoText("")
                .setYesText("知道了")
                .show(getActivity());
    }
}
