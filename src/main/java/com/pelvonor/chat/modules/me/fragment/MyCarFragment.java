/*
 * Lists the user's vehicles, read from the "limo" field, in a two-column paged grid with
 * pull-to-refresh and load-more. mPage is the shared page cursor: onRefresh resets it to 1,
 * onLoadMore advances it, and initData requests that page. When a later page fails or comes back
 * empty, the handlers step the cursor back so the next load-more asks for the same page again. A
 * local "buyCar" broadcast, and a successful setDefaultSeat, both refresh the list from page 1.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.adapter.MyCarAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 我的座驾
 */
public class MyCarFragment extends BaseLazyFragment implements
        OnRefreshListener,
        OnLoadMoreListener {

    private MyCarAdapter mMyCarAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private int mPage = 1;
    private View mFooterView;
    private LinearLayout ll_loading_view;
    private final int REQUEST_CODE_STORE = 101;

    private BroadcastReceiver buyCarReceiver;//接收商店购买座驾成功重新刷新列表广播接收者

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new receiver is made on each onCreateView, and only intents with the "buyCar" action
        // reach it. Any such broadcast reloads the list from page 1.
        buyCarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRefresh();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(buyCarReceiver, new IntentFilter("buyCar"));
        return createView(R.layout.fragment_seat_drive, inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering pairs with the registration in onCreateView, so each view lifetime holds
        // exactly one registered receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buyCarReceiver);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mMyCarAdapter = new MyCarAdapter(getActivity(), this);
        // LRecyclerViewAdapter wraps MyCarAdapter to add refresh and footer support, and the
        // footer added below sits after the items.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mMyCarAdapter);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // 添加 footerView
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        // The footer's loading row fills the width. Its visibility is then switched by initData
        // and the response handlers.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        // 监听滚动
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Fresco image loading pauses while the grid is dragged or settling and resumes
                // when it goes idle.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    default:
                        break;
                }
            }
        });

        // The first page is requested here, because lazyLoad does nothing.
        initData();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the response handler clear the adapter before adding the new
        // items.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        initData();
    }

    public void initData() {
        // The full loading view appears only while the list is empty. Pages after the first show
        // the footer loading row instead.
        if (mMyCarAdapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        // The page number is appended to the "limo" field request.
        String url = ApiUtils.getApiUserInfo("limo&page=" + mPage);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // requestedPage is read when the response arrives. If the try block has already
                // stepped the page back, the catch block does not step it back again. For example,
                // an empty page 3 lowers mPage to 2, so a later exception sees 2, not 3, and
                // leaves it.
                final int requestedPage = mPage;
                try {
                    hideLoadingView();
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        MyCar myCar = JSON.parseObject(response.toString(), MyCar.class);
                        // Only page 1 clears the existing items, and later pages append to them.
                        if (mPage < 2) {
                            mMyCarAdapter.clear();
                        }
                        // An empty or missing list on a later page undoes the increment. A
                        // load-more to page 4 that returns nothing sets mPage back to 3, so the
                        // next load-more asks for page 4 again.
                        if (myCar == null || myCar.getLimo() == null || myCar.getLimo().size() == 0) {
                            if (mPage != 1) {
                                mPage--;
                            }
                        } else {
                            mMyCarAdapter.addAll(myCar.getLimo());
                        }

                    } else {
                        if (mPage != 1) {
                            mPage--;
                        }
                    }

                    // The call receives whether any items exist, together with the empty-garage
                    // text. Its click handler does nothing, unlike the network-error path, which
                    // retries.
                    showNewNoNetWorkView(mMyCarAdapter.getItemCount() > 0, getActivity().getResources().getString(R.string.seat_drive_no_car), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // The refresh or load-more state is ended on success and in the catch block
                    // alike, so the list never stays stuck loading.
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    if (mPage == requestedPage && mPage != 1) {
                        mPage--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // A network failure also restores the previous page. The retry click then calls
                // initData with that restored page number.
                if (mPage != 1) {
                    mPage--;
                }
                showNewNoNetWorkView(mMyCarAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // The timeout is 5000 ms with up to 3 retries. With a multiplier of 1.0, Volley doubles
        // the timeout on each retry, so the waits run 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A null id or drive returns without sending anything. On success the list reloads from page 1
     * to show the new default, a server error code leaves the list as it is, and a network error
     * shows a toast.
     */
    public void setDefaultSeat(String id, String drive) {
        if (id == null || drive == null) {
            return;
        }

        String url = ApiUtils.getApiLimoSeatDefault("&id=" + id + "&drive=" + drive);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        onRefresh();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.no_network_tips));
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Empty, because loading starts from initView and from the refresh and load-more callbacks.
     */
    @Override
    protected void lazyLoad() {
    }

}
