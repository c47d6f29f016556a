/*
 * Shows a paged, sortable, filterable list of apprentices, loaded from the user-info API into a
 * VipApprenticeAdapter inside a LoadMoreRecyclerView. Subclasses supply the layout, and setupView
 * binds the views and listeners. request builds its URL from shared state: mCurrentPage,
 * mOrderKey, mOrderVal and mFilter. Sort and filter taps rewrite that state, reset to page 1 and
 * call request, while scrolling to the end advances the page. Each response goes either to
 * buildData, which replaces or appends rows and sets the load-more status, or to
 * errorWhileLoadPage, which rolls the page back.
 */
package com.pelvonor.chat.modules.apprentice.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.SortArrowView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.model.ApprenticeRepsonse;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.VipApprenticeAdapter;
import com.pelvonor.chat.modules.apprentice.dialog.ApprenticeUserInfoDialog;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses implement getContentViewRes and call setupView after onCreate has run, because
 * setupView looks up views in the layout that onCreate installs.
 */
public abstract class BaseApprenticeListActivity extends BaseActivity implements View.OnClickListener, VipApprenticeAdapter.ApprenticeItemClickListener {

    /**
     * True, the default when the intent lacks the extra, sends is_son=0 and shows the wechat row
     * in the detail dialog; false sends is_son=1.
     */
    protected boolean mIsApprentice;
    protected TextView mTvSortTime;
    protected TextView mTvSortApprenticeNumber;
    protected SortArrowView mSortViewTime;
    protected SortArrowView mSortViewApprenticeNumber;
    protected View mViewContainer;
    protected View mViewEmpty;
    private ProgressBar mProgressBar;
    protected LoadMoreRecyclerView mRecyclerView;
    protected VipApprenticeAdapter mAdapter;


    /**
     * The 1-based page sent to the server; load-more increments it before requesting, and
     * errorWhileLoadPage steps it back on failure.
     */
    private int mCurrentPage = 1;
    /**
     * Server sort field and direction, taken from whichever sort header was tapped last, with the
     * direction read from its SortArrowView.
     */
    private String mOrderKey = "join_time";
    private int mOrderVal = 1;

