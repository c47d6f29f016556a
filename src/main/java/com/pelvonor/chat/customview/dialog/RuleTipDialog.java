/*
 * Full-width dialog that shows a title and content text with a close icon. The three-argument
 * constructor stores both strings and applies a fixed dialog style, and onCreate inflates the
 * layout and copies the strings into the text views. The theme-only and cancelable constructors
 * leave title and content null.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class RuleTipDialog extends Dialog {
    private String title;
    private String content;

    private TextView tvTitle;
    private TextView tvContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_tip_dialog);
        tvTitle =  (TextView) findViewById(R.id.tv_dialog_title);
        tvContent =  (TextView) findViewById(R.id.tv_dialog_content);
        View btnClose = findViewById(R.id.iv_close_dialog);
        // The close icon is the only control wired up here, and it dismisses the dialog.
        btnClose.setOnClickListener(view -> {
            dismiss();
        });

        // The stored strings are applied only here, when the dialog is first created.
        tvTitle.setText(title);
        tvContent.setText(content);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
    }


    public RuleTipDialog(Context context, String title ,String content) {
        this(context, R.style.CommonDialogStyle);
        this .title = title;
        this .content = content;
    }

    public RuleTipDialog(Context context, int theme) {
            super(context, theme);
        }

    protected RuleTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
