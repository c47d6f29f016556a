/*
 * Asks the user for a WeChat ID in a full-width dialog. Close clears the field and dismisses the
 * dialog. Save trims the input, rejects an empty value with a toast, and otherwise clears the
 * field, dismisses, and passes the ID to the listener set by setOnSaveWechatClickListener. The
 * field is cleared on every exit path that closes the dialog, so the next show starts empty.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.ToastUtils;

public class BindWechatDialog extends Dialog implements View.OnClickListener {
    private EditText mEtWebchat;
    private OnSaveWechatClickListener mListener;

    public BindWechatDialog(Context context) {
        super(context);
    }

    public BindWechatDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BindWechatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_wechat_dialog);

        // The field exists only after onCreate, and both click paths below read it.
        mEtWebchat = (EditText) findViewById(R.id.et_wechat);
        findViewById(R.id.fl_close).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);


        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    public void setOnSaveWechatClickListener(OnSaveWechatClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_close:
                // Clearing before dismiss means a reopened dialog does not show the old text.
                if (mEtWebchat != null) {
                    mEtWebchat.setText("");
                }
                dismiss();
                break;
            case R.id.save:
                onSaveClick();
                break;
        }
    }

    private void onSaveClick() {
        // Trimming means input of only spaces counts as empty, and the listener gets the ID
        // without surrounding spaces.
        String wechat = mEtWebchat.getText().toString().trim();
        if (TextUtils.isEmpty(wechat)) {
            ToastUtils.getInstance().showToast("请输入微信号");
            return;
        }

        // With no listener, Save does nothing after validation: the dialog stays open and keeps
        // its text.
        if (mListener != null) {
            mEtWebchat.setText("");
            dismiss();
            // The callback runs last, after the field is cleared and the dialog dismissed, so the
            // ID is passed from the local copy.
            mListener.onSaveWechatClick(wechat);
        }
    }

    public interface OnSaveWechatClickListener {
        /**
         * 点击保存微信号
         *
         * @param webChat 输入的微信号
         */
        void onSaveWechatClick(String webChat);
    }
}
