/*
 * Shows the user's own drift bottles as a paged list with pull-to-refresh and load-more, and lets
 * them open a bottle, delete one by long-press, or clear all of them. Every list request goes
 * through refreshOnlineCount, and the page number it sends is kept in mPage, which refresh resets
 * and load-more advances. Every reply, success or error, ends in setListLoadComplete. That hides
 * the spinners and calls updateState, which switches between the list and the empty placeholder
 * and picks the trash icon from the adapter count. Delete replies change the adapter and then call
 * updateState directly.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyBottle;
import com.pelvonor.chat.modules.drift_bottle.adapter.DriftBottleMyAdapter;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleDeleteAllDialog;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleMyBottleDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的瓶子
 */
public class DriftBottleMyBottleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DriftBottleMyBottleActivity";
    private LRecyclerView mMyBottleRecycleView;
    private DriftBottleMyAdapter mMyBottleAdapter;
    private ImageView mCleanBottle;
    /**
     * 1-based page number sent with the next list request; page 1 means a fresh load that replaces
     * the list.
     */
    private int mPage = 1;
    private RelativeLayout mNoBottle;
    /**
     * Day or night flag from the launching intent; it picks the night colours here, and it is
     * passed to the content dialog and to the status bar style.
     */
    private boolean isDayTime;
    private View viewLoading;//进度栏View
    private LottieAnimationView mLottieView;//进度栏动画
    //页码不足刷新的时候转圈圈布局
    private LinearLayout mBootView;
    /**
     * Root of the inflated load-more footer; mBootView is the spinner row inside it, shown only
     * while a page after the first is loading.
     */
    private View mInflate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_drift_bottle);
        hideStatusBar();
        String bg = null;//背景
        if (getIntent() != null) {
            // With no "isDaytime" extra, the flag falls back to OtherUtils.getTimeState(), the
            // same value used when there is no intent.
            isDayTime = getIntent().getBooleanExtra("isDaytime", OtherUtils.getTimeState());
            bg = getIntent().getStringExtra("bg");
        } else {
            isDayTime = OtherUtils.getTimeState();
        }
        View statusBarView = findViewById(R.id.top_line);
        // On API 19 and above the top_line spacer is given the real status bar height, so the
        // header starts below the status bar; older versions keep the layout's own height.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            lp.height = ScreenUtil.getStatusBarHeight(this);
            statusBarView.setLayoutParams(lp);
        }
        findViewById(R.id.backBtn).setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(com.lihang.R.id.title);
        topTitle.setText(getResources().getString(R.string.drift_bottle_mine));

        mCleanBottle = (ImageView) findViewById(R.id.top_right_img);
        mNoBottle = (RelativeLayout) findViewById(R.id.my_bottle_nodata);

        mMyBottleRecycleView = (LRecyclerView) findViewById(R.id.my_bottle_recycleview);
        viewLoading = findViewById(R.id.my_bottle_loading);
        mLottieView = (LottieAnimationView) findViewById(R.id.iv_loading);
        SimpleItemAnimator animator = (SimpleItemAnimator) mMyBottleRecycleView.getItemAnimator();
        // Turning off change animations and setting a zero change duration makes changed rows
        // redraw in place instead of cross-fading.
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mMyBottleRecycleView.setHasFixedSize(true);
        mMyBottleRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mMyBottleAdapter = new DriftBottleMyAdapter(this);
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mMyBottleAdapter);
        mMyBottleRecycleView.setAdapter(mLRecyclerViewAdapter);

        //加载更多布局
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        mBootView = mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        findViewById(R.id.rightBtn).setOnClickListener(this);
        //刷新和加载更多
        setFresh();
        //ITEM单击事件
        setItemClick(mLRecyclerViewAdapter);
        //是否有垃圾桶
        setDeleteState();
        // First load, with mPage still 1.
        refreshOnlineCount();

        if (bg != null) {
            OtherUtils.displayImage(this, bg, (ImageView) findViewById(R.id.my_bottle_bg));
        }

        // Night mode recolours the back icon and title to white and puts the night background on
        // both the list and the empty placeholder.
        if (!isDayTime) {//夜晚
            ((ImageView) findViewById(R.id.top_left_back_img)).setImageDrawable(getResources().getDrawable(R.drawable.icon_back_bai));
            topTitle.setTextColor(getResources().getColor(R.color.white));
            mMyBottleRecycleView.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
            mNoBottle.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }
    }

    //刷新和加载更多
    private void setFresh() {
        mMyBottleRecycleView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1; the success handler then clears the adapter
                // before adding, so the list is replaced rather than appended.
                mPage = 1;
                refreshOnlineCount();
            }
        });

        mMyBottleRecycleView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if it fails, the error handler steps it
                // back, so the next load-more asks for the same page again.
                mPage++;
                refreshOnlineCount();
            }
        });
    }

    //单击和长按事件
    private void setItemClick(LRecyclerViewAdapter mLRecyclerViewAdapter) {
        if (mLRecyclerViewAdapter == null)
            return;
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows with no item, such as a stale position, are ignored instead of opening a
                // dialog.
                if (mMyBottleAdapter.getItem(position) == null)
                    return;
                new DriftBottleMyBottleDialog(DriftBottleMyBottleActivity.this, mMyBottleAdapter.getItem(position).getContent(), isDayTime).show();
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // The menu is shared through PopMenuView.getInstance(); the delete entry reads the
                // item at the long-pressed position when tapped and sends its id.
                PopMenuView.getInstance().addMenu(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMyBottleAdapter.getItem(position) == null)
                            return;
                        deleteBottle(mMyBottleAdapter.getItem(position).getId(), position);
                    }
                }).addMenu(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopMenuView.getInstance().close(DriftBottleMyBottleActivity.this);
                    }
                }).show(DriftBottleMyBottleActivity.this);
            }
        });
    }

    //是否有垃圾桶
    private void setDeleteState() {
        // Uses one icon when the adapter has rows and another when it is empty; updateState calls
        // this after every load or delete.
        mCleanBottle.setImageDrawable(mMyBottleAdapter.getItemCount() > 0 ? getResources().getDrawable(R.drawable.icon_lantong) : getResources().getDrawable(R.drawable.icon_shanchu));
    }

    /**
     * 请求列表
     */
    private void refreshOnlineCount() {
        // The full-screen loading view appears only when there is nothing to show yet, so
        // refreshing a non-empty list relies on the list's own header spinner.
        if (mMyBottleAdapter.getItemCount() == 0) {
            loadingView(true);
        }
        // Pages after the first show the footer spinner, which setListLoadComplete hides again.
        if (mPage != 1) {
            mBootView.setVisibility(View.VISIBLE);
        }
        String mRoomUrl = ApiUtils.getApiBottleList("&page=" + mPage);

        FastJsonRequest<MyBottle> request = new FastJsonRequest<>(mRoomUrl, MyBottle.class, new HttpListenerWithHeaders<MyBottle>() {
            @Override
            public void onResponse(MyBottle response, Map<String, String> headers) {
                // mPage is read when the reply arrives, so a page-1 reply clears the old rows
                // first. A null response adds nothing but still completes the load.
                if (mPage == 1) {
                    mMyBottleAdapter.clear();
                }
                if (response != null) {
                    mMyBottleAdapter.addAllOnlineNumber(response.getData());
                }
                setListLoadComplete();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Undoes the load-more increment. For example, a failed page 3 sets mPage back to
                // 2, and the next load-more asks for page 3 again. A failed page 1 stays at 1.
                if (mPage != 1) {
                    mPage--;
                }
                setListLoadComplete();
                Log.e(TAG, "-------------refreshOnlineCount--------onErrorResponse------");
            }
        });
        // Volley starts at a 5000 ms timeout with 3 retries, and a multiplier of 1.0 doubles the
        // timeout on each retry: 5, 10, 20, then 40 seconds, for four attempts at most.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rightBtn://删除全部按钮
                // The clear-all dialog opens only when there are bottles; with an empty list the
                // button does nothing.
                if (mMyBottleAdapter.getItemCount() > 0) {
                    new DriftBottleDeleteAllDialog(this).show();
                }
                break;
        }
    }

    /**
     * 删除全部请求
     */
    public void deleteAllBottle() {
        String url = ApiUtils.getApiBottleClear();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a "status" of "ok" clears the list. Any other status is ignored with no
                    // toast, while a parse exception shows the failure toast.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        //删除成功
                        ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.succeed));
                        // Clears only the local adapter, since the server has already confirmed;
                        // updateState then shows the empty placeholder and switches the icon.
                        mMyBottleAdapter.clear();
                        updateState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.fail));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.fail));
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 删除单个瓶子请求
     */
    private void deleteBottle(final int id, final int position) {
        String url = ApiUtils.getApiBottleDelete("&id=" + id);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The row is looked up by the bottle id when the reply arrives, since earlier
                    // removals may have shifted positions since the long-press.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.succeed));
                        // Removes at most the first row with a matching id. If none matches, for
                        // example because a refresh already dropped it, nothing is removed but the
                        // list is still redrawn.
                        for (int i = 0; i < mMyBottleAdapter.getItemCount(); i++) {
                            if (mMyBottleAdapter.getItem(i) != null && mMyBottleAdapter.getItem(i).getId() == id) {
                                mMyBottleAdapter.delete(i);
                                break;
                            }
                        }
                        // Redraws the whole list after the removal, with the change animations
                        // turned off in onCreate.
                        mMyBottleAdapter.notifyDataSetChanged();
                        // Deleting the last bottle makes the count zero, so this swaps the list
                        // for the empty placeholder.
                        updateState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.fail));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtils.getInstance().showToast(DriftBottleMyBottleActivity.this, getResources().getString(R.string.fail));
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 请求数据返回结果后调用
     */
    private void setListLoadComplete() {
        // Shared by the success and error paths, so the spinners always stop and the empty or list
        // state is recomputed whatever the outcome.
        loadingView(false);
        updateState();
        // Ends the LRecyclerView refresh or load-more state, so the next pull or scroll can start
        // a new request.
        mMyBottleRecycleView.refreshComplete();
        if (mBootView.getVisibility() == View.VISIBLE) {
            mBootView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求数据或删除数据，返回结果后调用
     */
    private void updateState() {
        setDeleteState();
        if (mMyBottleAdapter.getItemCount() == 0) {//没有数据
            // Visibility is set only when it differs, so calls that change nothing leave the views
            // untouched.
            if (mNoBottle.getVisibility() != View.VISIBLE) {
                mNoBottle.setVisibility(View.VISIBLE);
            }
            if (mMyBottleRecycleView.getVisibility() != View.GONE) {
                mMyBottleRecycleView.setVisibility(View.GONE);
            }
        } else {
            if (mNoBottle.getVisibility() != View.GONE) {
                mNoBottle.setVisibility(View.GONE);
            }
            if (mMyBottleRecycleView.getVisibility() != View.VISIBLE) {
                mMyBottleRecycleView.setVisibility(View.VISIBLE);
            }
        }

    }


    private void loadingView(boolean flag) {
        // Shows or hides the overlay and, when the Lottie view exists, resumes or cancels its
        // animation with it, so it never runs while hidden.
        viewLoading.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (mLottieView != null) {
            if (flag) {
                mLottieView.resumeAnimation();
            } else {
                mLottieView.cancelAnimation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume, so the day or night status bar style is restored after
        // returning from another screen.
        setStatusBarStyle(R.color.white, true, isDayTime);
    }
}
