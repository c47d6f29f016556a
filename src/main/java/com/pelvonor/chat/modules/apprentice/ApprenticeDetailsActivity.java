/*
 * Shows the VIP apprentice details page: a benefit header built from the server's VIP data, plus a
 * paged list of apprentices that loads more as the user scrolls. request() fetches one page into
 * mResponse; setupInfo() then rebuilds the header from that response, and buildData() feeds its
 * list into the adapter and sets the list's load-more status. mCurrentPage is shared state: it is
 * advanced before a load-more request, rolled back by errorWhileLoadPage() when the request fails,
 * and reset to 1 before a re-sort or re-filter. Clicks on the rules text, the detail link and the
 * upgrade button all read the last stored response or trigger a reload.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.SortArrowView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.modules.apprentice.model.ApprenticeDetailResponse;
import com.pelvonor.chat.modules.apprentice.model.VipGain;
import com.pelvonor.chat.modules.apprentice.model.VipWelfareLink;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员徒弟详情
 */
public class ApprenticeDetailsActivity extends BaseActivity implements View.OnClickListener, VipApprenticeAdapter.ApprenticeItemClickListener {

    protected VipApprenticeAdapter mAdapter;
    protected View mViewContainer;                      // 容器页面
    protected TextView mTvSortTime;                     // 排序 时间 文字
    protected TextView mTvSortApprenticeNumber;         // 排序 徒弟数量 文字
    protected SortArrowView mSortViewTime;              // 排序箭头 时间
    protected SortArrowView mSortViewApprenticeNumber;  // 排序箭头 徒弟数量
    protected LoadMoreRecyclerView mRecyclerView;       // 徒弟列表
    protected View mViewEmpty;                          // 空布局
    /**
     * Read from the "isApprentice" intent extra, defaulting to true. It is also sent to the server
     * as is_son (0 when true, 1 when false).
     */
    protected boolean mIsApprentice;                    // 我的徒弟(true) 徒弟的徒弟(false)

    private TitleBarLayout mBarLayout;                  // 顶部返回Bar View
    /**
     * Replaced by each successful page response, so it always holds the latest page's header data
     * and list. It stays null until the first success, and the click handlers do nothing while it
     * is null.
     */
    private ApprenticeDetailResponse mResponse;         // API接口返回数据实体

    /**
     * 加载更多表格内容时使用
     */
    private int mCurrentPage = 1;                       // 列表(当前页)
    private String mOrderKey = "join_time";             // 按什么排序
    private int mOrderVal = 1;                          // 排序方式

    /**
     * 会员特权 图文
     */
    public TextView mTvTargetApprentice, mTvAdvantageTitle, mTvUpgrade, mTvDetail;        // 等级 / 特权声明 / 升级 / 查看详情

    /**
     * 会员特权 list
     */
    private LinearLayout.LayoutParams mBenefitLayoutParams;
    private LinearLayout llBenefitContainer;
    private LayoutInflater mInflater;
    private ProgressBar mProgressBar;

