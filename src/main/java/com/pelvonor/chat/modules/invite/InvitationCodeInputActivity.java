/*
 * Lets the user bind an inviter's code to their account, or skip that step. The "from" launch
 * extra picks the mode. 0, the default, follows login: skip is shown, the back arrow is hidden,
 * back press is ignored, and both skip and a successful bind open the main screen. Any other value
 * hides skip and allows back, and a successful bind returns RESULT_OK to the caller. While the
 * screen opens it also fetches a notice text for the info line.
 */
package com.pelvonor.chat.modules.invite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class InvitationCodeInputActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtInvitationCode;
    private TextView mTvInfo;
    private int mFrom;
    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        // 跳过
        mTitleBarLayout = findViewById(R.id.title);
        mTitleBarLayout.setBarRightText(getString(R.string.skip));
        mTitleBarLayout.setRightTextColor(R.color.common_black);
        mTitleBarLayout.setOnBarClickListener(this);
        // 默认 0 从登录进来，此时显示跳过并隐藏返回
        mFrom = getIntent().getIntExtra("from", 0);
        if (mFrom != 0) {
            mTitleBarLayout.showBarRightText(false);
        } else {
            mTitleBarLayout.showBarRightText(true);
            mTitleBarLayout.getIvBack().setVisibility(View.GONE);
        }
        mTvInfo = findViewById(R.id.tv_no_noble_open);
        mEtInvitationCode = findViewById(com.fy.tablayout.R.id.fade);
        findViewById(R.id.tv_seat_number).setOnClickListener(this);

        getInfo();
    }

    @Override
    public void onBackPressed() {
        // With mFrom 0 the press is swallowed, so the screen can only be left by skipping or by
        // binding a code.
        if (mFrom != 0) {
            finish();
        }
    }

    @Override
    public void onBarRightTextClick() {
        super.onBarRightTextClick();
        pass();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_seat_number: //确定
                ok();
                break;
        }
    }

    private void ok() {
        // Whitespace-only input counts as empty: it shows a prompt and sends no request.
        if (TextUtils.isEmpty(mEtInvitationCode.getText().toString().trim())) {
            ToastUtils.getInstance().showToast(getString(R.string.import_invitation_code));
            return;
        }
        bindInviter();
    }

    private void pass() {
        toMain();
        finish();
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", true);
        // The speed-dating flag is forwarded only when this screen was itself launched with
        // login_dialog set to true.
        if(getIntent().getBooleanExtra("login_dialog",false)){
            intent.putExtra("startSpeedDatingActivity", true);
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to the front and
        // removes the activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void bindInviter() {
        String invitationCode = mEtInvitationCode.getText().toString().trim();
        PopLoading.getInstance().show(this);
        // The trimmed code is URL-encoded so spaces, ampersands or non-ASCII text cannot break the
        // query; for example "a b&c" becomes "a%20b%26c".
        String params = "&key=inviter&value=" + Uri.encode(invitationCode);
        String url = ApiUtils.getApiUserSet(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(this);
            // Only a false result from showErrorCode counts as success; otherwise the screen stays
            // open so the user can try again.
            if (!MySingleton.showErrorCode(this, response)) {
                ToastUtils.getInstance().showToast(getString(R.string.success_from_master));
                if (mFrom == 0) {
                    toMain();
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });


        // A 5 second timeout with zero retries means each tap sends exactly one bind attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void getInfo() {
        String url = ApiUtils.getApiUserInfo("index_notice_text");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                String info = response.optString("index_notice_text");
                // A missing or empty notice leaves the info view showing whatever text the layout
                // gave it.
                if (!TextUtils.isEmpty(info)) {
                    // Only the asterisk sits inside the font tag, so only it turns red; info is
                    // appended as is, so any HTML in the server text is rendered too.
                    String leftPart = "<font color='#FF5B6F'>*</font>";
                    String wholePart = leftPart + info;
                    mTvInfo.setText(HtmlCompat.fromHtml(wholePart, HtmlCompat.FROM_HTML_MODE_COMPACT));
                }
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }


}
