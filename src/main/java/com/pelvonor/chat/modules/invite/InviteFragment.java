/*
 * Shows the user's invite earnings and forwards actions to the hosting InviteActivity. On the
 * first view creation it finds the views, attaches click listeners, and sends a Volley request for
 * the inviter data. When that request succeeds, setData stores the parsed InviterData and fills
 * the text and image views. The rule-detail button reads the stored data, so it does nothing until
 * the request has succeeded. The claim button sends a separate request, and on success it shows a
 * popup and replaces the displayed amount with the returned one. Other buttons ask InviteActivity
 * to open the detail panel, the rank panel or the share popup.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class InviteFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Stays null until an inviter_data response is parsed in setData; onClick checks it before
     * opening the rule dialog.
     */
    private InviterData inviterData;

    private TextView mTvInviteMoney;
    private TextView mTvSumMoney; // 累计收益
    private TextView mTvTodayMoney; // 今日收益
    private TextView mTvDownLine; // 下线人数
    private View mBtnDownLine; // 点击查看
    private View mBtnInviteReceive; // 领取收益
    private View mDownLineLabel; // 我的徒弟标签
    private View mBtnDetail; // 收益明细
    private View mBtnRank; // 查看我的桃李榜
    private ImageView mIvRulePic; // 收益%
    private TextView mTvTips; // 提示
    private View mBtnRuleDetail; // 规则详情
    private View mBtnSendInvite; // 发送邀请

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is cached, initData runs once per fragment instance, not on every view
        // recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mass_texting, container, false);
            initView();
            initListener();
            initData();
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mTvInviteMoney = rootView.findViewById(R.id.tv_online);
        mTvSumMoney = rootView.findViewById(R.id.tv_voice_audit_status);
        mTvTodayMoney = rootView.findViewById(R.id.userAgreementButton);
        mTvDownLine = rootView.findViewById(R.id.tv_invite_title);
        mBtnDownLine = rootView.findViewById(R.id.btn_exchange);
        mBtnInviteReceive = rootView.findViewById(R.id.btn_left);
        mDownLineLabel = rootView.findViewById(R.id.tv_invited);
        mBtnDetail = rootView.findViewById(R.id.btn_emoticon);
        mBtnRank = rootView.findViewById(R.id.btn_receive_vip2);
        mIvRulePic = rootView.findViewById(R.id.iv_want_talk);
        // This ID comes from another library's R class, not the app's own.
        mTvTips = rootView.findViewById(com.lihang.R.id.up);
        mBtnRuleDetail = rootView.findViewById(R.id.btn_small);
        mBtnSendInvite = rootView.findViewById(R.id.btn_staff_video_selector);
    }

    private void initListener() {
        mBtnDownLine.setOnClickListener(this);
        mBtnInviteReceive.setOnClickListener(this);
        mDownLineLabel.setOnClickListener(this);
        mBtnDetail.setOnClickListener(this);
        mBtnRank.setOnClickListener(this);
        mBtnRuleDetail.setOnClickListener(this);
        mBtnSendInvite.setOnClickListener(this);
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("inviter_data");
        // Volley sends a GET when the request body is null; the listeners run on the main thread,
        // so views can be updated directly.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // When showErrorCode returns true, the response is not parsed and the views keep
                // their current content.
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    return;
                }
                // If the response has no inviter_data key, the views are left unchanged and
                // inviterData stays as it was.
                if (response.has("inviter_data")) {
                    InviterData inviterInfo = JSON.parseObject(response.get("inviter_data").toString(), InviterData.class);
                    setData(inviterInfo);
                }

            } catch (Exception e) {
                // Parse or display errors are only logged, so the screen keeps its previous
                // values.
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(getActivity(), error);
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0: each retry keeps the 5000 ms
        // timeout, for up to four attempts.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private void setData(InviterData data) {
        // A null result is ignored, so earlier data and views are kept.
        if (data == null) {
            return;
        }
        inviterData = data;
        // Only the money value goes through format3Num; the other fields are shown as received.
        mTvInviteMoney.setText(OtherUtils.format3Num(data.getMoney()));
        mTvSumMoney.setText(data.getSum_money());
        mTvTodayMoney.setText(data.getToday_money());
        mTvDownLine.setText(data.getDownline());
        mTvTips.setText(data.getTips());
        // The stored picture path is first turned into a full URL by getFileUrl and then loaded
        // into the image view.
        OtherUtils.displayImage(getActivity(), OtherUtils.getFileUrl(data.getPercent_pic()), mIvRulePic);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exchange: // 下线人数
            // The count button and the label both open the same page.
            case R.id.tv_invited:
                downLine();
                break;
            case R.id.btn_left: // 领取收益
                inviteReceive();
                break;
            case R.id.btn_emoticon: // 收益明细
                detail();
                break;
            case R.id.btn_receive_vip2: // 桃李榜
                rank();
                break;
            case R.id.btn_small: // 规则详情
                // 数据尚未加载时没有规则内容
                if (inviterData != null) {
                    ruleDetail(inviterData.getIntro());
                }
                break;
            case R.id.btn_staff_video_selector: // 发送邀请
                sendInvite();
                break;
        }
    }

    /**
     * Claims the invite earnings; on success the displayed balance comes from the response, not
     * from a new inviter_data request.
     */
    private void inviteReceive() {
        String url = ApiUtils.getApiVipGetInviteMoney();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    return;
                }
                // The popup is shown before the amount is read, so it still appears when the
                // response has no invite_money key.
                showInviteReceiveSuccess();
                if (response.has("invite_money")) {
                    String amount = response.getString("invite_money");
                    // Guards against the view not being available when the response arrives.
                    if (mTvInviteMoney != null) {
                        mTvInviteMoney.setText(OtherUtils.format3Num(amount));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(getActivity(), error);
        });
        // Zero retries: the claim is sent once with a 5000 ms timeout and is not re-sent
        // automatically if that times out.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private void showInviteReceiveSuccess() {
        PopInfoView.getInstance().setTitle("领取成功").setText("可在\"我的积分\"中查看").show(getActivity());
    }

    /**
     * Passes index 1, which in InviteDetailFragment's pager is the InviteUserFragment page.
     */
    private void downLine() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showDetailFragment(1);
        }
    }

    /**
     * Passes index 0, which in InviteDetailFragment's pager is the InviteTodayDetailFragment page.
     */
    private void detail() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showDetailFragment(0);
        }

    }

    /**
     * Passes index 0, which in InviteRankFragment's pager is the InviteTeacherRankFragment page.
     */
    private void rank() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRankFragment(0);
        }
    }

    private void ruleDetail(String content) {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRuleDetailDialog(content);
        }
    }

    private void sendInvite() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showSharePopWindow();
        }
    }
}
