/*
 * Runs the real-name verification screen, where the user enters a name, an ID card number and a
 * bank card number. onCreate inflates the layout and calls initView, which wires the views and
 * clickable text, then initData, which fetches the saved auth record and its type from the server
 * and pre-fills or locks the fields. The shared mAuthType field chooses the submit path: type 1
 * posts straight to the auth-create API through commitDirect, while other types run commit, which
 * checks the ID number and opens IdentityCardAuthActivity for result. Any result coming back
 * resets the form and refreshes the remaining-attempts count through getAuthRestTimes.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.CommitSucDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Auth;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.face.IdentityCardAuthActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the TextWatcher of all three edit fields, so any keystroke in any of them
 * re-evaluates whether the commit button is enabled.
 */
public class AuthNameActivity2 extends BaseActivity implements TextWatcher, View.OnClickListener {


    EditText nameEdit;
    /**
     * 身份证号
     */
    private EditText cardIdEdit;
    /**
     * 银行卡号
     */
    private EditText bankCardEdit;
    private TextView commitButton;
    private static final String ALIPAY_PATTERN_PHONE = "\\d{11}$";
    private static final String ALIPAY_PATTERN_EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * Holds is_auth_type from the server, 0 until the response arrives. A non-zero value locks the
     * name and ID fields, and 1 also routes the commit button to commitDirect.
     */
    private int mAuthType;
    private TextView tv_auth_rest_times;
    private TextView tvTip;
    private StatusView statusView;
    private ScrollView svContent;
    /**
     * When false, commit requires a bank card number and goes through identity-card validation;
     * when true, commit hands off to commitDirect.
     */
    private boolean mIsGeneralizeApk = false;
    private String mBankCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_name2);
        mTitleBar = (TitleBarLayout) findViewById(R.id.topLayout);
        mTitleBar.setBarTitle(R.string.real_name_auth);
        mTitleBar.setOnBarClickListener(this);
        initView();
        initData();
    }

    private void initView() {
        mViewRequestFocus = findViewById(R.id.requestFocus);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        cardIdEdit = (EditText) findViewById(R.id.cardIdEdit);
        bankCardEdit = (EditText) findViewById(R.id.bankCardEdit);
        commitButton = (TextView) findViewById(R.id.commitButton);

        nameEdit.addTextChangedListener(this);
        cardIdEdit.addTextChangedListener(this);
        bankCardEdit.addTextChangedListener(this);
        // getCurrentFocus() returns null when no view holds focus; the empty catch absorbs that so
        // the submit still proceeds.
        commitButton.setOnClickListener(v -> {
            try {
                getCurrentFocus().clearFocus();
            } catch (Exception e) {
            }
            if (mAuthType == 1) {
                commitDirect();
            } else {
                commit();
            }
        });
        tv_auth_rest_times = (TextView) findViewById(R.id.tv_auth_rest_times);

        TextView userAgreement = (TextView) findViewById(R.id.userAgreement);
        // A highlight colour of 0 is fully transparent, so tapping a clickable span leaves no
        // coloured background behind.
        userAgreement.setHighlightColor(0);
        SpannableString redRStringAll = new SpannableString(getString(R.string.auth_always_fail));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF5B6F"));
        // Colours only the first character. The same span instance is also applied to the tip text
        // below.
        redRStringAll.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan appchromeSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(AuthNameActivity2.this, ContactUsActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(0xFFFF4D81);
                ds.setUnderlineText(false);
            }
        };
        // The clickable range starts at a fixed offset of 8, so the auth_always_fail string must
        // have more than 8 characters in every locale or setSpan throws IndexOutOfBoundsException.
        redRStringAll.setSpan(appchromeSpan, 8, redRStringAll.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not forward touches to
        // ClickableSpan.onClick.
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreement.setText(redRStringAll);

        tvTip = findViewById(R.id.tv_tip);
        String tip = getString(R.string.auth_name_tip);
        SpannableString tipSpan = new SpannableString(tip);
        tipSpan.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The offsets 12–20 and 21–end are fixed against the layout of auth_name_tip; a
        // translation shorter than 21 characters makes one of these setSpan calls throw.
        tipSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppChromeActivity.showWebView(AuthNameActivity2.this, "用户协议", ApiUtils.getApiUserAgreement());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF2F3172);
                ds.setUnderlineText(false);
            }
        }, 12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppChromeActivity.showWebView(AuthNameActivity2.this, "隐私协议", ApiUtils.getApiUserAgreement());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF2F3172);
                ds.setUnderlineText(false);
            }
        }, 21, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvTip.setText(tipSpan);
        tvTip.setHighlightColor(0);

        statusView = findViewById(R.id.status_view);
        // The loading state stays visible and the scroll content stays hidden until initData's
        // success callback runs; on a network error only the error message is shown.
        statusView.showLoading();
        svContent = findViewById(R.id.sv_content);
    }

    private void initData() {
        // Requests only the listed user fields, joined with '|'.
        String url = ApiUtils.getApiUserInfo("auth|is_auth|auth_rest_times|is_auth_type");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            statusView.hide();
            svContent.setVisibility(View.VISIBLE);
            // Read before the error-code check, so the type is applied even if the response also
            // carries an error code.
            mAuthType = response.optInt("is_auth_type", 0);
            if (mAuthType != 0) {
                // Runs before the fields are filled, so the bank-card text written by
                // changeAnchorType is overwritten just below. For example, with type 1 the bank
                // field ends up showing the bank id and the button reads "submit" rather than the
                // "next" set by changeAnchorType.
                disableViews();
            }
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                User user = JSONUtil.fromJSON(response, User.class);
                if (user != null) {
                    Auth auth = user.getAuth();
                    if (auth != null) {
                        // Moves focus to a separate view before filling the fields, so neither
                        // edit field holds focus while pre-filled.
                        mViewRequestFocus.requestFocus();
                        nameEdit.setText(auth.getCard_name());
                        cardIdEdit.setText(auth.getCard_id());
                        if (mAuthType != 0) {
                            // 类型1显示银行卡号，其它显示认证类型ID
                            bankCardEdit.setText(mAuthType == 1 ? auth.getBank_id() : auth.getAuth_type_id());
                            if (mAuthType == 1) {
                                commitButton.setText(getResources().getString(R.string.submit));
                            }
                        } else {
                            bankCardEdit.setText("");
                        }
                    } else {
                        // With no auth record, the name field is focused and the keyboard is shown
                        // after 200 ms instead of immediately.
                        nameEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nameEdit.requestFocus();
                                OtherUtils.showSoftInputFromWindow(nameEdit);
                            }
                        }, 200);
                    }
                    String authRestTimes = user.getAuth_rest_times();
                    tv_auth_rest_times.setText(String.format(getString(R.string.remaining_auth_count), authRestTimes));
                    tv_auth_rest_times.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
        });
        // 5 s initial timeout and up to 3 retries. With a backoff multiplier of 1 each retry
        // doubles the timeout, giving 5, 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 禁用姓名和身份证号输入框
     */
    private void disableViews() {
        // Only name and ID are locked; the bank-card field stays editable.
        nameEdit.setEnabled(false);
        cardIdEdit.setEnabled(false);
        changeAnchorType(0);
    }


    /**
     * Uses matches(), so the whole string must fit the pattern, not just a substring.
     */
    private boolean matchPattern(String pattern, String string) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(string);
        return m.matches();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private View mViewRequestFocus;

    // 普通提交
    private void commit() {
        // Full ID-card validation happens here; onTextChanged checks only the length.
        boolean validateAllIdcard = IdcardValidator.isValidatedAllIdcard(cardIdEdit.getText().toString());
        if (!validateAllIdcard) {
            ToastUtils.getInstance().showToast(this, getString(R.string.id_number_not_correct));
            cardIdEdit.requestFocus();
            // Places the cursor at the end of the rejected ID so the user can correct it right
            // away.
            cardIdEdit.setSelection(cardIdEdit.getText().length());
            return;
        }
        if (!mIsGeneralizeApk) {
            // 必须输入银行卡号
            if (TextUtils.isEmpty(bankCardEdit.getText().toString().trim())) {
                ToastUtils.getInstance().showToast(getString(R.string.input_your_bank_id_number));
                return;
            }
            OtherUtils.hideSoftInputFromWindow(nameEdit);
            OtherUtils.hideSoftInputFromWindow(bankCardEdit);
            // Hides the keyboard before leaving for IdentityCardAuthActivity. Its result arrives
            // in onActivityResult with request code 100.
            goIdentityCardValidate();
        } else {
            commitDirect();
        }
    }

    private void commitDirect() {
        if (TextUtils.isEmpty(bankCardEdit.getText().toString().trim())) {
            ToastUtils.getInstance().showToast(getString(R.string.input_your_bank_id_number));
            return;
        }
        PopLoading.getInstance().show(this);
        // Each value is URL-encoded with Uri.encode. Name and ID are sent untrimmed, the bank
        // number is trimmed, and auth_type is always 1 on this path.
        String param = "&card_name=" + Uri.encode(nameEdit.getText().toString()) + "&card_id=" + Uri.encode(cardIdEdit.getText().toString());
        param += "&bank_id=" + Uri.encode(bankCardEdit.getText().toString().trim());
        param += "&auth_type=" + 1;
        String url = ApiUtils.getApiAuthCreate(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(AuthNameActivity2.this);
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                // The gender is acted on only if it is 1 or 2 and differs from the stored value.
                // In that case it is saved and three per-user preference flags are reset; any
                // other value, or no key at all, changes nothing.
                if (response.has("gender")) {
                    int gender = response.optInt("gender", 0);
                    if (gender == 1 || gender == 2) {
                        // 服务器返回男性或者女性，并且和之前的性别不同
                        if (gender != PreferenceManager.getInstance().getUserGender()) {
                            PreferenceManager.getInstance().setUserGender(gender);
                            PreferenceManager2.getInstance().setFirstPayClose(false);
                            PreferenceManager2.getInstance().setAvchatMask(false);
                            PreferenceManager2.getInstance().setAvchatMaskTips(true);
                        }
                    }
                }
                UserHelper.getInstance().refreshUserInfo();
                CommitSucDialog dialog = new CommitSucDialog(AuthNameActivity2.this, R.style.AddBroadcastDialogStyle);
                dialog.show();
                dialog.bindData(getString(R.string.auth_name_suc));
                dialog.setYesClick(v -> AuthNameActivity2.this.supportFinishAfterTransition());
            }
            // Runs after every successful HTTP response, including ones carrying an error code, so
            // the remaining-attempts count reflects the attempt just made.
            getAuthRestTimes();
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
            // The loading popup is hidden on both paths, so a failure never leaves it on screen.
            PopLoading.getInstance().hide(AuthNameActivity2.this);
        });
        // Zero retries: a timed-out create request is not resent automatically, which would
        // otherwise submit the same verification twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
        //点击提交认证
        BuriedPointHelper.doBuriedPoint("200");
    }

    private void goIdentityCardValidate() {
        Intent intent = new Intent(this, IdentityCardAuthActivity.class);
        intent.putExtra("name", nameEdit.getText().toString());
        intent.putExtra("ic_number", cardIdEdit.getText().toString());
        intent.putExtra("is_personal_auth", true);
        // Unlike commitDirect, the bank number is passed here without trimming.
        intent.putExtra("bank_card_number", bankCardEdit.getText().toString());
        startActivityForResult(intent, 100);
    }

    private void getAuthRestTimes() {
        String url = ApiUtils.getApiUserInfo("auth_rest_times");
        // Refreshes only the remaining-attempts label, using the same format string and retry
        // policy as initData.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                User user = JSONUtil.fromJSON(response, User.class);
                if (user != null) {
                    String authRestTimes = user.getAuth_rest_times();
                    tv_auth_rest_times.setText(String.format(getString(R.string.remaining_auth_count), authRestTimes));
                    tv_auth_rest_times.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is enabled only when the trimmed name is non-empty and the untrimmed ID is
        // exactly 15 or 18 characters. For example, 17 digits give alpha 0.5 and a disabled
        // button, while 18 digits enable it. The bank field is not checked here.
        boolean canCommit = nameEdit.getText().toString().trim().length() != 0;
        // 身份证号需为15位或18位
        canCommit = canCommit && (cardIdEdit.getText().toString().length() == 15 || cardIdEdit.getText().toString().length() == 18);
        commitButton.setAlpha(canCommit ? 1f : 0.5f);
        commitButton.setEnabled(canCommit);
    }

    @Override
    public void onBarBackClick() {
        supportFinishAfterTransition();
    }

    /**
     * @param auth_type 主播类型
     */
    private void changeAnchorType(int auth_type) {

        // Puts mBankCardNumber back into the bank field, relabels the button "next" and moves the
        // cursor to the end of that text.
        ContextCompat.getColor(this, R.color.white);
        ContextCompat.getColor(this, R.color.common_black);
        bankCardEdit.setText(mBankCardNumber);
        commitButton.setText(R.string.next);
        bankCardEdit.setSelection(bankCardEdit.getText().toString().length());
    }

    private TitleBarLayout mTitleBar;

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // show_kefu is read only for request 100 with RESULT_OK and non-null data.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            boolean showKefu = data.getBooleanExtra("show_kefu", false);
            if (showKefu) {
                showFeedbackDialog();
            }
        }
        //重置 身份填写页面
        reauth();
    }

    private void reauth() {
        // Clearing the fields fires onTextChanged, which disables the commit button until name and
        // ID are entered again.
        nameEdit.setText("");
        bankCardEdit.setText("");
        cardIdEdit.setText("");
        getAuthRestTimes();
    }

    private void showFeedbackDialog() {
    }
}
