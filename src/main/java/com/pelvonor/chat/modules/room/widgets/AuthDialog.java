/*
 * Full-screen real-name verification dialog. The user enters an ID card number and a name, plus a
 * phone number and SMS code when the phone section is shown. Each show overload decides whether
 * that section is visible and stores the choice in isShowPhoneCode, which commit later reads to
 * decide what to validate and send. getCode requests the SMS and starts a 60-second countdown
 * driven by countDownHandler, during which the code button stays disabled; dismissing the dialog
 * stops the countdown. A successful commit may update the stored gender, refreshes the user info
 * and closes the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.SimpleTextChangedListener;
import com.pelvonor.chat.utils.ToastUtils;

public class AuthDialog extends AppCompatDialog {

    private Context context;

    private InputMethodManager imm;
    private EditText cardNumberEdit;
    private EditText nameEdit;
    private View codeTitleView;
    private EditText codeEdit;
    private View phoneNumberTitleView;
    private EditText phoneNUmberEdit;
    private View line3;
    private View line4;
    private TextView mHint;
    private TextView mTitle;

    /**
     * Defaults to true, but both show overloads overwrite it before the dialog appears.
     */
    private boolean isShowPhoneCode = true;

    /**
     * The layout is set and the views are bound here, so every view field exists before either
     * show overload runs. Because the dialog is not cancelable, back presses and outside taps
     * don't close it; only the cancel button or a successful commit does.
     */
    public AuthDialog(@NonNull Context context) {
        super(context, 0);
        this.context = context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.dialog_auth);
        setWindowAttributes();
        setCancelable(false);
        initView();

        // countDownHandler's field initializer runs before this constructor body, and initView has
        // already set getCodeButton, so both exist here. Dismissing stops any running countdown,
        // so on the next show the button is enabled again if the phone field still holds 11
        // characters.
        setOnDismissListener(dialog -> {
            countDownHandler.removeMessages(200);
            countDown = 0;
            getCodeButton.setEnabled(phoneNUmberEdit.getText().toString().trim().length() == 11);
        });
    }

    private void initView() {
        cardNumberEdit = findViewById(R.id.cardNumber);
        nameEdit = findViewById(R.id.name);
        phoneNUmberEdit = findViewById(R.id.phoneNumber);
        codeEdit = findViewById(R.id.code);
        // line3 and the title are looked up with ids from the com.lihang R class rather than this
        // app's R.
        line3 = findViewById(com.lihang.R.id.line3);
        line4 = findViewById(R.id.line4);
        mHint = findViewById(R.id.hint);
        mTitle = findViewById(com.lihang.R.id.title);

        phoneNumberTitleView = findViewById(R.id.phoneNUmberTitle);
        codeTitleView = findViewById(R.id.codeTitle);
        getCodeButton = findViewById(R.id.getCode);
        getCodeButton.setOnClickListener((View v) -> getCode());
        phoneNUmberEdit.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only at exactly 11 raw characters (spaces counted) and while no
                // countdown is running.
                getCodeButton.setEnabled(s.length() == 11 && countDown == 0);
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener((View v) -> dismiss());
        findViewById(R.id.okButton).setOnClickListener((View v) -> commit());

        TextView userAgreement = findViewById(R.id.userAgreement);
        // A transparent highlight stops a colored box from being drawn behind a tapped link.
        userAgreement.setHighlightColor(Color.TRANSPARENT);
        // Characters 12–19 and 21–28 (span ends are exclusive) of the auth_user_agreement string
        // become links to the user agreement and the privacy agreement. The offsets are fixed, so
        // the link text must stay at those positions in every translation. A string shorter than
        // 29 characters makes setSpan throw.
        SpannableString spanText = new SpannableString(userAgreement.getResources().getString(R.string.auth_user_agreement));
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MyWebView.getInstance()
                        .setTitle("协议")
                        .setUrl(ApiUtils.getApiUserAgreement())
                        .show(context);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                // Both links draw bold and underlined in the fixed ARGB color 0xFFFF4D81.
                ds.setColor(0xFFFF4D81);
                ds.setUnderlineText(true);
            }
        }, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MyWebView.getInstance()
                        .setTitle("协议")
                        .setUrl(ApiUtils.getApiUserPrivacyAgreement())
                        .show(context);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(0xFFFF4D81);
                ds.setUnderlineText(true);
            }
        }, 21, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreement.setText(spanText);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // The window fills the screen with a 0.4 dim behind a transparent background, and
        // ADJUST_RESIZE resizes the layout when the keyboard opens instead of letting it cover the
        // fields.
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void commit() {
        // Checks run in order: ID number, name, then phone and code only in phone mode. The first
        // failure shows a toast and returns without a request.
        if (!IdcardValidator.isValidatedAllIdcard(cardNumberEdit.getText().toString())) {
            ToastUtils.getInstance().showToast(getContext(), "请输入正确的身份证号码");
            return;
        }
        if (nameEdit.getText().toString().trim().length() == 0) {
            ToastUtils.getInstance().showToast(getContext(), "请输入姓名");
            return;
        }
        if (isShowPhoneCode) {
            // Only lengths are checked, after trimming: 11 characters for the phone and 6 for the
            // code.
            if (phoneNUmberEdit.getText().toString().trim().length() != 11) {
                ToastUtils.getInstance().showToast(getContext(), "请输入正确的手机号码");
                return;
            }
            if (codeEdit.getText().toString().trim().length() != 6) {
                ToastUtils.getInstance().showToast(getContext(), "验证码错误");
                return;
            }
        }

        // Only the name is percent-encoded with Uri.encode; the ID number, phone and code are
        // appended trimmed but as typed.
        String condition = "&card_id=" + cardNumberEdit.getText().toString().trim() +
                "&card_name=" + Uri.encode(nameEdit.getText().toString().trim());
        if (isShowPhoneCode) {
            condition += "&phone=" + phoneNUmberEdit.getText().toString().trim() +
                    "&code=" + codeEdit.getText().toString().trim();
        }
        String url = ApiUtils.getApiAuthPreCreate(condition);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            // Only a gender of 1 or 2 that differs from the stored value is saved, and that change
            // also resets three PreferenceManager2 flags. A missing gender, 0, any other value or
            // an unchanged gender leaves the preferences alone.
            if (response.has("gender")) {
                int gender = response.optInt("gender", 0);
                if ((gender == 1 || gender == 2) && gender != PreferenceManager.getInstance().getUserGender()) {
                    PreferenceManager.getInstance().setUserGender(gender);
                    PreferenceManager2.getInstance().setFirstPayClose(false);
                    PreferenceManager2.getInstance().setAvchatMask(false);
                    PreferenceManager2.getInstance().setAvchatMaskTips(true);
                }
            }
            UserHelper.getInstance().refreshUserInfo();
            ToastUtils.getInstance().showToast(getContext(), getContext().getString(R.string.auth_success));
            dismiss();
            // Tracking event 180 is logged only after a successful reply, while 170 is logged as
            // soon as the request is queued, whatever the outcome.
            BuriedPointHelper.doBuriedPoint("180");
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // 5 s timeout with up to 3 retries; with multiplier 1.0 the timeout doubles on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
        BuriedPointHelper.doBuriedPoint("170");

    }

    /**
     * Seconds left in the SMS countdown; 0 means idle, which the phone watcher requires before it
     * enables the code button.
     */
    private int countDown = 0;
    private TextView getCodeButton;
    /**
     * Runs on the looper of the thread that constructed the dialog. Each message takes one second
     * off countDown and reposts what=200 one second later until it reaches 0, then restores the
     * button text and re-enables the button only for an 11-character phone. Starting from 60, the
     * first tick shows "59s", so the button keeps its old text for the first second and the chain
     * ends 60 s after the send.
     */
    private Handler countDownHandler = new Handler(msg -> {
        countDown--;
        if (countDown == 0) {
            getCodeButton.setText(R.string.get_code);
            getCodeButton.setEnabled(phoneNUmberEdit.getText().toString().trim().length() == 11);
            return true;
        }
        getCodeButton.setText(countDown + "s");
        msg.getTarget().sendEmptyMessageDelayed(200, 1000);
        return true;
    });

    private void getCode() {
        // No length check here: a valid phone is implied only by the button being enabled at 11
        // characters.
        String phone = phoneNUmberEdit.getText().toString().trim();
        // The request is signed with a Unix time in seconds and an MD5 of a fixed prefix, the
        // phone and that same time, so the phone and time in the URL must equal the ones hashed.
        long time = System.currentTimeMillis() / 1000;
        String url = ApiUtils.getApiUserSms("&type=auth&phone=" + phone +
                "&time=" + time +
                "&key=" + OtherUtils.md5_code("YOUR_SMS_SALT" + phone + time));
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            ToastUtils.getInstance().showToast(getContext().getString(R.string.verification_code_has_been_sent));
            // Only a successful reply starts the countdown; clearing pending 200 messages first
            // ensures that only one tick chain ever runs.
            countDown = 60;
            countDownHandler.removeMessages(200);
            countDownHandler.sendEmptyMessageDelayed(200, 1000);
            getCodeButton.setEnabled(false);
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // No retries, so one tap sends at most one SMS request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sets the mode commit will use and shows or hides the seven phone-section views. Showing the
     * section also resets the code button text, which the dismiss listener leaves untouched.
     */
    public void show(boolean isShowPhoneCode) {
        this.isShowPhoneCode = isShowPhoneCode;
        if (!isShowPhoneCode) {
            phoneNumberTitleView.setVisibility(View.GONE);
            phoneNUmberEdit.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            codeTitleView.setVisibility(View.GONE);
            codeEdit.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
        } else {
            phoneNumberTitleView.setVisibility(View.VISIBLE);
            phoneNUmberEdit.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            codeTitleView.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
            getCodeButton.setText(R.string.get_code);
        }
        super.show();
        // The focus and keyboard request is posted 300 ms after show(), once the window is
        // attached, and forces the keyboard open on the name field.
        cardNumberEdit.postDelayed(() -> {
            nameEdit.requestFocus();
            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        }, 300);
    }

    /**
     * Same as show(boolean), but first applies the title and hint; a null or empty value leaves
     * whatever those views already show, including text from an earlier call.
     */
    public void show(boolean isShowPhoneCode, String title, String hint) {
        this.isShowPhoneCode = isShowPhoneCode;
        if (!isShowPhoneCode) {
            phoneNumberTitleView.setVisibility(View.GONE);
            phoneNUmberEdit.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            codeTitleView.setVisibility(View.GONE);
            codeEdit.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
        } else {
            phoneNumberTitleView.setVisibility(View.VISIBLE);
            phoneNUmberEdit.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            codeTitleView.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
            getCodeButton.setText(R.string.get_code);
        }
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            mHint.setText(hint);
        }
        super.show();
        cardNumberEdit.postDelayed(() -> {
            nameEdit.requestFocus();
            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        }, 300);
    }
}
