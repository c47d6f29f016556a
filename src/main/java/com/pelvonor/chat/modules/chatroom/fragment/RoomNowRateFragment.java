/*
 * Shows a list of live-level entries, fetched from the "live_level_list" user-info endpoint.
 * initView builds the recycler list, wraps the row adapter in an LRecyclerViewAdapter, marks the
 * view prepared and fetches at once. lazyLoad fetches again only when the base class reports the
 * fragment visible and the view is prepared. The response is parsed with fastjson into User and
 * its list is handed to the adapter. A missing or empty list, or a network error, shows a retry
 * view whose click reruns the same fetch.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.RoomNowRateAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class RoomNowRateFragment extends BaseLazyFragment {


    /**
     * Holds the rows; mLRecyclerViewAdapter wraps it so the LRecyclerView can manage header and
     * footer slots around them.
     */
    private RoomNowRateAdapter mRoomNowRateAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    /**
     * Set only at the end of initView, so lazyLoad cannot start a request before
     * mRoomNowRateAdapter exists.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_room_now_rate, inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Both conditions are required: a visible fragment whose views are not built yet, or a
        // built but hidden one, makes no request.
        if (!isVisible || !isPrepared) {
            return;
        }
        initdata();

    }

    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRoomNowRateAdapter = new RoomNowRateAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRoomNowRateAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // With pull-refresh disabled and the footer removed, the list shows no loading indicators
        // at either end.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        // The flag is set before the first fetch, so a lazyLoad that arrives after this point can
        // request again.
        isPrepared = true;
        initdata();
    }


    private void initdata() {
        String api = ApiUtils.getApiUserInfo("live_level_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true the response is not parsed and the list is
                    // left untouched.
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                    } else {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // The first argument tells the retry view whether rows are already on
                        // screen; on an error response below it is always false.
                        if (user == null || user.getLive_level_list() == null || user.getLive_level_list().size() == 0) {
                            showNewNoNetWorkView(mRoomNowRateAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View mView) {
                                    initdata();
                                }
                            });
                        } else {
                            mRoomNowRateAdapter.addAll(user.getLive_level_list());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        initdata();
                    }
                });
            }
        });
        // Volley waits 5000 ms and retries up to 3 times, and a multiplier of 1 doubles the
        // timeout each time: 5000, 10000, 20000, then 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


}
