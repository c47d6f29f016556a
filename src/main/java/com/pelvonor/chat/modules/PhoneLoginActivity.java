/*
 * Drives sign-in by phone number and SMS code: the user types a number, asks for a code, then
 * submits both to UserHelper for login. Asking for a code posts the number with a second-based
 * timestamp and an MD5 digest, and starts a 60-second lockout on the request button that
 * CountDownHandler ticks once a second. If the server answers "need_captcha", a captcha dialog
 * opens and the request is re-sent with the captcha fields, without restarting the lockout. The
 * login result comes back through the listener set in setCallBack, which routes to a
 * profile-completion screen or to MainActivity.
 */
package com.pelvonor.chat.modules;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBar;
    private ImageView mIvClear;
    private EditText mEtPhone;
    private EditText mEtSmsCode;
    private TextView mTvGetValidateCode;
    /**
     * Holds the flag from the last login callback, so that jump() can pass it on to MainActivity.
     */
    private boolean mIsNewUser;
    private boolean isCheckedAgreement = false;
    private CountDownHandler mHandler;
    /**
     * Countdown state for the request-code button: 60 means idle and a new request is allowed, and
     * 1 to 59 means a lockout is running and clicks are ignored.
     */
    private int mCountDownSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        isCheckedAgreement = OtherUtils.isGeneralizeApk(this);
        // Created before the views are wired up, so the first click on the request-code button
        // already has a handler to start the countdown.
        mHandler = new CountDownHandler(this);

        initTitle();
        initLayout();
        // Login results reach this screen only through this listener, so it must be registered
        // before login() can be triggered.
        setCallBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every return to the foreground, so this screen's routing is the one
        // installed even if another screen set its own listener in the meantime.
        setCallBack();
    }

    private void initLayout() {
        mIvClear = findViewById(R.id.iv_clear);
        mIvClear.setOnClickListener(this);
        mEtSmsCode = findViewById(R.id.et_validate_code);
        mTvGetValidateCode = findViewById(R.id.tv_get_validate_code);
        mTvGetValidateCode.setOnClickListener(this);
        mEtPhone = findViewById(R.id.et_phone);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the number field has text.
                PhoneLoginActivity.this.mIvClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // The request-code text is highlighted only when at least 11 characters are
                // entered and no countdown is running. For example, 10 digits, or 11 digits while
                // mCountDownSeconds is 42, both keep the grey colour.
                int colorId = s.length() >= 11 && PhoneLoginActivity.this.mCountDownSeconds == 60 ?
                        R.color.send_gift_1 : R.color.gala_desc_color;
                PhoneLoginActivity.this.mTvGetValidateCode.setTextColor(ContextCompat.getColor(PhoneLoginActivity.this, colorId));
            }
        });
        // Login is started through NoDoubleClickListener, constructed with 1000, rather than a
        // plain click listener.
        findViewById(R.id.tv_phoneLogin_sure).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                login();
            }
        });
    }

    private void setCallBack() {
        // Called by UserHelper after a login attempt. It records whether the user is new, both
        // here and on MyApplication, and picks the next screen from perfectUserInfo.
        UserHelper.getInstance().setOnLoginListener((isNewUser, perfectUserInfo) -> {
            mIsNewUser = isNewUser;
            MyApplication.getInstance().setNewUser(isNewUser);
            // The loading popup shown in login() is closed here on the result path, because
            // login() only hides it itself when validation fails.
            if (PopLoading.getInstance() != null) {
                PopLoading.getInstance().hide(PhoneLoginActivity.this);
            }
            // Codes 1 to 4 send the user to the profile step that is still missing (gender,
            // avatar, nickname, age), and this screen finishes. Any other value counts as
            // complete.
            switch (perfectUserInfo) {
                case 1:
                    Intent intent = new Intent(PhoneLoginActivity.this, GenderSelectActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    Intent intent1 = new Intent(PhoneLoginActivity.this, UploadingAvatarActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
                case 3:
                    Intent intent2 = new Intent(PhoneLoginActivity.this, LoginSetNickNameActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                case 4:
                    Intent intent3 = new Intent(PhoneLoginActivity.this, LoginSetAgeActivity.class);
                    startActivity(intent3);
                    finish();
                    break;
                default:
                    jump();
            }
        });
    }

    private void jump() {
        toMainActivity(mIsNewUser);
    }

    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);
        // When this screen was opened with the "login_dialog" extra, MainActivity is also asked to
        // open speed dating.
        if (getIntent().getBooleanExtra("login_dialog", false)) {
            intent.putExtra("startSpeedDatingActivity", true);
        }
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity instance already in the task and drops
        // any screens above it, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void initTitle() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(getString(R.string.phone_log_in));
        mTitleBar.setOnBarClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops a pending countdown tick so countDown() does not run on a destroyed screen.
            mHandler.removeMessages(1);
        }
    }

    private void login() {
        // The loading popup is shown before validation, so each early return below has to hide it
        // again.
        PopLoading.getInstance().show(this);
        String code = mEtSmsCode.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            PopLoading.getInstance().hide(this);
            ToastUtils.getInstance().showToast(getString(R.string.input_phone_num));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            PopLoading.getInstance().hide(this);
            ToastUtils.getInstance().showToast(getString(R.string.input_validate_code));
            return;
        }
        // 手机号登录
        UserHelper.getInstance().login(this, "phone",
                phone, code, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing the text also runs the TextWatcher, which hides this icon and greys the
                // request-code button.
                mEtPhone.setText("");
                break;
            case R.id.tv_get_validate_code:
                // A user click carries no captcha data. Passing false marks it as a fresh request
                // that must start its own countdown.
                getValidateCode(false, "", "", "", "", "");
                break;
        }
    }

    private void getValidateCode(boolean isCountDown, String appid, String ticket, String randstr, String route, String key) {
        // A fresh request (false) goes ahead only when idle (60). A captcha retry (true) skips
        // that check, because its countdown is already running. Either way, fewer than 11
        // characters stops it with a toast.
        if (isCountDown || mCountDownSeconds == 60) {
            if (mEtPhone.getText().length() < 11) {
                ToastUtils.getInstance().showToast(getString(R.string.import_correct_phone));
                return;
            }
        } else {
            return;
        }

        // The timestamp is in seconds and goes into both the "time" field and the digest.
        long time = System.currentTimeMillis() / 1000;
        // MD5 over a fixed prefix, the phone text and the same timestamp. For example, phone
        // 13800000000 and time 1700000000 hash the string prefix + "13800000000" + "1700000000".
        String hash = OtherUtils.md5_code("SMS_HASH_SALT" + mEtPhone.getText().toString() + time);

        Map<String, String> map = new ArrayMap<>();
        map.put("scene", "login");
        // The country code is always sent as 86.
        map.put("phone_code", "86");
        map.put("phone", mEtPhone.getText().toString());
        map.put("time", String.valueOf(time));
        map.put("hash", hash);

        // The c_ fields are sent only on the retry path, where appid comes from the captcha
        // dialog's onSuccess.
        if (!TextUtils.isEmpty(appid)) {
            map.put("c_id", appid);
            map.put("c_route", route);
            map.put("c_key", key);
            map.put("c_ticket", ticket);
            map.put("c_rand", randstr);
        }

        NormalPostRequest normalPostRequest = new NormalPostRequest(ApiUtils.getSmsCode(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // A status of "ok" needs no action here, and the countdown started below simply
                // keeps running.
                if (!"ok".equalsIgnoreCase(response.optString("status"))) {
                    if ("need_captcha".equalsIgnoreCase(response.optString("err_code"))) {
                        JSONObject errMsgDetail = response.optJSONObject("err_msg_detail");
                        if (errMsgDetail != null) {
                            String detailRoute = errMsgDetail.optString("route");
                            String detailKey = errMsgDetail.optString("key");
                            MySingleton.getInstance().showTCaptchaDialog(PhoneLoginActivity.this, "", detailRoute, detailKey, new CaptchaListener() {
                                @Override
                                public void onSuccess(String appid, String ticket, String randstr) {
                                    // Re-sends with the captcha result and the route and key from
                                    // this response. Passing true skips the idle check and does
                                    // not restart the countdown.
                                    getValidateCode(true, appid, ticket, randstr, detailRoute, detailKey);
                                }
                            });
                        } else {
                            // Any failure other than a usable captcha prompt stops the countdown,
                            // re-enables the button and shows the server's error.
                            mHandler.removeMessages(1);
                            resetGetValidateCodeButton();
                            MySingleton.showErrorCode(PhoneLoginActivity.this, response);
                        }
                    } else {
                        mHandler.removeMessages(1);
                        resetGetValidateCodeButton();
                        MySingleton.showErrorCode(PhoneLoginActivity.this, response);
                    }
                }
            }
        }, error -> {
            // A network failure also cancels the countdown, so the user can ask again at once.
            MySingleton.showVolleyError(PhoneLoginActivity.this, error);
            mHandler.removeMessages(1);
            resetGetValidateCodeButton();
        }, map);
        MySingleton.getInstance().sendRequest(normalPostRequest);

        // The countdown starts as soon as the request is queued, before any reply. The first tick
        // runs at once and shows 59, then one tick per second follows, so the button is locked for
        // about 59 seconds.
        if (!isCountDown) {
            mCountDownSeconds = 60;
            mHandler.sendEmptyMessage(1);
        }
    }

    private void resetGetValidateCodeButton() {
        // Setting 60 marks the button idle again, so the next click passes the check in
        // getValidateCode.
        mCountDownSeconds = 60;
        int colorId = mEtPhone.getText().toString().length() >= 11 ?
                R.color.send_gift_1 : R.color.gala_desc_color;
        mTvGetValidateCode.setText(R.string.get_validate_code);
        mTvGetValidateCode.setTextColor(ContextCompat.getColor(this, colorId));
    }

    public void countDown() {
        // Each tick lowers the count by one. On reaching 0 it goes back to 60 and restores the
        // button text and colour without scheduling another tick. Otherwise it shows the seconds
        // left in grey and queues the next tick.
        mCountDownSeconds--;
        if (mCountDownSeconds == 0) {
            mCountDownSeconds = 60;
            mTvGetValidateCode.setText(R.string.get_validate_code);
            int colorId = mEtPhone.getText().toString().length() >= 11 ?
                    R.color.send_gift_1 : R.color.gala_desc_color;
            mTvGetValidateCode.setTextColor(ContextCompat.getColor(this, colorId));
        } else {
            mTvGetValidateCode.setText(String.format(getString(R.string.reget_validate_code), mCountDownSeconds));
            mTvGetValidateCode.setTextColor(ContextCompat.getColor(this, R.color.gala_desc_color));
            // Message 1 is the only message this screen sends. Removing it, as onDestroy and the
            // failure paths do, stops the countdown.
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Static with a WeakReference, so queued ticks do not keep a finished activity alive. It
     * ignores msg.what and treats every message as a tick.
     */
    static class CountDownHandler extends Handler {

        private WeakReference<PhoneLoginActivity> weak;

        public CountDownHandler(PhoneLoginActivity activity) {
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, ticks are dropped silently.
            if (weak.get() != null) {
                weak.get().countDown();
            }
        }
    }

}
