/*
 * Manages the user's saved texts: it loads them from the greet list endpoint with type=0, adds one
 * from text entered in MassTextingDialog, and deletes one when the adapter reports a delete.
 * initView builds the list and adapter and starts the first load. createGreet and deleteGreet each
 * post to their endpoint, and when showErrorCode reports no error they call initData, so the list
 * is reloaded from the server after each successful change. Pull-to-refresh also calls initData,
 * and the loading, empty and error views come from BaseLoadingStatusFragment.
 */
package com.pelvonor.chat.modules.new_user.fragment;

import android.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.new_user.adapter.MassCopyManagementAdapter;
import com.pelvonor.chat.modules.new_user.model.MassCopyModel;
import com.pelvonor.chat.modules.room.widgets.MassTextingDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.Map;

public class MassCopyManagementFragment extends BaseLoadingStatusFragment {

    /**
     * Null until initView runs; initData returns without a request while it is null.
     */
    private MassCopyManagementAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(llm);
        adapter = new MassCopyManagementAdapter(getActivity());
        // Turning off change animations stops rows from cross-fading when the list is refreshed in
        // place.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        rootView.findViewById(R.id.tv_add).setOnClickListener(mNoDoubleClickListener);
        initData();

        // The adapter passes the id of the row to delete, and deleteGreet sends it to the server.
        adapter.setOnDeleteItemListener(new MassCopyManagementAdapter.OnDeleteItemListener() {
            @Override
            public void OnDeleteItem(String greet_id) {
                deleteGreet(greet_id);
            }
        });
    }

    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_add:
                    // Text confirmed in the dialog is sent to createGreet; the listener is
                    // attached right after show().
                    MassTextingDialog massTextingDialog = new MassTextingDialog(getContext(), R.style.CommonDialogStyle);
                    massTextingDialog.show();
                    massTextingDialog.setOnClick(new MassTextingDialog.OnClickListener() {
                        @Override
                        public void OnClick(String text) {
                            createGreet(text);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Removes one entry by greet_id and reloads the list only when the response is not an error;
     * network failures are only logged.
     */
    public void deleteGreet(String greet_id) {
        final Map<String, String> params = new ArrayMap<>();
        params.put("greet_id", greet_id);
        String url = ApiUtils.deteleGreet();
        NormalPostRequest postRequest = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                initData();
            }
        }, error -> error.printStackTrace(), params);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Creating an entry reloads the list on success. A network error shows its description in a
     * toast only while the fragment still has a context.
     */
    private void createGreet(String content) {
        final Map<String, String> params = new ArrayMap<>();
        params.put("content", content);
        String url = ApiUtils.createGreet();
        NormalPostRequest postRequest = new NormalPostRequest(url, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                initData();
            }
        }, error -> {
            error.printStackTrace();
            if (getContext() != null) {
                Toast.makeText(getContext(), MySingleton.getVolleyErrorDesc(error), Toast.LENGTH_SHORT).show();
            }
        }, params);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(postRequest);
    }

    protected void initData() {
        if (adapter == null) {
            return;
        }
        // The full loading view appears only when there are no rows, so a refresh keeps existing
        // entries on screen.
        if (adapter.getItemCount() == 0) {
            showLoading();
        }
        // The type=0 filter is fixed here; no page parameter is sent, so each load returns the
        // whole list.
        String url = ApiUtils.getGreetList("&type=0");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // The refresh spinner and status view are cleared before parsing, so they stop
                // even if an error code is returned.
                mRefreshLayout.setRefreshing(false);
                hideStatusView();
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    MassCopyModel model = JSONUtil.fromJSON(response, MassCopyModel.class);
                    adapter.refresh(model.getMe_greet_list());
                }
                mLRecyclerView.loadingComplete();
                // The empty view is shown when the load leaves the adapter with no rows, including
                // after an error code.
                if (adapter.getItemCount() == 0) {
                    showEmpty();
                }
            } catch (Exception e) {
                // Any exception while handling the response resets the load-more status and stops
                // the spinner, without showing an error view.
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                mRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        }, error -> {
            mRefreshLayout.setRefreshing(false);
            mLRecyclerView.loadingComplete();
            mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            // Passes whether the list is empty along with the error text, so the base class can
            // tell a blank screen from one that still shows rows.
            showError(adapter.getItemCount() == 0, MySingleton.getVolleyErrorDesc(error));
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onRefresh() {
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mass_copy_management;
    }
}