    protected String mFilter = "0"; // 按会员类型筛选
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apprentice_details);

        initView();
    }

    private void initView() {
        // title bar
        mBarLayout = findViewById(R.id.title_bar);
        mBarLayout.setOnBarClickListener(this);
        mBarLayout.setBarTitle("徒弟详情");
        mBarLayout.setBarRightText(getString(R.string.rules));

        mTvAdvantageTitle = findViewById(R.id.tv_advantage_title);
        mTvTargetApprentice = findViewById(R.id.tv_target_apprentice);
        mTvUpgrade = findViewById(R.id.tv_upgrade);
        mTvUpgrade.setOnClickListener(this);
        mTvDetail = findViewById(R.id.tv_detail);
        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mResponse) {
                    VipWelfareLink vipWelfareLink = mResponse.getVip_welfare_link();
                    if(null == vipWelfareLink || TextUtils.isEmpty(vipWelfareLink.getLink())) return;
                    AppChromeActivity.showWebView(v.getContext(), "花灯等级详解", vipWelfareLink.getLink());
                }
            }
        });

        mInflater = LayoutInflater.from(this);

        // VIP福利列表 适配器设置
        mBenefitLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each benefit row added by setupInfo reuses these params, so each row sits 8dp below the
        // previous one.
        mBenefitLayoutParams.topMargin = OtherUtils.dpToPx(8);

        llBenefitContainer = findViewById(R.id.ll_benefit_container);

        // 控件初始化
        mIsApprentice = getIntent().getBooleanExtra("isApprentice", true);
        mTvSortTime = findViewById(R.id.tv_sorttime);
        mTvSortApprenticeNumber = findViewById(R.id.tv_apprenticenumber);
        mSortViewTime = findViewById(R.id.sv_time);
        mSortViewApprenticeNumber = findViewById(R.id.sv_apprenticenumber);
        mViewContainer = findViewById(R.id.ll_content_container);
        mViewEmpty = findViewById(R.id.ll_no_apprentice);
        mProgressBar = findViewById(R.id.progress_bar);
        if (findViewById(R.id.tv_get_apprentice) != null){
            findViewById(R.id.tv_get_apprentice).setOnClickListener(this);
        }

        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new VipApprenticeAdapter(this);
        mAdapter.setIsApprentice(mIsApprentice);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);

        // The first page is requested here, before the load-more listener below is attached.
        request();

        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so the response is treated as a later
                // page and appended. If the request fails, errorWhileLoadPage rolls the page back.
                mCurrentPage++;
                request();
            }
        });
    }

    @Override
    public void onBarRightTextClick() {
        // The rules text comes from the server response, so the popup cannot be shown until the
        // first load has succeeded.
        if(null == mResponse) return;
        String message = mResponse.getVip_welfare_rule();
        PopConfirmView.getInstance()
                .setTitle(getString(R.string.rules))
                .setLayoutId(R.layout.action_rule_popconfirmview)
                .setText(message, true)
                .setNoText("")
                .setYesText("知道了")
                .show(this);
    }

    /**
     * Builds the user-info URL with the current page and the is_son flag, and queues it on the
     * shared Volley queue. Both the success and failure paths hide the progress bar and loading
     * popup and call loadingComplete, so the list can start another load-more afterwards.
     */
    public void request() {
        String v = mIsApprentice ? "0" : "1";
        String url = ApiUtils.getApiUserInfo("inviter_user|vip_gain_list|vip_current_status|vip_welfare_link|vip_welfare_rule&created_in_action=page");
        url += "&page=" + mCurrentPage;
        url += "&is_son=" + v;

        // A JsonObjectRequest with a null body is sent as a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(this);
            // showErrorCode returns true when the response carries an error. In that case the
            // content is hidden only on the first page, so a failed load-more leaves the rows
            // already shown in place.
            if (!MySingleton.showErrorCode(this, response)) {
                mViewContainer.setVisibility(View.VISIBLE);
                // JSON 转 实体
                mResponse = JSON.parseObject(response.toString(), ApprenticeDetailResponse.class);

                // The header is rebuilt on every successful response, including load-more pages,
                // because setupInfo clears the benefit rows before adding them again.
                setupInfo();
                buildData();
            } else {
                if (mCurrentPage <= 1) {
                    mViewContainer.setVisibility(View.GONE);
                }
                errorWhileLoadPage();
            }
            mRecyclerView.loadingComplete();
        }, error -> {
            errorWhileLoadPage();
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(this);
            mRecyclerView.loadingComplete();
        });

        // Each attempt waits 5000 ms before timing out, and the request is retried up to 3 times.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Page 1 calls refresh with true, passing an empty list when nothing came back, and shows the
     * empty view in that case. Later pages call refresh with false and leave the empty view alone.
     */
    private void buildData() {
        if(null == mResponse) return;
        List<Apprentice> list = mResponse.getInviter_user();
        if (mCurrentPage == 1) {
            if (list != null && list.size() != 0) {
                mViewEmpty.setVisibility(View.GONE);
                mAdapter.refresh(true, list);
            } else {
                mViewEmpty.setVisibility(View.VISIBLE);
                mAdapter.refresh(true, new ArrayList<>());
            }
        } else {
            mAdapter.refresh(false, list);
        }

        // The status is NONE when the adapter has no rows at all. Otherwise it is NO_MORE_DATA
        // when this page was empty or the total is under 8 rows, else NORMAL. For example, a first
        // page of 5 rows gives NO_MORE_DATA. A first page of 10 rows gives NORMAL, and an empty
        // second page then gives NO_MORE_DATA.
        LoadMoreRecyclerView.Status status;
        if (mAdapter.getItemCount() == 0) {
            status = LoadMoreRecyclerView.Status.STATUS_NONE;
        } else {
            status = list == null || list.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
            if (mAdapter.getItemCount() < 8) status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        }
        mRecyclerView.setStatus(status);
    }

    private void errorWhileLoadPage() {
        // Undoes the increment made by onLoadMore. For example, a failed load of page 3 returns
        // the counter to 2, so the next scroll requests page 3 again. Page 1 is never decremented
        // below 1.
        if (mCurrentPage != 1) {
            mCurrentPage--;
        }
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            // The list is set back to NORMAL only when rows exist, so the user can trigger
            // load-more again after a failure.
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
            case R.id.tv_upgrade:
                upLegion();
                break;
        }
    }

    @Override
    public void onItemClickListener(Apprentice item) {

    }

    private void upLegion() {
        String url = ApiUtils.upLegion();
        // On success the server's msg is shown as a toast, and the page is reloaded so the header
        // reflects the new status. Network errors are ignored.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                try {
                    ToastUtils.getInstance().showToast(this, response.optString("msg"));
                    request();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void gotoGetApprentice() {
        Intent intent = new Intent(this, ApprenticeActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles the time arrow and clears the count arrow, so only one sort is active at a time. It
     * then records the key and direction and reloads from page 1, so the response replaces the
     * list instead of being appended.
     */
    private void changeTimeSort() {
        mSortViewTime.changeSort();
        updateSortTvColor(mTvSortTime, mSortViewTime.getSortType());
        mSortViewApprenticeNumber.setNoSort();
        updateSortTvColor(mTvSortApprenticeNumber, mSortViewApprenticeNumber.getSortType());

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

        // This mirrors changeTimeSort, with the roles of the two arrows swapped.
        mOrderKey = "inviter_num";
        mOrderVal = mSortViewApprenticeNumber.getSortType();

        PopLoading.getInstance().setText("加载中").show(this);

        mCurrentPage = 1;
        request();
    }

    private void updateSortTvColor(TextView tv, int type) {
        // A sort type of -1 means the column is unsorted and is drawn in black. Any other value
        // marks the active sort and is drawn in pink.
        tv.setTextColor(ContextCompat.getColor(this, type == -1 ? R.color.common_black : R.color.common_pink));
    }

    private void filter() {
        PopupWindow popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.filter_level_layout, null);
        RadioButton rbAll = view.findViewById(R.id.rb_all);
        RadioButton rbVip = view.findViewById(R.id.rb_vip);
        RadioButton rbArmyChief = view.findViewById(R.id.rb_army_chief);
        RadioButton rbKing = view.findViewById(R.id.rb_king);

        // Pre-checks the radio button that matches the current filter, where "0" to "3" stand for
        // all, VIP, army chief and king.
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

        RadioGroup radioGroup = view.findViewById(R.id.rb_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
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
                // Any new choice resets to page 1 and reloads, then closes the popup.
                PopLoading.getInstance().setText("加载中").show(ApprenticeDetailsActivity.this);
                mCurrentPage = 1;
                request();
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(findViewById(R.id.ll_filter));
    }

    /**
     * VIP等级信息 设置
     */
    private void setupInfo() {
        if(null == mResponse) return;
        VipGain vipGain = mResponse.getVip_gain_list();

        try {
            // The old benefit rows are removed first, so reloads and load-more pages do not stack
            // duplicate rows.
            llBenefitContainer.removeAllViews();
            if (null != vipGain.getList() && vipGain.getList().size() > 0) {
                for (int i = 0; i < vipGain.getList().size(); i++) {
                    TextView mTvBenefit = (TextView) mInflater.inflate(R.layout.apprentice_benefit_tv_layout, null);
                    // Each benefit string is rendered as HTML, as are the status text and the link
                    // title below.
                    mTvBenefit.setText(Html.fromHtml(vipGain.getList().get(i)));
                    llBenefitContainer.addView(mTvBenefit, mBenefitLayoutParams);
                }
            }

            mTvAdvantageTitle.setText(vipGain.getTitle());

            mTvTargetApprentice.setText(Html.fromHtml(mResponse.getVip_current_status()));

            VipWelfareLink vipWelfareLink = mResponse.getVip_welfare_link();
            // The detail entry is shown only when the response has a non-empty link title;
            // otherwise it is hidden.
            if(null != vipWelfareLink && !TextUtils.isEmpty(vipWelfareLink.getTitle())) {
                mTvDetail.setVisibility(View.VISIBLE);
                mTvDetail.setText(Html.fromHtml(vipWelfareLink.getTitle()));
            } else {
                mTvDetail.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}
    }
}
