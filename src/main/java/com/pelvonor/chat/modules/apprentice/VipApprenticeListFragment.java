/*
 * Pages a server list of VIP apprentices into a VipApprenticeAdapter, with pull-to-refresh and
 * load-more. initView runs once, on the first onCreateView; it wires the views and sends the first
 * request. A swipe resets mCurrentPage to 1, and load-more raises it by one, before either calls
 * loadDataFromServer. Successful responses go to buildData, which replaces or appends rows and
 * sets the list footer status; failures go to errorWhileLoadPage, which steps the page back. The
 * is_history argument picks the filter value sent with each request, and level_text fills the
 * empty-state tip.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.model.ApprenticeRepsonse;
import com.pelvonor.chat.modules.apprentice.dialog.ApprenticeUserInfoDialog;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.List;

import org.json.JSONObject;

public class VipApprenticeListFragment extends BaseFragment implements VipApprenticeAdapter.ApprenticeItemClickListener, View.OnClickListener {


    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private VipApprenticeAdapter mAdapter;
    /**
     * One-based page counter shared by the refresh, load-more and response callbacks; page 1 means
     * the list is being (re)built from scratch.
     */
    private int mCurrentPage = 1;
    private TextView mTvNoDataTip;
    private View mViewEmpty;
    private ProgressBar mProgressBar;
    private boolean mIsHistory;
    private String mLevelDesc;


    public VipApprenticeListFragment() {
        // Required empty public constructor
    }

    /**
     * Root view kept across onCreateView calls so the list, adapter and loaded rows survive the
     * fragment's view being recreated.
     */
    private View mContentView;

    /**
     * Stores both values in the arguments Bundle so onCreate can read them back after the system
     * recreates the fragment.
     */
    public static VipApprenticeListFragment newInstance(boolean isHistory, String levelText) {
        VipApprenticeListFragment fragment = new VipApprenticeListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_history", isHistory);
        args.putString("level_text", levelText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsHistory = getArguments().getBoolean("is_history", false);
            mLevelDesc = getArguments().getString("level_text");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            // Inflate the layout for this fragment
            mContentView = inflater.inflate(R.layout.fragment_vip_apprentice_list, container, false);
            initView();
        } else {
            // A reused view may still be attached to its former container; it is detached first,
            // because the framework throws when a view that already has a parent is added again.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }


    private void loadDataFromServer() {
        mRefreshLayout.setRefreshing(false);
        String filterVip;
        // History mode sends "-1" as filter_vip and normal mode sends "1"; the page and filter are
        // appended to the URL built from the field string.
        if (mIsHistory) {
            filterVip = "-1";
        } else {
            filterVip = "1";
        }
        String field = "nickname|gender|inviter_user|inviter_money|inviter_num|inviter_son_num|inviter_log&created_in_action=page";
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(field) + "&page=" + mCurrentPage+"&filter_vip="+filterVip, null, (jsonObject) -> {
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            // When MySingleton.showErrorCode reports an error on page 1, the empty view replaces
            // the list; on any page the counter is then stepped back.
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                buildData(jsonObject);
            } else {
                if (mCurrentPage == 1) {
                    mRefreshLayout.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.VISIBLE);
                }
                errorWhileLoadPage();
            }
            // Runs on both branches so the load-more listener can fire again after this request.
            mRecyclerView.loadingComplete();
        }, (volleyError) -> {
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.loadingComplete();
            errorWhileLoadPage();
        });
        // Volley's DefaultRetryPolicy here uses a 5000 ms initial timeout, up to 3 retries and the
        // default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void buildData(JSONObject jsonObject) {
        // Only the inviter_user array of the parsed ApprenticeRepsonse is used; it may be null.
        List<Apprentice> list = JSON.parseObject(jsonObject.toString(), ApprenticeRepsonse.class).getInviter_user();
        // On page 1 a non-empty list replaces the adapter contents, while an empty or null list
        // shows the empty view and leaves the adapter untouched.
        if (mCurrentPage == 1) {
            if (list != null && list.size() != 0) {
                mRefreshLayout.setVisibility(View.VISIBLE);
                mViewEmpty.setVisibility(View.GONE);
                mAdapter.refresh(true, list);
            } else {
                mRefreshLayout.setVisibility(View.GONE);
                mViewEmpty.setVisibility(View.VISIBLE);
            }

        } else if (list != null) {
            mAdapter.refresh(false, list);
        }
        LoadMoreRecyclerView.Status status;
        // No rows gives STATUS_NONE; otherwise a page that brought rows keeps loading enabled, and
        // an empty page means no more data.
        if (mAdapter.getItemCount() == 0) {
            status = LoadMoreRecyclerView.Status.STATUS_NONE;
        } else {
            if (list != null && list.size() > 0)
                status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            else
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        }
        // Fewer than 8 rows in total always ends paging: a first page of 5 rows gives 5 < 8, so
        // STATUS_NO_MORE_DATA overrides STATUS_NORMAL.
        if (mAdapter.getItemCount() < 8) status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        mRecyclerView.setStatus(status);
    }


    /**
     * Undoes the increment made by load-more so the next attempt requests the same page; page 1 is
     * never lowered below 1.
     */
    private void errorWhileLoadPage() {
        if (mCurrentPage != 1)
            --mCurrentPage;
        // Puts the footer back to normal when rows exist, so a failed load-more can be retried by
        // scrolling.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
        }
    }


    private void initView() {
        mRefreshLayout = mContentView.findViewById(R.id.refreshlayout);
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mTvNoDataTip = mContentView.findViewById(R.id.tv_no_data_tip);
        mViewEmpty = mContentView.findViewById(R.id.ll_no_apprentice);
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mContentView.findViewById(R.id.tv_get_apprentice).setOnClickListener(this);
        mRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // A swipe always reloads from page 1, and buildData then replaces the adapter contents.
        mRefreshLayout.setOnRefreshListener(() -> {
            mCurrentPage = 1;
            loadDataFromServer();
        });
        mRefreshLayout.setEnabled(true);
        mAdapter = new VipApprenticeAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Raises the page before the request; errorWhileLoadPage lowers it again on failure.
        mRecyclerView.setOnLoaMoreListener(() -> {
            mCurrentPage += 1;
            loadDataFromServer();
        });
        // The spinner is turned on before the first request; loadDataFromServer turns it off.
        mRefreshLayout.setRefreshing(true);
        mAdapter.setOnItemClickListener(this);
        loadDataFromServer();
        // The empty-state tip is built from the string resource with the level text passed to
        // newInstance.
        mTvNoDataTip.setText(String.format(getString(R.string.no_vip_apprentice), mLevelDesc));

    }

    @Override
    public void onItemClickListener(Apprentice apprentice) {
        // Opens a user-info dialog for the tapped record, binding it with true as the first
        // argument once the dialog is shown.
        ApprenticeUserInfoDialog userInfoDialog = new ApprenticeUserInfoDialog(getActivity(), R.style.CommonDialogStyle);
        userInfoDialog.show();
        userInfoDialog.bindData(true,apprentice);
    }

    @Override
    public void onClick(View view) {
        // Only the "get apprentice" button is handled; clicks from any other id fall through with
        // no effect.
        switch (view.getId()) {
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
        }
    }

    private void gotoGetApprentice() {
        startActivity(new Intent(getContext(),ApprenticeActivity.class));
    }
}
