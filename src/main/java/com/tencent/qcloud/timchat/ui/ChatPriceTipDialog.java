/*
 * Shows a full-width dialog with the send-message tip from PreferenceManager, rendered as HTML.
 * Its don't-show-again box writes its state to PreferenceManager on every toggle. Close only
 * dismisses the dialog. OK dismisses it and then calls ChatSendListener.doSendContinue, if a
 * listener was set, so the caller can go on sending.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.tencent.qcloud.timchat.Interface.ChatSendListener;

public class ChatPriceTipDialog extends Dialog implements View.OnClickListener {

    private TextView mTvDesc;
    /**
     * Null until setChatSendListener is called; while null, OK only closes the dialog.
     */
    private ChatSendListener mChatSendListener;

    public void setChatSendListener(ChatSendListener chatSendListener) {
        mChatSendListener = chatSendListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_price_tip);
        // Outside taps do not close it, so close and OK are the only buttons that end it.
        setCanceledOnTouchOutside(false);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        mTvDesc = findViewById(R.id.tv_desc);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        CheckBox cbNotShowAnyMore = findViewById(R.id.cb_not_show_again);
        cbNotShowAnyMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saved on each toggle, so the last state is kept whichever button closes the
                // dialog.
                PreferenceManager.getInstance().setNotShowPriceTipAnyMore(isChecked);
            }
        });

        // The stored tip is HTML, and Html.fromHtml turns its markup into styled text.
        mTvDesc.setText(Html.fromHtml(PreferenceManager.getInstance().getSendMessageTip()));
    }


    public ChatPriceTipDialog(Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    public ChatPriceTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChatPriceTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // Dismissed before the callback, so any sending started there runs with the dialog
            // already gone.
            dismiss();
            if (mChatSendListener != null) {
                mChatSendListener.doSendContinue();
            }
        }
    }

}
