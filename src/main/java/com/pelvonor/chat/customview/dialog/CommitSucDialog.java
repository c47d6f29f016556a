/*
 * Shows a full-width dialog with a message and a single confirm button. bindData needs the views
 * that onCreate looks up, so it only works once the dialog has been created, i.e. after show().
 * Tapping confirm dismisses the dialog first and then forwards the same click to the listener set
 * through setYesClick.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;

public class CommitSucDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvYes;
    private View.OnClickListener mYesClickListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commit_suc_dialog);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvYes = (TextView) findViewById(R.id.yes);
        tvYes.setOnClickListener(this);

        // The width is stretched to match the parent and the height wraps the content, overriding
        // the theme's window size.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public void bindData(String tips) {
        tvTitle.setText(tips);
    }

    public void setYesClick(View.OnClickListener onClickListener) {
        mYesClickListener = onClickListener;
    }

    public CommitSucDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                dismiss();
                // With no listener set, a tap simply closes the dialog.
                if (mYesClickListener != null) {
                    mYesClickListener.onClick(v);
                }
                break;
        }
    }
}
