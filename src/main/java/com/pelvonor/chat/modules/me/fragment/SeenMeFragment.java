/*
 * Shows a paged list of visitor records fetched from the user-info API for one list type. When the
 * server marks the list as not shown, it shows instead a panel with an avatar, the user's
 * nickname, a visit count and a button that opens NobleActivity. newInstance stores the arguments
 * and onCreate reads them back; initView builds the list, while innerLazyLoad, onRefresh,
 * onLoadMore and onResume all go through initData. The page field is shared state: load-more
 * raises it before the request, and each failure path lowers it again so a retry asks for the same
 * page. mIsInit and isFirstLoad record whether a response has arrived, and they gate the loading
 * view, lazy loading and the reload on resume.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ViewList;
import com.pelvonor.chat.modules.me.adapter.SeenMeAdapter;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SeenMeFragment extends BaseLoadingStatusFragment {

    /**
     * Text for the visit count in the no-permission panel; the count from the response replaces
     * %s.
     */
    private static final String VISITED_NUM_FORMAT = "有%s人来看过你";
    /**
     * One-based page sent with each request; page 1 makes the adapter replace its rows instead of
     * appending.
     */
    private int page = 1;
    private SeenMeAdapter adapter;
    /**
     * Cleared after the first handled list response or network error, so innerLazyLoad fetches
     * only until then.
     */
    private boolean isFirstLoad = true;
    /**
     * Sent as the type query parameter; onResume reloads only when it equals "viewed", ignoring
     * case.
     */
    private String type = "viewed";
    private View mViewNoNobleContainer;
    private SimpleDraweeView mSdvNoNobleAvatar;
    private TextView mTvNoNobleHelloName;
    private TextView mTvNoNobleNumberSeen;
    /**
     * When true, initView fetches at once instead of waiting for innerLazyLoad.
     */
    private boolean mNeedLoadWhileInit = false;
    /**
     * Set when any response or error arrives; before that an empty list gets the loading view, and
     * onResume does not reload.
     */
    private boolean mIsInit = false;

    /**
     * The arguments bundle is kept by the system across fragment recreation, so onCreate can read
     * the type and load flag back even after a restore.
     */
    public static SeenMeFragment newInstance(String type, boolean needLoadWhileInit) {
        SeenMeFragment fragment = new SeenMeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("load_while_init", needLoadWhileInit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.type = arguments.getString("type");
            mNeedLoadWhileInit = arguments.getBoolean("load_while_init");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loading_list;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        adapter = new SeenMeAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turning off change animations stops rows cross-fading when a refresh rebinds them.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnLoaMoreListener(this::onLoadMore);
        // initData returns early while adapter is null, so this call must come after the adapter
        // is created; the panel views below are looked up before any Volley response is delivered
        // on the main thread.
        if (mNeedLoadWhileInit) {
            initData();
        }

        mViewNoNobleContainer = rootView.findViewById(R.id.cl_no_noble);
        mSdvNoNobleAvatar = rootView.findViewById(R.id.sdv_no_noble_avatar);
        mTvNoNobleHelloName = rootView.findViewById(R.id.tv_no_noble_name);
        mTvNoNobleNumberSeen = rootView.findViewById(R.id.tv_no_noble_number_sean);
        rootView.findViewById(R.id.tv_no_noble_open).setOnClickListener(v -> startActivity(new Intent(getContext(), NobleActivity.class)));
    }

    @Override
    protected void innerLazyLoad() {
        // Later lazy-load triggers do nothing once a first load has been handled; refresh,
        // load-more and resume still fetch.
        if (!isFirstLoad) {
            return;
        }
        initData();
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh restarts at page 1, so the response replaces the adapter's rows.
        page = 1;
        initData();
    }

    private void onLoadMore() {
        // Raised before the request; each failure branch lowers it again.
        page += 1;
        initData();
    }

    /**
     * Takes effect on the next initData call, which reads page when building the URL.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Fills the panel from the response: the avatar path goes through OtherUtils.getFileUrl, the
     * greeting uses the stored nickname, and the count is formatted into VISITED_NUM_FORMAT.
     */
    private void showNoPermission(ViewList visitBean) {
        mViewNoNobleContainer.setVisibility(View.VISIBLE);
        mSdvNoNobleAvatar.setImageURI(OtherUtils.getFileUrl(visitBean.getAvatar()));
        mTvNoNobleHelloName.setText("Hi，" + PreferenceManager.getInstance().getUserNickName());
        mTvNoNobleNumberSeen.setText(String.format(VISITED_NUM_FORMAT, visitBean.getCount()));
    }

    private void initData() {
        if (adapter == null) {
            return;
        }

        // The loading view appears only before the first response and only while nothing is
        // listed; later loads rely on the refresh indicator and list status.
        if (!mIsInit && adapter.getItemCount() == 0) {
            showLoading();
        }
        // For type "viewed" on page 2 this passes "view_list&type=viewed&page=2" to
        // ApiUtils.getApiUserInfo.
        String url = ApiUtils.getApiUserInfo("view_list&type=" + this.type + "&page=" + this.page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mIsInit = true;
                try {
                    mRefreshLayout.setRefreshing(false);
                    hideStatusView();
                    List list_beans = new ArrayList<>();
                    // A true result skips the list update and leads to the load-failed branch
                    // below.
                    boolean hasErrorCode = MySingleton.showErrorCode(getContext(), response);
                    if (!hasErrorCode) {
                        ViewList visitBean = JSON.parseObject(response.optString("view_list"), ViewList.class);
                        // A show value of 0 hides the list and shows the panel, then returns
                        // before loadingComplete and the status logic, so isFirstLoad stays true.
                        if (visitBean.getShow() == 0) {
                            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                            mRefreshLayout.setVisibility(View.GONE);
                            showNoPermission(visitBean);
                            return;
                        } else {
                            mViewNoNobleContainer.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            // Copied only so the size of this page can be measured below.
                            list_beans.addAll(visitBean.getList());
                            // True for page 1 makes the adapter replace its content; any later
                            // page is appended.
                            adapter.refresh(page == 1, visitBean.getList());
                        }
                    }
                    mLRecyclerView.loadingComplete();
                    isFirstLoad = false;
                    LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    // A page shorter than 10 items is treated as the last one. For example, 7
                    // items give no-more-data, while 10 keeps load-more active. An error code steps
                    // the page back and offers a retry.
                    if (hasErrorCode) {
                        if (page != 1) {
                            page--;
                        }
                        status = LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED;
                    } else if (list_beans.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else if (list_beans.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                    // An empty adapter overrides every status chosen above, even a failure: on
                    // page 1 an error code first gives load-failed, and then the empty view with
                    // no footer.
                    if (adapter.getItemCount() == 0) {
                        showEmpty();
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    }
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    // Any exception while handling the response, such as a failure to parse
                    // view_list, lands here; the page is stepped back and the footer offers a
                    // retry.
                    mRefreshLayout.setRefreshing(false);
                    if (page != 1) {
                        page--;
                    }
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs after Volley's retries are used up; the page steps back, and showError gets
                // whether the list is empty together with a readable description of the error.
                isFirstLoad = false;
                mLRecyclerView.loadingComplete();
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                if (page != 1) {
                    page--;
                }
                showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
                mIsInit = true;
            }
        });

        // The first timeout is 5000 ms; with a multiplier of 1.0 each retry doubles it, so up to
        // four tries wait 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches from page 1 on every return, but only for "viewed" and only after the
        // first load has finished.
        if (mIsInit && "viewed".equalsIgnoreCase(type)) {
            page = 1;
            initData();
        }
    }
}