    /**
     * Sent to the server as-is; "0" to "3" match the four radio buttons in filter(), with "0"
     * being rb_all.
     */
    protected String mFilter = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewRes());
        mIsApprentice = getIntent().getBooleanExtra("isApprentice", true);
    }

    public void setupView() {
        mTvSortTime = findViewById(R.id.tv_sorttime);
        mTvSortApprenticeNumber = findViewById(R.id.tv_apprenticenumber);
        mSortViewTime = findViewById(R.id.sv_time);
        mSortViewApprenticeNumber = findViewById(R.id.sv_apprenticenumber);
        mViewContainer = findViewById(R.id.ll_content_container);
        mViewEmpty = findViewById(R.id.ll_no_apprentice);
        mProgressBar = findViewById(R.id.progress_bar);
        // Not every subclass layout has the get-apprentice button, so its listener is attached
        // only when the view exists.
        if (findViewById(R.id.tv_get_apprentice) != null) {
            findViewById(R.id.tv_get_apprentice).setOnClickListener(this);
        }
        findViewById(R.id.ll_time_sort).setOnClickListener(this);
        findViewById(R.id.ll_apprenticenumber_sort).setOnClickListener(this);
        findViewById(R.id.ll_filter).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VipApprenticeAdapter(this);
        mAdapter.setIsApprentice(mIsApprentice);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Reaching the end requests the next page; if that request fails, errorWhileLoadPage steps
        // mCurrentPage back so the same page is asked for again next time.
        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                mCurrentPage++;
                request();
            }
        });
    }

    protected abstract int getContentViewRes();

    @Override
    public void onItemClickListener(Apprentice item) {
        // show() runs the dialog's onCreate, which looks up its views, so bindData has to come
        // after it or it would write to null fields.
        ApprenticeUserInfoDialog dialog = new ApprenticeUserInfoDialog(this, R.style.CommonDialogStyle);
        dialog.show();
        dialog.bindData(mIsApprentice, item);
    }

    public void request() {
        String isSonValue = "0";
        if (mIsApprentice) {
            isSonValue = "0";
        }else {
            isSonValue = "1";
        }
        // With mCurrentPage 2, mIsApprentice false and the defaults, the URL ends in
        // "&page=2&is_son=1&order_key=join_time&order_val=1&filter=0".
        String url = ApiUtils.getApiUserInfo("nickname|gender|inviter_user|inviter_money|inviter_num|inviter_son_num|inviter_log|top_inviter&created_in_action=page") + "&page=" + mCurrentPage;
        url += "&is_son=" + isSonValue + "&order_key=" + mOrderKey + "&order_val=" + mOrderVal + "&filter=" + mFilter;
        // Both listeners hide the progress bar and the loading popup and call loadingComplete,
        // whatever the outcome.
        JsonObjectRequest request = new JsonObjectRequest(url, null, (Response.Listener<JSONObject>) jsonObject -> {
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(BaseApprenticeListActivity.this);
            // A true result from showErrorCode takes the failure branch, which shows the empty view
            // on page 1.
            if (!MySingleton.showErrorCode(BaseApprenticeListActivity.this, jsonObject)) {
                buildData(jsonObject);
            } else {
                if (mCurrentPage == 1) {
                    mViewContainer.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.VISIBLE);
                }
                errorWhileLoadPage();
            }
            mRecyclerView.loadingComplete();
        }, (Response.ErrorListener) volleyError -> {
            errorWhileLoadPage();
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(BaseApprenticeListActivity.this);
            mRecyclerView.loadingComplete();
        });
        // 5000 ms initial timeout and up to 3 retries; Volley adds timeout times 1.0 on each
        // retry, so the attempts wait 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void buildData(JSONObject jsonObject) {

        // fastjson maps the response onto ApprenticeRepsonse; inviter_user holds this page's rows
        // and may be null.
        ApprenticeRepsonse apprenticeRepsonse = JSON.parseObject(jsonObject.toString(), ApprenticeRepsonse.class);
        List<Apprentice> infoList = apprenticeRepsonse.getInviter_user();
        // Page 1 replaces the adapter contents, and later pages append to them.
        if (mCurrentPage == 1) {
            if (infoList == null || infoList.size() == 0) {
                // With no filter, an empty result swaps the whole content area for the empty view;
                // with a filter active, the list is cleared and the empty view shown, but the
                // container's visibility is left unchanged.
                if ("0".equals(mFilter)) {
                    mViewContainer.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.refresh(true, new ArrayList<>());
                    mViewEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                mViewContainer.setVisibility(View.VISIBLE);
                mViewEmpty.setVisibility(View.GONE);
                mAdapter.refresh(true, infoList);
            }
        } else {
            mAdapter.refresh(false, infoList);
        }
        // Starts as NORMAL, becomes NONE when the adapter is empty, or NO_MORE_DATA when this page
        // returned no rows.
        LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
        if (mAdapter.getItemCount() == 0) {
            status = LoadMoreRecyclerView.Status.STATUS_NONE;
        } else if (infoList == null || infoList.size() == 0) {
            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        }
        // Fewer than 8 items in total: treat the list as fully loaded
        if (mAdapter.getItemCount() < 8) {
            // For example, a first page of 5 rows lands here and turns NORMAL into NO_MORE_DATA,
            // even though that page was not empty.
            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        }
        mRecyclerView.setStatus(status);
    }

    private void errorWhileLoadPage() {
        // Page 1 is never decremented; a failed page 3 sets mCurrentPage back to 2, so the next
        // load-more asks for page 3 again.
        if (mCurrentPage != 1) {
            mCurrentPage--;
        }
        // Once the list has rows, the status goes back to NORMAL; an empty list keeps whatever
        // status it had.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time_sort:
                changeTimeSort();
                break;
            case R.id.ll_apprenticenumber_sort:
                changeApprenticeNumberSort();
                break;
            case R.id.ll_filter:
                filter();
                break;
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
        }
    }

    private void gotoGetApprentice() {
        startActivity(new Intent(this, ApprenticeActivity.class));
    }

    private void changeTimeSort() {
        // Toggling one sort header clears the other, so only one order key is active, and both
        // labels are recolored to match.
        mSortViewTime.changeSort();
        updateSortTvColor(mTvSortTime, mSortViewTime.getSortType());

        mSortViewApprenticeNumber.setNoSort();
        updateSortTvColor(mTvSortApprenticeNumber, mSortViewApprenticeNumber.getSortType());

        // The order key and direction follow the tapped header, and the page resets to 1 so the
        // list reloads from the top.
        mOrderKey = "join_time";
        mOrderVal = mSortViewTime.getSortType();
        PopLoading.getInstance().setText("加载中").show(this);
        mCurrentPage = 1;
        request();
    }

    private void changeApprenticeNumberSort() {
        mSortViewApprenticeNumber.changeSort();
        updateSortTvColor(mTvSortApprenticeNumber, mSortViewApprenticeNumber.getSortType());

        mSortViewTime.setNoSort();
        updateSortTvColor(mTvSortTime, mSortViewTime.getSortType());

        // Same flow as changeTimeSort, but ordering by inviter_num.
        mOrderKey = "inviter_num";
        mOrderVal = mSortViewApprenticeNumber.getSortType();
        PopLoading.getInstance().setText("加载中").show(this);
        mCurrentPage = 1;
        request();
    }

    private void updateSortTvColor(TextView tvSort, int sortType) {
        // A sort type of -1 means unsorted and gets black text; any other value gets pink.
        tvSort.setTextColor(ContextCompat.getColor(this, sortType == -1 ? R.color.common_black : R.color.common_pink));
    }

    private void filter() {
        PopupWindow popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.filter_level_layout, null);
        RadioButton rbAll = view.findViewById(R.id.rb_all);
        RadioButton rbVip = view.findViewById(R.id.rb_vip);
        RadioButton rbArmyChief = view.findViewById(R.id.rb_army_chief);
        RadioButton rbKing = view.findViewById(R.id.rb_king);
        // The current filter is checked before the change listener is attached, so pre-checking
        // here does not start a request.
        switch (mFilter) {
            case "0":
                rbAll.setChecked(true);
                break;
            case "1":
                rbVip.setChecked(true);
                break;
            case "2":
                rbArmyChief.setChecked(true);
                break;
            case "3":
                rbKing.setChecked(true);
                break;
        }
        RadioGroup rbGroup = view.findViewById(R.id.rb_group);
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each pick stores its filter code, reloads from page 1 with the loading popup
                // shown, and closes the popup.
                switch (i) {
                    case R.id.rb_all:
                        mFilter = "0";
                        break;
                    case R.id.rb_vip:
                        mFilter = "1";
                        break;
                    case R.id.rb_army_chief:
                        mFilter = "2";
                        break;
                    case R.id.rb_king:
                        mFilter = "3";
                        break;
                }
                PopLoading.getInstance().setText("加载中").show(BaseApprenticeListActivity.this);
                mCurrentPage = 1;
                request();
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with focusable and outside-touchable settings lets a
        // tap outside close the popup without drawing a frame.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup opens below the filter control that was tapped.
        popupWindow.showAsDropDown(findViewById(R.id.ll_filter));
    }
}
