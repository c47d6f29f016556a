/*
 * Lists system announcements page by page in an LRecyclerView with pull-to-refresh, load-more and
 * a loading footer. onResume, onRefresh and onLoadMore each set the page and call initData, which
 * sends a Volley request. On the response it clears the adapter for page 1, appends the parsed
 * announcements and notifies the wrapping LRecyclerViewAdapter. The page and isPullUpRefresh
 * fields are shared between these calls and the callbacks: load-more sets the flag and raises the
 * page, and failures step the page back so the next load-more asks for it again.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.me.adapter.SystemNoticeAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class SystemNoticeActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private LRecyclerView systemNoticeRecyclerView;
    private SystemNoticeAdapter mSystemNoticeAdapter;
    /**
     * Rebuilt on each response, so it holds only the latest page.
     */
    private
    Announcement anns;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Limits the blocking loading popup to the first initData call.
     */
    private boolean isFirstLoad = true;
    private int page = 1;
    private LinearLayout mFooterView;
    /**
     * True from onLoadMore until its response, where it chooses a range notification instead of a
     * full one.
     */
    private boolean isPullUpRefresh;
    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initTitle();
    }

    private void initTitle() {
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebarlayout);
        mTitleBarLayout.setBarTitle("系统公告");
        mTitleBarLayout.setOnBarClickListener(this);

        systemNoticeRecyclerView = (LRecyclerView) findViewById(R.id.lrv_system_notice);
        systemNoticeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSystemNoticeAdapter = new SystemNoticeAdapter(this);
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) systemNoticeRecyclerView.getItemAnimator();
        // getItemAnimator returns null when no animator is set, hence the check before the cast
        // result is used.
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        // The list adapter is wrapped so a footer can be added; notifications below go to the
        // wrapper.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mSystemNoticeAdapter);
        systemNoticeRecyclerView.setAdapter(mLRecyclerViewAdapter);
        systemNoticeRecyclerView.setHasFixedSize(true);
        // Inflated against the content view only for layout parameters and not attached; the
        // wrapper holds it as the footer.
        View footerView = LayoutInflater.from(this).inflate(
                R.layout.layout_recyclerview_footer_loading,
                (ViewGroup) findViewById(android.R.id.content), false);
        mFooterView = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footerView);
        systemNoticeRecyclerView.setOnRefreshListener(this);
        systemNoticeRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches on every resume, reloading from page 1.
        page = 1;
        initData();
    }

    private void initData() {
        // Cleared right after the popup is shown, so later loads never show it.
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(SystemNoticeActivity.this);
            isFirstLoad = false;
        }
        // The footer appears only for later pages; page 1 uses the pull indicator.
        if (page != 1) {
            mFooterView.setVisibility(View.VISIBLE);
        }
        // For page 3 this passes "anns&page=3" to ApiUtils.getApiUserInfo.
        String url = ApiUtils.getApiUserInfo("anns&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(SystemNoticeActivity.this);
                    anns = new Announcement();
                    // response.get throws when "anns" is absent, which sends control to the catch
                    // block and steps the page back.
                    anns.setAnns(JSON.parseArray(response.get("anns").toString(), Announcement.AnnsBean.class));
                    // Clearing only once the response has arrived keeps the old rows visible
                    // during a refresh.
                    if (page == 1) {
                        mSystemNoticeAdapter.clear();
                    }
                    if (anns != null && anns.getAnns() != null && anns.getAnns().size() != 0) {
                        mSystemNoticeAdapter.addAll(anns.getAnns());
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                    }
                    if (isPullUpRefresh) {
                        // The range starts at the item count minus the new items plus one: with 20
                        // items after appending 10, it notifies 10 items from position 11. An
                        // empty page lowers page so the next load-more asks for it again.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(mSystemNoticeAdapter.getItemCount() - anns.getAnns().size() + 1, anns.getAnns().size());
                        if (anns == null || anns.getAnns() == null || anns.getAnns().size() == 0) {
                            page--;
                        }
                    } else {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // Every outcome, including the catch and error paths, ends the indicators,
                    // hides the footer and clears isPullUpRefresh.
                    systemNoticeRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isPullUpRefresh = false;
                    systemNoticeRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    if (page != 1) {
                        page--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The adapter is not touched on a network failure, so existing rows stay; only the
                // popup, indicators and page are reset.
                PopLoading.getInstance().hide(SystemNoticeActivity.this);
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                systemNoticeRecyclerView.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }
            }
        });
        // Same policy as the other requests: a 5000 ms first timeout that doubles on each of up to
        // 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // isPullUpRefresh stays false here, so the response does a full notify after clearing.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Set before the request so the response uses a range notification.
        isPullUpRefresh = true;
        page++;
        initData();
    }
}
