/*
 * Shows the invite screen: the user's avatar, nickname, VIP level, invite earnings, invitation
 * code and invitee counts, with buttons to share, claim earnings and open details. initView binds
 * the views and puts "0" placeholders in the count rows; onResume calls initData each time, which
 * requests the listed user fields, parses them into mUser and calls setData to fill the views.
 * mUser stays null until the first successful response, and the click handlers read it, so sharing
 * is refused until then. All clicks go through one NoDoubleClickListener that picks the action
 * from the view id.
 */
package com.pelvonor.chat.modules.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.share.GalaShareDialog;
import com.pelvonor.chat.customview.BaseInfoEditItemLayout;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.VipLevelView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.widgets.AutoLayoutView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;

import org.json.JSONObject;

public class VipActivity extends BaseActivity {
    public AutoLayoutView mAutoLayoutView;
    public TextView mBtnReceive;//领取金币
    public TextView mTvInvitation;//立即邀请
    public TextView mTvInvitation1;//立即邀请
    public TextView mTvInvited;//我是被邀请
    public SimpleDraweeView mSdvAvatar;
    public TextView mTvNickname;
    public VipLevelView mVipLevleView;
    public TextView mTvMoney;
    public BaseInfoEditItemLayout mLayoutInvitationCode;
    public BaseInfoEditItemLayout mLayoutInvitee;
    public BaseInfoEditItemLayout mLayoutLv2Invitee;
    public BaseInfoEditItemLayout mLayoutTeam;
    public BaseInfoEditItemLayout mLayoutTeamRecharge;
    /**
     * Replaced on each successful initData response; read by setData and by the invite and copy
     * click handlers.
     */
    public User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    public void initView() {
        TitleBarLayout titlebar = findViewById(R.id.titlebar);
        // The right menu icon opens the rules page through onBarRightMoreMenuClick.
        titlebar.setBarTitle(R.string.invite);
        titlebar.setRightMenuIcon(R.drawable.icon_rules);
        titlebar.showRightMoreMenuIcon(true);
        titlebar.setOnBarClickListener(this);

        mAutoLayoutView = findViewById(R.id.auto_layout_view);
        mBtnReceive = findViewById(R.id.btn_receive);
        mTvInvitation = findViewById(R.id.tv_invitation);
        mTvInvitation1 = findViewById(R.id.tv_invitation1);
        mTvInvited = findViewById(R.id.tv_invited);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvNickname = findViewById(R.id.tv_nickname);
        mVipLevleView = findViewById(R.id.vip_levle_view);
        mTvMoney = findViewById(R.id.tv_money);
        mLayoutInvitationCode = findViewById(R.id.layout_invitation_code);
        mLayoutInvitee = findViewById(R.id.layout_invitee);
        mLayoutLv2Invitee = findViewById(R.id.layout_lv2_invitee);
        mLayoutTeam = findViewById(R.id.layout_Team);
        mLayoutTeamRecharge = findViewById(R.id.layout_team_recharge);

        mLayoutInvitationCode.setLeftText(R.string.invitation_code);
        mLayoutInvitee.setLeftText(R.string.invitee);
        mLayoutLv2Invitee.setLeftText(R.string.lv2_invitee);
        mLayoutTeam.setLeftText(R.string.team);
        mLayoutTeamRecharge.setLeftText(R.string.team_recharge);

        // These placeholders stay until the first response; the invitee row alone is set with the
        // extra true flag, matching its call in setData.
        mLayoutInvitee.setContent("0",true);
        mLayoutLv2Invitee.setContent("0");
        mLayoutTeam.setContent("0");
        mLayoutTeamRecharge.setContent("0");

        // Only the invitee row gets a click listener; the other count rows are for display only.
        mLayoutInvitee.setOnClickListener(mNoDoubleClickListener);
        mTvMoney.setOnClickListener(mNoDoubleClickListener);
        mTvInvitation.setOnClickListener(mNoDoubleClickListener);
        mTvInvitation1.setOnClickListener(mNoDoubleClickListener);
        mTvInvited.setOnClickListener(mNoDoubleClickListener);
        mBtnReceive.setOnClickListener(mNoDoubleClickListener);
    }


    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_receive:
                    getApiVipGetInviteMoney();
                    break;
                case R.id.tv_invitation:
                case R.id.tv_invitation1:
                    // Sharing needs a loaded user with a non-empty invitation code; before the
                    // first response, or without a code, the please_first_word toast is shown
                    // instead.
                    if (mUser == null || TextUtils.isEmpty(mUser.getInvitation_code())) {
                        ToastUtils.getInstance().showToast(getString(R.string.please_first_word));
                        return;
                    }
                    showShare();
                    break;
                case R.id.tv_money:
                    startActivity(new Intent(VipActivity.this, VipDetailsActivity.class));
                    break;
                case R.id.layout_invitee:
                    startActivity(new Intent(VipActivity.this, InviteeActivity.class));
                    break;
            }

        }
    };

    @Override
    public void onBarRightMoreMenuClick() {
        super.onBarRightMoreMenuClick();
        // The rules page is loaded from the API host root in a web view titled with the rules
        // string.
        MyWebView.getInstance()
                .setTitle(getString(R.string.rules))
                .setUrl(ApiUtils.getHost())
                .show(this);
    }

    /**
     * Claims invite earnings with a single request; the response is only checked for an error code
     * and a network error is ignored, so the figures on screen change only when initData next
     * runs, for example on the next resume.
     */
    public void getApiVipGetInviteMoney() {

        String url = ApiUtils.getApiVipGetInviteMoney();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (MySingleton.showErrorCode(VipActivity.this, response)) {
                    return;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // A 5000 ms timeout with 0 retries, so each tap sends the claim request once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void initData() {
        // Pipe-separated list of the user fields this screen needs; getApiUserInfo builds the
        // request URL from it.
        String params = "invitation_code|vip_data|nickname|avatar|inviter_data|inviter_num|inviter_lv2_num|inviter_team_num";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    // An error code leaves mUser and the views as they were.
                    if (MySingleton.showErrorCode(VipActivity.this, response)) {
                        return;
                    }

                    // Parsed with fastjson into User, not read from the org.json object Volley
                    // delivers.
                    mUser = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), User.class);

                    setData();
                }, error -> {
                    MySingleton.showVolleyError(VipActivity.this, error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setData() {
        // Guards a call made before any user has been loaded.
        if (mUser == null) return;

        // The level view becomes visible only once VIP data is present; without it, it keeps the
        // visibility the layout gives it.
        if (mUser.getVip_data() != null) {
            mVipLevleView.setLevel(mUser.getVip_data().getLevel());
            mVipLevleView.setVisibility(View.VISIBLE);
        }
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(mUser.getAvatar()));
        mTvNickname.setText(mUser.getNickname());
        // The bracketed marker is put in front of the money text, and WealthUtil.formatWealth
        // turns the whole string into the displayed text, given two 24 dp size arguments.
        String money = String.format("[bb]%s", mUser.getInviter_data().getMoney());
        mTvMoney.setText(WealthUtil.formatWealth(VipActivity.this, money, OtherUtils.dpToPx(24), OtherUtils.dpToPx(24)));

        // Without a code the auto-layout view is shown and the second invite button hidden; with
        // one, those flip and the code row gets a copy icon.
        if (TextUtils.isEmpty(mUser.getInvitation_code())) {
            mLayoutInvitationCode.setContent("");
            mAutoLayoutView.setVisibility(View.VISIBLE);
            mTvInvitation1.setVisibility(View.GONE);
        } else {
            mAutoLayoutView.setVisibility(View.GONE);
            mTvInvitation1.setVisibility(View.VISIBLE);
            mLayoutInvitationCode.setContent(mUser.getInvitation_code());
            // The copy listener reads mUser when tapped, so it copies the code of the latest
            // loaded user.
            mLayoutInvitationCode.setIcon(R.drawable.icon_copy, true, new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    OtherUtils.copyToClipboard(VipActivity.this, mUser.getInvitation_code());
                    ToastUtils.getInstance().showToast(getString(R.string.copy_success));
                }
            });
        }

        // Counts and the team recharge figure replace the 0 placeholders from initView on every
        // load.
        mLayoutInvitee.setContent(mUser.getInviter_num(),true);
        mLayoutLv2Invitee.setContent(mUser.getInviter_lv2_num());
        mLayoutTeam.setContent(mUser.getInviter_team_num());
        mLayoutTeamRecharge.setContent(mUser.getInviter_data().getRecharge());

    }

    private void showShare() {
        final GalaShareDialog galaShareDialog;

        // The dialog is built with true and shown under the tag share; the invitation code itself
        // is not passed to it here.
        galaShareDialog = GalaShareDialog.newInstance(true);
        galaShareDialog.show(getSupportFragmentManager(), "share");
    }

}
