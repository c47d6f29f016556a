/*
 * Shows the consent dialog that users see before using the app. Its message joins a lead-in, two
 * tappable agreement titles, a connector and an HTML body, and those parts are turned into one
 * styled text. Tapping either title opens that agreement's web address from ApiUtils in a viewer.
 * Agree dismisses the dialog and notifies the listener set by setDialogClickListener. Decline
 * dismisses it and calls the application's exit(). The span offsets come from the plain lengths of
 * the first four constants, so those four must stay free of HTML markup.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.ApiUtils;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    private TextView mTvContent;
    /**
     * The first four parts hold plain text only. Their character counts fix where the two
     * clickable spans start and end.
     */
    private static final String CONTENT_1 = "请您充分阅读并理解";
    private static final String CONTENT_2 = "《用户服务协议》";
    private static final String CONTENT_3 = "及";
    private static final String CONTENT_4 = "《用户隐私政策》";
    /**
     * Only this part carries HTML; the br and font tags are turned into line breaks and colored
     * text by Html.fromHtml.
     */
    private static final String CONTENT_5 = "<br><br>1、在您浏览使用时，<font color='#353535'>我们会收集您的设备信息、操作日志等用于平台安全风控，并申请存储权限用于下载及缓存。</font><br><br>2、在您使用上传、分享、视频等服务时，<font color='#353535'>我们需要获取您设备的摄像头、麦克风、相册、地理位置、存储空间等权限，但该等权限均需经您明示授权才会为实现功能或服务时使用。</font><br><br>您可以在相关页面访问、修改、删除您的个人信息或管理您的授权。";

    private AgreementDialogClickListener mListener;

    public void setDialogClickListener(AgreementDialogClickListener listener) {
        this.mListener = listener;
    }

    public AgreementDialog(Context context) {
        super(context);
    }

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AgreementDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_dialog);

        mTvContent = findViewById(R.id.tv_content);
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        //设置setMovementMethod才会响应ClickableSpan的点击事件
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setText(getContent());
        // A fully transparent highlight stops a tapped link from showing a colored press
        // background.
        mTvContent.setHighlightColor(Color.parseColor("#00000000"));

        // Widens the window to the full screen width and lets its height follow the content; this
        // runs after setContentView so the window attributes already exist.
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    private SpannableString getContent() {
        StringBuilder content = new StringBuilder();
        content.append(CONTENT_1);
        content.append(CONTENT_2);
        content.append(CONTENT_3);
        content.append(CONTENT_4);
        content.append(CONTENT_5);

        // Html.fromHtml leaves the markup-free leading text unchanged, so plain-string offsets
        // still match positions in the parsed text.
        SpannableString span = new SpannableString(Html.fromHtml(content.toString()));

        //设置点击事件
        span.setSpan(new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        }, CONTENT_1.length(), CONTENT_1.length() + CONTENT_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new MyClickSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(ApiUtils.getApiUserPrivacyAgreement());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        }, CONTENT_1.length() + CONTENT_2.length() + CONTENT_3.length(), CONTENT_1.length() + CONTENT_2.length() + CONTENT_3.length() + CONTENT_4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first in both branches, so the dialog is closed before the app exits or
        // the listener runs.
        switch (v.getId()) {
            case R.id.cancel:
                //不同意按钮
                dismiss();
                MyApplication.getInstance().exit();
                break;
            case R.id.yes:
                //同意按钮
                dismiss();
                // Without a listener, Agree only closes the dialog.
                if (mListener != null) {
                    mListener.onAgreeYesClick();
                }
                break;
        }
    }

    //自定义span
    class MyClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#336FBC"));
            ds.setUnderlineText(false);
        }
    }


    public interface AgreementDialogClickListener {

        /**
         * 同意弹窗
         */
        void onAgreeYesClick();

    }

}
