/*
 * Shows the master/apprentice earnings page. It requests the user profile with its invite fields
 * one page at a time, parses it into mUser, turns it into typed row entities for
 * ApprenticeAdapter, and sets the load-more footer state. mCurrentPage is shared by every path:
 * pull-to-refresh and returns from the invite-code or recharge screens reset it to 1, load-more
 * raises it before the request, and a failed load lowers it again. Page 1 builds all header rows
 * plus log rows, while later pages only append log rows. A sticky title is shown once the list
 * scrolls to the log header row.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.MyInviteGuideDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.adapter.ApprenticeAdapter;
import com.pelvonor.chat.modules.apprentice.model.ApprenticeEntity;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ApprenticeActivity extends BaseActivity implements ApprenticeAdapter.ApprenticeClickListener, View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell which started screen has returned.
     */
    private static final int QC_APPRENTICE = 100;
    private static final int QC_UPGRADE = 101;
    private ApprenticeAdapter mAdapter;
    private TitleBarLayout mTitleBarLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    /**
     * Page number sent with each request, starting at 1. onLoadMore raises it before loading and
     * errorWhileLoadPage lowers it if that load fails.
     */
    private int mCurrentPage = 1;
    private LinearLayoutManager mLayoutManager;
    /**
     * Last parsed response, null until the first successful load. onBarRightTextClick and
     * gotoGetApprentice return early while it is null.
     */
    private User mUser;
    private View mViewTitle;
    private View mViewGotoGetApprentice, mViewGotoGetMaster, mLlBtnAtBottom;
    /**
     * Adapter position of the log header row (type 6), set by buildData on page 1. With six rows
     * before it, the value is 6.
     */
    private int mTitleIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apprentice);
        setupView();
    }

    private void setupView() {
        mLlBtnAtBottom = findViewById(R.id.ll_bottom_btn);
        mViewTitle = findViewById(R.id.ll_recommend_broadcast_title);
        ((TextView) findViewById(R.id.tv_title_label)).setText("收益明细");
        mTitleBarLayout = findViewById(R.id.titlebar);

        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle(R.string.master_apprentice);
        mTitleBarLayout.setBarRightText(getString(R.string.rules));

        mViewGotoGetApprentice = findViewById(R.id.tv_get_apprentice);
        mViewGotoGetMaster = findViewById(R.id.tv_get_master);
        mViewGotoGetApprentice.setOnClickListener(this);
        mViewGotoGetMaster.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads from mLayoutManager because it is the manager attached to mRecyclerView in
                // setupView.
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                // The sticky title shows while the log header row or any row after it is the first
                // visible item, and hides while any earlier header row is on top.
                if (firstVisibleItemPosition >= mTitleIndex) {
                    mViewTitle.setVisibility(View.VISIBLE);
                } else {
                    mViewTitle.setVisibility(View.GONE);
                }
            }
        });
        mRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // A pull resets to page 1, so buildData rebuilds the header rows and the adapter receives
        // true as its first refresh argument.
        mRefreshLayout.setOnRefreshListener(() -> {
            mCurrentPage = 1;
            loadData(false);
        });
        //初始化是否可以刷新
        mRefreshLayout.setEnabled(true);
        //设置数据适配器
        mAdapter = new ApprenticeAdapter(this, new ArrayList<ApprenticeEntity>());
        mAdapter.setApprenticeClickListener(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request. If the request fails, errorWhileLoadPage
                // lowers it again so the next load-more asks for the same page.
                mCurrentPage++;
                loadData(false);
            }
        });
        // Shows the swipe spinner for the first load. loadData(false) shows no popup, and both
        // callbacks clear the spinner.
        mRefreshLayout.setRefreshing(true);
        loadData(false);
    }

    private void loadData(boolean needWaiting) {
        // The page number is appended after the field list. With a null body, Volley sends this
        // JsonObjectRequest as a GET.
        String url = ApiUtils.getApiUserInfo("avatar|phone|coins|money|nickname|gender|age|vip_data|master_son_rule|my_inviter_code|inviter_user|inviter_money|inviter_num|inviter_data|inviter_number|inviter_son_number|inviter_log|top_inviter|inviter_page_rates&created_in_action=page") + "&page=" + mCurrentPage;
        // Only onActivityResult passes true. The popup is then hidden in both the success and
        // error callbacks.
        if (needWaiting) PopLoading.getInstance().setText("加载中").show(this);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            mRefreshLayout.setRefreshing(false);
            if (needWaiting){
                PopLoading.getInstance().hide(this);
            }
            // A parse failure or an exception from buildData is handled like a network error, so
            // the page count is rolled back.
            try {
                mUser = JSON.parseObject(response.toString(), User.class);
                List<ApprenticeEntity> data = buildData();
                // The first argument is true only on page 1, where data starts with the rebuilt
                // header rows.
                mAdapter.refresh(mCurrentPage == 1, data);
                showFooterView();
            } catch (Exception e) {
                e.printStackTrace();
                errorWhileLoadPage();
            }
        }, error -> {
            if (needWaiting){
                PopLoading.getInstance().hide(this);
            }
            mRefreshLayout.setRefreshing(false);
            errorWhileLoadPage();
        });
        // Volley grows the timeout by timeout × multiplier on each retry, so the four attempts
        // wait 5 s, 10 s, 20 s and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 根据返回的数据对footer view进行UI操作
     */
    private void showFooterView() {
        // Ends the footer's loading state before any status is chosen, including when no user was
        // parsed.
        mRecyclerView.loadingComplete();
        if (mUser == null) {
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            return;
        }

        List<InviterLog> inviterLog = mUser.getInviter_log();
        LoadMoreRecyclerView.Status status;
        // This repeats the status that buildData already set and overrides it. Twenty entries is
        // treated as a full page: 20 or more leaves loading enabled, while 7 gives NO_MORE_DATA.
        if (mCurrentPage == 1) {
            // An empty first page gives STATUS_NONE, since the placeholder row from buildData
            // already fills the list.
            status = inviterLog == null || inviterLog.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NONE : (inviterLog.size() < 20 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL);
        } else {
            // After page 1, an empty or short page ends paging but never returns to STATUS_NONE.
            status = inviterLog == null || inviterLog.size() < 20 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
        }
        mRecyclerView.setStatus(status);
    }

    private void errorWhileLoadPage() {
        // Page 1 is never lowered, so a failed refresh still leaves the page number at 1.
        if (mCurrentPage != 1) {
            --mCurrentPage;
        }
        // Hides the sticky title when nothing has loaded, since there is no list for it to label.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            mViewTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the rows for one response. On page 1 these are types 9, 1, 2, 3, 4, 5 and 6, in that
     * order. Then comes either one type 7 row (page 1 with no log) or one type 8 row per log
     * entry. If mUser is null this throws, and loadData's catch handles it.
     */
    private List<ApprenticeEntity> buildData() {
        List<ApprenticeEntity> data = new ArrayList<>();
        if (mCurrentPage == 1) {
            // Runs only on page 1, so the bottom buttons are set from the freshest first-page
            // data.
            showView();
            //头部用户信息
            ApprenticeEntity entityUserInfo = new ApprenticeEntity(9);
            entityUserInfo.setUser(mUser);
            data.add(entityUserInfo);
            //msgHint
            ApprenticeEntity entityMsgHint = new ApprenticeEntity(1);
            entityMsgHint.setRateInfo((mUser.getInviter_page_rates()));
            data.add(entityMsgHint);
            //找到我这个徒弟
            ApprenticeEntity entityMyMaster = new ApprenticeEntity(2);
            entityMyMaster.setInviter_code(mUser.getInvitation_code());
            entityMyMaster.setInviter_user(mUser.getTop_inviter());
            data.add(entityMyMaster);
            //寄个人可获得的福利
            ApprenticeEntity entityWelfare = new ApprenticeEntity(3);
            entityWelfare.setInviterData(mUser.getInviter_data());
            data.add(entityWelfare);
            //我的徒弟数量
            ApprenticeEntity entityMyInviterNum = new ApprenticeEntity(4);
            entityMyInviterNum.setInviter_number(mUser.getInviter_num());
            data.add(entityMyInviterNum);
            //我的徒孙
            ApprenticeEntity entityMyInviterSonNum = new ApprenticeEntity(5);
            entityMyInviterSonNum.setInviter_son_num(mUser.getInviter_son_number());
            // The type 5 row receives the apprentice count as well as its own count.
            entityMyInviterSonNum.setInviter_number(mUser.getInviter_num());
            data.add(entityMyInviterSonNum);
            //日志
            data.add(new ApprenticeEntity(6));
            // The header is the last of seven rows, so the index is 7 − 1 = 6.
            mTitleIndex = data.size() - 1;
        }
        List<InviterLog> inviterLog = mUser.getInviter_log();
        if (inviterLog == null || inviterLog.size() == 0) {
            if (mCurrentPage == 1) {
                // The empty placeholder is added only on page 1. A later empty page adds no rows.
                data.add(new ApprenticeEntity(7));
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            } else {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            }
        } else {
            for (int i=0;i<inviterLog.size();i++){
                ApprenticeEntity entity = new ApprenticeEntity(8);
                entity.setInviter_log(inviterLog.get(i));
                data.add(entity);
            }
            if (inviterLog.size() < 20) {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            } else {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            }
        }
        return data;
    }

    /**
     * Shows the bottom button bar. The find-master button stays visible only while the user has no
     * top inviter with a non-empty nickname.
     */
    private void showView() {
        mLlBtnAtBottom.setVisibility(View.VISIBLE);
        InviterUser top_inviter = mUser.getTop_inviter();
        if (top_inviter == null || TextUtils.isEmpty(top_inviter.getNickname())) {
            mViewGotoGetMaster.setVisibility(View.VISIBLE);
        } else {
            mViewGotoGetMaster.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBarRightTextClick() {
        if (mUser == null) return;
        String strRule = mUser.getMaster_son_rule();
        // Shows the rule text from the last response in a confirm popup with a single
        // acknowledgement label.
        PopConfirmView.getInstance().setTitle(getString(R.string.action_calculate)).setLayoutId(R.layout.action_rule_popconfirmview).setText(strRule, true).setNoText("").setYesText("知道了").show(this);
    }

    @Override
    public void onCheckedMyInVitateGuide(InviterUser inviterUser) {
        // As in gotoGetApprentice, an inviter with an empty nickname counts as no master, so the
        // user is told to find one first.
        if (inviterUser == null || TextUtils.isEmpty(inviterUser.getNickname())) {
            ToastUtils.getInstance().showToast("请先拜师");
            return;
        }
        MyInviteGuideDialog myInviteGuideDialog = new MyInviteGuideDialog(this, R.style.AddBroadcastDialogStyle);
        myInviteGuideDialog.show();
        myInviteGuideDialog.bindData(inviterUser);
    }

    @Override
    public void onApprenticeNumberClick() {
        gotoApprenticeListActivity(true);
    }

    @Override
    public void onApprenticeApprenticeNumberClick() {
        gotoApprenticeListActivity(false);
    }

    @Override
    public void onGetScoreClick(InviterData data) {
        //领取积分
        String url = ApiUtils.getApiUserScore();
        PopLoading.getInstance().setText("领取中").show(this);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(this);
            // The success path runs only when showErrorCode returns false for the response.
            if (!MySingleton.showErrorCode(this, response)) {
                ToastUtils.getInstance().showToast("积分领取成功");
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.MONEY);
                // Updates the adapter's score in place without reloading the page.
                mAdapter.refreshScore();
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onUpgradeLevel() {
        // Passes pagerPosition 1 to the recharge screen. Its result triggers a reload whatever the
        // result code.
        startActivityForResult(new Intent(this, RechargeActivity.class).putExtra("pagerPosition", 1), QC_UPGRADE);
    }

    private void gotoApprenticeListActivity(boolean isApprentice) {
        Intent intent = new Intent(this, ApprenticeListWithFilterActivity.class);
        // True comes from the apprentice-count row and false from the row below it (type 5).
        intent.putExtra("isApprentice", isApprentice);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
            case R.id.tv_get_master:
                // Opens the code-entry screen with from=1. Only a RESULT_OK return reloads this
                // page.
                startActivityForResult(new Intent(this, InvitationCodeInputActivity.class).putExtra("from", 1), QC_APPRENTICE);
                break;
        }
    }

    private void gotoGetApprentice() {
        if (mUser == null) return;
        InviterUser top_inviter = mUser.getTop_inviter();
        if (top_inviter == null || TextUtils.isEmpty(top_inviter.getNickname())) {
            ToastUtils.getInstance().showToast("请先拜师");
            return;
        }
        startActivity(new Intent(this, InviteFriendActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches reset to page 1 and load with the popup. QC_APPRENTICE reloads only on
        // RESULT_OK, while QC_UPGRADE reloads even when the user simply backs out.
        if (requestCode == QC_APPRENTICE){
            if (resultCode == RESULT_OK){
                mCurrentPage = 1;
                loadData(true);
            }
        }else if (QC_UPGRADE == requestCode){
            mCurrentPage = 1;
            loadData(true);
        }
        // super is called after the reload has been queued, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
