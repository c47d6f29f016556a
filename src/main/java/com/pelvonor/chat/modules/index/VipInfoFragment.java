/*
 * Fragment for the VIP membership screen, configured through newInstance arguments that onCreate
 * reads back. initData fetches the user profile, parses it into mUser and drives the rest in
 * order: fillContent (header, level logo, VIP or non-VIP layout, price buttons), then requestAd,
 * then setInviteData. mIsFirstShow is false only after a successful load; it gates a silent reload
 * in onResume and the one-time refresh of the rights list. Clicks on the price buttons record
 * which pay plan was picked in mSelectePos, and the gift button posts a claim and then reloads the
 * whole screen. Every request goes through the shared Volley queue with the same retry policy.
 */
package com.pelvonor.chat.modules.index;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Vip_level_data;
import com.pelvonor.chat.modules.apprentice.ApprenticeDetailsActivity;
import com.pelvonor.chat.modules.index.adpater.VipInfoAdapter;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipInfoFragment extends BaseFragment implements View.OnClickListener{

    private RecyclerView mRecyclerView;
    private TextView mTvOpenYearVipView;
    private TextView mTvOpenMonthVipView;
    private TextView mTvVipTimeOut;
    private TextView mTvVipRight;
    private SimpleDraweeView mSdvVipAd;
    private SimpleDraweeView mSdvUserHeader;
    private TextView mTvUserName;
    private ImageView mIvVipLogo;

    private VipInfoAdapter mAdatper;
    /**
     * Replaced in onCreate by the "created_in" argument, which becomes null if the bundle lacks
     * that key; it is appended to the profile query.
     */
    private String created_in = "index_vip";
    /**
     * True zeroes the bottom bar's bottom margin; false instead sizes the status-bar spacer to the
     * device status bar.
     */
    private boolean mIsInCharge;
    /**
     * Stays true until a load succeeds. While true, onResume does not reload and fillContent
     * refreshes the rights adapter; any parse or fill failure sets it back to true.
     */
    private boolean mIsFirstShow = true;
    /**
     * Index into the first level's pay-time list, set by the price button clicks; -1 until one of
     * them is clicked.
     */
    private int mSelectePos = -1;
    private TextView mViewGetGift;

    private User mUser;

    private View mContentView;
    private View mContentContianerView;
    private View mBottomView;

    private LinearLayout mLlIsVipShow;
    private LinearLayout mLlUserInfoContainer;

    private boolean isDialog;
    /**
     * Set as soon as a profile response arrives, even one that later fails to parse, so loadData
     * fetches only once.
     */
    private boolean mHasLoad = false;
    private String levelDesc;
    public TextView mTvInviteNum;
    private ProgressBar mPbInvite;
    public TextView mTvInviteCondition;
    public TextView mTvInviteTitle;
    private String isShowBtn = "0";
    /**
     * Request code checked in onActivityResult for a returned top inviter.
     */
    private static final int QC_APPRENTICE = 100;

    public static VipInfoFragment newInstance(String created_in, boolean isDialog,boolean mIsInCharge) {
        VipInfoFragment fragment = new VipInfoFragment();
        Bundle args = new Bundle();
        args.putString("created_in",created_in);
        args.putBoolean("isDialog",isDialog);
        args.putBoolean("mIsInCharge", mIsInCharge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            created_in = bundle.getString("created_in");
            isDialog = bundle.getBoolean("isDialog");
            mIsInCharge = bundle.getBoolean("mIsInCharge",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused across view recreation. It must be detached from
        // its old parent first, because ViewGroup.addView throws IllegalStateException for a view
        // that already has a parent.
        if(mContentView == null){
            mContentView = inflater.inflate(R.layout.fragment_index_vip, container, false);
            setupView();
        }else{
            ViewGroup vp = (ViewGroup)mContentView.getParent();
            if(vp!=null){
                vp.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView(){
        mContentContianerView = mContentView.findViewById(R.id.ll_container);
        mBottomView = mContentView.findViewById(R.id.rl_bottom_btn);
        // Content and bottom bar stay hidden until fillContent has real data to show.
        mContentContianerView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        mSdvVipAd = mContentContianerView.findViewById(R.id.sdv_vip_ad);

        if(!mIsInCharge){
            View statusBarView = mContentView.findViewById(R.id.status_bar);
            int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = statusBarHeight;
        }else{
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mContentView.findViewById(R.id.rl_bottom_btn).getLayoutParams();
            layoutParams.bottomMargin = 0;
        }

        mLlIsVipShow = mContentView.findViewById(R.id.ll_isvip_show);
        mLlUserInfoContainer = mContentView.findViewById(R.id.ll_userinfo_container);

        mViewGetGift = mContentView.findViewById(R.id.tv_get_gift);
        mViewGetGift.setOnClickListener(this);

        //vip 权益
        mRecyclerView = mContentView.findViewById(R.id.rv_vip);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdatper = new VipInfoAdapter(getContext(), new ArrayList());
        mRecyclerView.setAdapter(mAdatper);
        mTvOpenYearVipView = mContentView.findViewById(R.id.tv_open_year_vip);
        mTvOpenYearVipView.setOnClickListener(this);

        mTvOpenMonthVipView = mContentView.findViewById(R.id.tv_open_month_vip);
        mTvOpenMonthVipView.setOnClickListener(this);

        mSdvUserHeader = mContentView.findViewById(R.id.sdv_user);
        mTvUserName = mContentView.findViewById(R.id.tv_user_name);
        mIvVipLogo = mContentView.findViewById(R.id.iv_vipicon);

        mSdvUserHeader.setOnClickListener(this);

        mContentView.findViewById(R.id.tv_how_calculate).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_get_right).setOnClickListener(this);

        mTvVipTimeOut = mContentView.findViewById(R.id.tv_timeout);
        mTvVipRight = mContentView.findViewById(R.id.tv_get_right);

        // setOutlineSpotShadowColor exists only from API 28 (P), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CardView cardView = mContentView.findViewById(R.id.cv_content);
            cardView.setOutlineSpotShadowColor(Color.parseColor("#FB396F"));
        }
        mPbInvite = mContentView.findViewById(R.id.pb_invite);
        mTvInviteNum = mContentView.findViewById(R.id.tv_invite_num);
        mTvInviteCondition = mContentView.findViewById(R.id.tv_invite_condition);
        mTvInviteTitle = mContentView.findViewById(R.id.tv_invite_title);

    }

    /**
     * Entry point for the first fetch with a loading popup; after any response, calls do nothing.
     */
    public void loadData(){
        if(!mHasLoad){
            initData(true);
        }
    }

    public void initData(boolean hasLoading){
        if(hasLoading){
            PopLoading.getInstance().setText("加载中").show(getActivity());
        }
        String url = ApiUtils.getApiUserInfo("is_show_btn|avatar|phone|coins|money|nickname|gender|age|vip_data|vip_invite_upgrade|vip_level_data||vip_commission_detail|vip_more_notice|top_inviter&created_in_action=page&created_in=" + created_in);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading popup is hidden on every response, including reloads started with
                // hasLoading false.
                PopLoading.getInstance().hide(getActivity());
                try{
                    mHasLoad = true;
                    mUser = JSON.parseObject(response.toString(), User.class);
                    fillContent();
                    requestAd();
                    setInviteData();
                    mIsFirstShow = false;
                }catch (Exception e){
                    e.printStackTrace();
                    mIsFirstShow = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                PopLoading.getInstance().hide(getActivity());
                mIsFirstShow = true;
            }
        });
        // DefaultRetryPolicy(5000, 3, 1.0f) starts at a 5000 ms timeout. Volley adds timeout ×
        // multiplier on each retry, so up to four attempts run at 5 s, 10 s, 20 s and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    /**
     * 邀请vip 数据设置
     */
    private void setInviteData() {
        // Invite block: title, score with a "点" suffix, HTML condition text, and the progress bar
        // animated to invite_percent.
        if(mUser.getVip_invite_upgrade() != null){
            mTvInviteTitle.setText(mUser.getVip_invite_upgrade().getTitle());
            mTvInviteNum.setText(mUser.getVip_invite_upgrade().getInvite_score()+"点");
            mTvInviteCondition.setText(Html.fromHtml(mUser.getVip_invite_upgrade().getCondition()));
            startProgressAnimation(mUser.getVip_invite_upgrade().getInvite_percent());
        }
    }

    private void fillContent() {
        mContentContianerView.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);

        mTvUserName.setText(mUser.getNickname());
        mSdvUserHeader.setImageURI(OtherUtils.getFileUrl(mUser.getAvatar()));

        Vip_data vip_data = mUser.getVip_data();
        if(vip_data != null){
            // A level of "0" counts as non-VIP; any other level string selects the VIP layout, and
            // ImageRes maps the level to its logo.
            mIvVipLogo.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
            showVipView(!"0".equals(vip_data.getLevel()));
        }else{
            mIvVipLogo.setImageResource(R.drawable.icon_menber_level_0);
            showVipView(false);
        }

        // The rights list comes from the first level entry and is refreshed only on the first
        // successful load, not on later reloads.
        if(mIsFirstShow && mUser.getVip_level_data() != null && mUser.getVip_level_data().size() > 0){
            Vip_level_data levelData = mUser.getVip_level_data().get(0);
            mAdatper.refresh(true,levelData.getVip_rule_text());
        }
    }

    /**
     * 会员等级说明弹窗，每天最多一次
     */
    private void showVipModel(Vip_data vip_data) {
        // Runs only for level "1" or "2", and only if the stored time for this user is not the
        // same day as now. The time is saved before the popup, so the popup appears at most once
        // per day per user id.
        if(("1".equals(vip_data.getLevel()) || "2".equals(vip_data.getLevel()))
                && !OtherUtils.isSameDay(PreferenceManager.getInstance().getVipModelShowTime(String.valueOf(PreferenceManager.getInstance().getUserId())),System.currentTimeMillis())){
            PreferenceManager.getInstance().setVipModelShowTime(String.valueOf(PreferenceManager.getInstance().getUserId()));
            PopConfirmView.getInstance().setTitle(getString(R.string.vip_title))
                    .setLayoutId(R.layout.customview_popconfirmview)
                    .setText(mUser.getVip_data().getUpdate_des())
                    .setNoText(getString(R.string.cancel))
                    .setYesText("查看" )
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "查看" button opens the details screen with levelDesc, replacing
                            // null with an empty string first.
                            Intent intent = new Intent(getActivity(), ApprenticeDetailsActivity.class);
                            if(levelDesc == null){
                                levelDesc = "";
                            }

                            intent.putExtra("level_text",levelDesc);
                            startActivity(intent);
                        }
                    })
                    .show(getContext());
        }
    }

    private void requestAd(){
        String url = ApiUtils.getApiUserInfo("ad_list&code=vip_ad");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When showErrorCode returns true, the response is dropped and the ad view keeps
                // its current state.
                if(MySingleton.showErrorCode(getContext(), response)){
                    return;
                }
                Ad_list adlist = JSONUtil.fromJSON(response, Ad_list.class);
                // The try also covers a null adlist, so any parse gap hides the ad instead of
                // crashing.
                try{
                    List<Ad_list.AdListBean> list = adlist.getAd_list();
                    if (list != null && list.size()>0){
                        mSdvVipAd.setVisibility(View.VISIBLE);
                        mSdvVipAd.setImageURI(OtherUtils.getFileUrl(list.get(0).getContent()));
                        // The click handler captures the list and opens the first ad's custom
                        // target.
                        mSdvVipAd.setOnClickListener(view -> {
                            ADHelper.getInstance();
                            ADHelper.setClick(getContext(),list.get(0).getCustom());
                        });
                    }else {
                        mSdvVipAd.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    mSdvVipAd.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showVipView(boolean isVip){
        // This cast requires the user-info container's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlUserInfoContainer.getLayoutParams();
        if(isVip){
            mLlIsVipShow.setVisibility(View.VISIBLE);
            // In vip_more_notice, entry 0 is kept as levelDesc for the details screen and entry 1
            // is rendered as HTML rights text, so the list needs at least two entries.
            List<String> listDesc = mUser.getVip_more_notice();
            levelDesc = listDesc.get(0);
            mTvVipRight.setText(Html.fromHtml(listDesc.get(1)));
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if(mUser.getVip_level_data() != null && mUser.getVip_level_data().size() > 0){
                mTvVipTimeOut.setText(mUser.getVip_level_data().get(0).getEnd_at_text());
                // can_get "0" disables the gift button and labels it as already claimed;
                // is_can_button "0" hides it entirely.
                if(TextUtils.equals("0",mUser.getVip_level_data().get(0).getCan_get())){
                    mViewGetGift.setEnabled(false);
                    mViewGetGift.setText(R.string.have_got_gift);
                }else{
                    mViewGetGift.setEnabled(true);
                    mViewGetGift.setText(R.string.get_the_gift);
                }

                if("0".equals(mUser.getVip_level_data().get(0).getIs_can_button())){
                    mViewGetGift.setVisibility(View.GONE);
                }else{
                    mViewGetGift.setVisibility(View.VISIBLE);
                }
            }
        }else{
            mLlIsVipShow.setVisibility(View.GONE);
            // Non-VIP users get a fixed 50dp user-info row, and no gift button.
            lp.height = OtherUtils.dpToPx(50);
            mViewGetGift.setVisibility(View.GONE);
        }
        // The price buttons are set in both branches, and only then are the changed layout params
        // applied to the container.
        setPriceButton();
        mLlUserInfoContainer.setLayoutParams(lp);
    }

    /**
     * Maps pay plans to buttons. With 0 plans the bottom bar is hidden; with 1 plan only the year
     * button shows plan 0; with 2 or more, the month button shows plan 0 and the year button plan
     * 1, and later plans get no button. Any exception, such as an empty level list, is swallowed.
     */
    private void setPriceButton() {
        if(mUser.getVip_level_data() == null)return;
        try{
            List<Vip_level_data.VipPayTime> payTimes = mUser.getVip_level_data().get(0).getList();
            if(payTimes.size() == 0){
                mBottomView.setVisibility(View.GONE);
            }else if(payTimes.size() == 1){
                mTvOpenYearVipView.setText(payTimes.get(0).getPrice_desc());
                mTvOpenYearVipView.setVisibility(View.VISIBLE);
            }else{
                mTvOpenMonthVipView.setText(payTimes.get(0).getPrice_desc());
                mTvOpenMonthVipView.setVisibility(View.VISIBLE);
                mTvOpenYearVipView.setText(payTimes.get(1).getPrice_desc());
                mTvOpenYearVipView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }
    }

    private void upgradeVip(){
        // Sends the month of the plan at mSelectePos. After a successful response it toasts the
        // server's msg and reloads without a loading popup.
        String month = mUser.getVip_level_data().get(0).getList().get(mSelectePos).getMonth();
        String params = "&month=" + month;
        String url = ApiUtils.upVip(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(MySingleton.showErrorCode(getContext(),response)){
                    return;
                }
                try {
                    ToastUtils.getInstance().showToast(getContext(),response.optString("msg"));
                    initData(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void innerLazyLoad() {
        super.innerLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a successful first load, returning to the fragment refreshes the data silently.
        if(!mIsFirstShow){
            initData(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Mirrors setPriceButton: with one plan the year button shows plan 0, otherwise plan
            // 1. For example, with two plans a click gives mSelectePos = 1.
            case R.id.tv_open_year_vip:
                if(mUser.getVip_level_data().get(0).getList().size() == 1){
                    mSelectePos = 0;
                }else{
                    mSelectePos = 1;
                }
                openView();
                break;
            case R.id.tv_open_month_vip:
                mSelectePos = 0;
                openView();
                break;
            case R.id.tv_get_gift:
                getVipGift();
                break;
            case R.id.ll_get_right:
                Intent intent = new Intent(getActivity(), ApprenticeDetailsActivity.class);
                // A null levelDesc (non-VIP or not yet loaded) is sent as an empty string.
                if(levelDesc == null){
                    levelDesc = "";
                }

                intent.putExtra("level_text",levelDesc);
                startActivity(intent);
                break;
            case R.id.tv_how_calculate:
                showHowCalculate();
                break;
            default:
                break;
        }
    }

    /**
     * 计算规则
     */
    private void showHowCalculate() {
        // Shows the commission explanation from the profile's vip_commission_detail; the empty
        // no-text is passed along with the yes label.
        PopConfirmView.getInstance().setTitle(getString(R.string.how_to_calculate))
                .setLayoutId(R.layout.how_calculate_popconfirmview)
                .setText(mUser.getVip_commission_detail(),true)
                .setNoText("")
                .setYesText("知道了")
                .show(getContext());
    }

    private void openView(){
    }

    /**
     * 获取vip福利
     */
    private void getVipGift(){
        // The prize dialog opens only for status "ok" with a non-empty prize list. Unless
        // showErrorCode handled the response, the button is then marked as claimed and the screen
        // reloads with a loading popup, whatever the status.
        String url = ApiUtils.getApiUserGetVipPrize()+"&level=1";
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if( MySingleton.showErrorCode(getActivity(), response)){
                        return;
                    }

                    User_Vip_Gift obj = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    if ("ok".equalsIgnoreCase(obj.getStatus())) {
                        List<PrizeBean> prize = obj.getPrize();
                        if(prize != null && !prize.isEmpty()){
                            ReceiveRewardDialog dialog = new ReceiveRewardDialog(getContext(), prize);
                            dialog.show();
                        }

                    }
                    if (mViewGetGift != null) {
                        mViewGetGift.setEnabled(false);
                        mViewGetGift.setText("已领取");
                    }
                    initData(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 邀请进度动画
     */
    private void startProgressAnimation(int monsterAnimationProgress) {
        // Waits 300 ms, then animates "progress" from its current value to the target over 300 ms
        // with deceleration; for example, 20 → 60 eases toward 60.
        mPbInvite.postDelayed(() -> {
            ObjectAnimator animator = ObjectAnimator.ofInt(mPbInvite, "progress", mPbInvite.getProgress(), monsterAnimationProgress);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        },300);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for QC_APPRENTICE that is RESULT_OK and carries "top_inviter" replaces the
        // cached top inviter on mUser.
        if(requestCode == QC_APPRENTICE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("top_inviter")){
            InviterUser user = (InviterUser) data.getExtras().getSerializable("top_inviter");
            mUser.setTop_inviter(user);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
