/*
 * Shows a two-column grid of users loaded from the new-user endpoint and lets the user send a
 * batch greeting to the users the adapter reports as selected. Every load goes through initData:
 * the first layout, pull-to-refresh, the refresh button and a sent greeting all call it, and it
 * first hands any greeting response to MassMessageHelper before requesting the list again. The
 * say-hi button fetches greeting settings; a non-empty list opens AccostChatDialog, whose send
 * callback feeds its response back into initData, and an empty list opens
 * MassTextingCustomActivity. mLRecyclerView, mRefreshLayout, mItemAnimator and the status views
 * are inherited fields, not declared here.
 */
package com.pelvonor.chat.modules.new_user.fragment;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.new_user.adapter.NewUserListAdapter;
import com.pelvonor.chat.modules.new_user.dialog.AccostChatDialog;
import com.pelvonor.chat.modules.new_user.helper.MassMessageHelper;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.pop.DrawOverlaysPermissionDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 新用户
 */
public class NewUserListFragment extends BaseLoadingStatusFragment {
    /**
     * Holds the grid's users and the current selection; stays null until initView runs, which is
     * why initData checks it before loading.
     */
    private NewUserListAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mLRecyclerView.setLayoutManager(layoutManager);

        adapter = new NewUserListAdapter(getActivity());
        // With change animations off, an item that is updated is rebound in place instead of
        // cross-fading between its old and new views.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null)
            mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        rootView.findViewById(R.id.ll_refresh).setOnClickListener(mNoDoubleClickListener);
        rootView.findViewById(R.id.tv_say_hi).setOnClickListener(mNoDoubleClickListener);
        // A null response means there is no greeting result to store, so this call only loads the
        // list.
        initData(null);
    }
    /**
     * Prompts for the draw-over-other-apps permission only on API 26 and above, and only when it
     * has not been granted; returns without doing anything once the fragment has no context.
     */
    private void showDrawOverlays(){
        if (getContext() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(getContext())) {
                DrawOverlaysPermissionDialog dialog = new DrawOverlaysPermissionDialog(getContext());
                dialog.show();
            }
        }
    }

    private void sayHiSuc(JSONObject response) {
        MassMessageHelper.handleMassResult(response);
    }


    /**
     * Stores the messages carried by a greeting response (ignored when null), then reloads the
     * user list from the server and replaces the adapter contents on success.
     */
    protected void initData(JSONObject response) {
        sayHiSuc(response);
        if (adapter == null) {
            return;
        }
        // The full loading view is shown only on an empty grid, so a refresh with users already on
        // screen keeps them visible while the request runs.
        if (adapter.getItemCount() == 0) {
            showLoading();
        }
        String url = ApiUtils.getNewUser();
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mRefreshLayout.setRefreshing(false);
                            hideStatusView();
                            // When showErrorCode returns true, the adapter is not refreshed and
                            // keeps its previous users; the spinner and status view are still
                            // cleared above.
                            if (!MySingleton.showErrorCode(getContext(), response)) {
                                UsetList usetList = JSONUtil.fromJSON(response, UsetList.class);
                                adapter.refresh(usetList.getUser_list());
                            }
                            mLRecyclerView.loadingComplete();
                            // Reached after success or a server-reported error, so an empty grid
                            // in either case switches to the empty view.
                            if (adapter.getItemCount() == 0) {
                                showEmpty();
                            }
                        } catch (Exception e) {
                            // A parse failure still has to stop the refresh spinner and reset the
                            // load-more state, or the list would stay stuck in its loading state.
                            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                            mRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                }, error -> {
                    mRefreshLayout.setRefreshing(false);
                    mLRecyclerView.loadingComplete();
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    // The first argument is true only when no users are shown, so a failed refresh
                    // over an existing grid does not replace it with the error view.
                    showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
                });
        // In Volley each retry raises the timeout by itself times the multiplier, so with 5000 ms,
        // 3 retries and 1.0 the attempts wait 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onRefresh() {
        initData(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_user_list;
    }


    /**
     * Target for JSONUtil.fromJSON; only the user_list array of the response is read.
     */
    static class UsetList {
        List<SimpleUserInfo> user_list;

        public List<SimpleUserInfo> getUser_list() {
            return user_list;
        }

        public void setUser_list(List<SimpleUserInfo> user_list) {
            this.user_list = user_list;
        }
    }


    /**
     * Dispatches on the clicked view's id; the refresh button reloads the list and the say-hi
     * button starts the greeting flow.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_refresh) {
                initData(null);
            } else if (id == R.id.tv_say_hi) {
                PopLoading.getInstance().show(getContext());
                // The popup is shown and then hidden straight away when there are no users, and a
                // toast explains that there is nobody to greet.
                if (adapter.getItemCount() == 0) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext().getString(R.string.no_recommended_user));
                    return;
                }
                String url = ApiUtils.getApiUserInfo("greet_setting");
                JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getContext(), response)) {
                                PopLoading.getInstance().hide(getContext());
                                return;
                            }
                            // The greet_setting array decides the path: at least one entry opens
                            // the dialog for the selected users, none opens the custom
                            // mass-texting screen.
                            List<AccostInfoModel.AccostItem> greetSettingList = JSONUtil.fromJSON(response, AccostInfoModel.class).getGreet_setting();
                            if (greetSettingList.size()>0){
                                AccostChatDialog accostChatDialog = AccostChatDialog.newInstance(adapter.getSelectUser(), greetSettingList);
                                accostChatDialog.show(getChildFragmentManager(), "accost");
                                // After a greeting is sent, its response goes through initData, so
                                // the returned messages are stored locally and the grid reloads
                                // before the overlay permission is checked.
                                accostChatDialog.setOnSendGreetListener(response1 -> {
                                    initData(response1);
                                    showDrawOverlays();
                                });
                            }else {
                                startActivity(new Intent(getContext(), MassTextingCustomActivity.class));
                            }
                            // Hides the popup on both branches once the dialog or activity has
                            // been started.
                            PopLoading.getInstance().hide(getContext());
                        } catch (Exception e) {
                            PopLoading.getInstance().hide(getContext());
                            e.printStackTrace();
                        }
                    }
                }, error -> {
                    PopLoading.getInstance().hide(getContext());
                    error.printStackTrace();
                });
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                MySingleton.getInstance().getRequestQueue().add(request);
            }
        }
    };

}
