/*
 * Shows a consent dialog whose body is one string made of two bracketed document titles joined by
 * a connector. Each title is a clickable span that opens a web page through AppChromeActivity.
 * onCreate sets the layout, routes the cancel and yes buttons to this class's onClick and sizes
 * the window to full width. Either button dismisses the dialog and then notifies the registered
 * LoginXieyiDialogClickListener, if there is one.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.utils.ApiUtils;

public class LoginXieyiDialog extends Dialog implements View.OnClickListener {

    private static final String CONTENT_1 = "《花灯聊天交友用户协议》";
    private static final String CONTENT_2 = "及";
    private static final String CONTENT_3 = "《隐私政策》";

    public interface LoginXieyiDialogClickListener {
        void onCancelClick();

        void onYesClick();
    }

    private TextView mTvTitle, mTvContent, mTvCancel, mTvYes;
    private LoginXieyiDialogClickListener mListener;

    /**
     * The text views are assigned only in onCreate, which Dialog runs on the first show(), so
     * these setters work only after show(). They return this so calls can be chained.
     */
    public LoginXieyiDialog setCancelText(String text) {
        mTvCancel.setText(text);
        return this;
    }

    public LoginXieyiDialog setYesText(String text) {
        mTvYes.setText(text);
        return this;
    }

    public LoginXieyiDialog setTitle(String text) {
        mTvTitle.setText(text);
        return this;
    }

    /**
     * Null is accepted; with no listener, both buttons only dismiss the dialog.
     */
    public void setClickListener(LoginXieyiDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_xieyi_dialog);

        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mTvCancel = findViewById(R.id.cancel);
        mTvYes = findViewById(R.id.yes);

        mTvCancel.setOnClickListener(this);
        mTvYes.setOnClickListener(this);

        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());//设置可点击
        mTvContent.setHighlightColor(Color.parseColor("#00000000")); //设置点击后的颜色为透明，否则会一直出现高亮
        mTvContent.setText(getContentSpannableStr());

        // Set after setContentView so the dialog spans the full width and its height wraps the
        // content.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

    }

    /**
     * The span offsets come from the constant lengths. With 12, 1 and 6 characters, the agreement
     * span covers 0 to 12 and the privacy span covers 13 to 19, so the connector stays plain.
     * Editing any constant moves these offsets with it.
     */
    private SpannableString getContentSpannableStr() {
        StringBuilder sb = new StringBuilder();
        sb.append(CONTENT_1);
        sb.append(CONTENT_2);
        sb.append(CONTENT_3);
        SpannableString spannableString = new SpannableString(sb.toString());
        spannableString.setSpan(new MyClickAbleSpan() {
            @Override
            public void onClick(View widget) {
                AppChromeActivity.showWebView(getContext(), "协议", ApiUtils.getApiUserAgreement());
            }
        }, 0, CONTENT_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MyClickAbleSpan() {
            @Override
            public void onClick(View widget) {
                AppChromeActivity.showWebView(getContext(), "隐私政策", ApiUtils.getApiUserPrivacyAgreement());
            }
        }, CONTENT_1.length() + CONTENT_2.length(), sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public LoginXieyiDialog(Context context) {
        super(context);
    }

    public LoginXieyiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoginXieyiDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the listener runs after the dialog is closed; ids
        // other than cancel and yes are ignored.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                break;
            case R.id.yes:
                dismiss();
                if (mListener != null) {
                    mListener.onYesClick();
                }
                break;
        }
    }

    class MyClickAbleSpan extends ClickableSpan {

        /**
         * Does not call super, so ClickableSpan's default link colour and underline are not
         * applied; both titles draw in one fixed dark grey.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#353535")); //设置文字颜色
        }

        /**
         * Empty base method; each span built in getContentSpannableStr overrides it with the page
         * to open.
         */
        @Override
        public void onClick(View widget) {
        }

    }

}
