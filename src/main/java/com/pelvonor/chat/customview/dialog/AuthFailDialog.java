/*
 * Tells the user that verification failed and offers three buttons: retry, contact support, or
 * close. Retry and close both dismiss the dialog and then pass the click to the listener set by
 * setReAuthClick. Contact opens ContactUsActivity. Touches outside the dialog do not close it, so
 * one of the buttons must be used.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.me.ContactUsActivity;

public class AuthFailDialog extends Dialog implements View.OnClickListener {

    /**
     * Stored by setKeFuClick but never invoked; the contact button always opens ContactUsActivity
     * itself.
     */
    private View.OnClickListener mKeFuClickListener;
    private View.OnClickListener mReAuthClickListener;
    private TextView mTvTitle;

    public AuthFailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_fail_dialog);

        findViewById(R.id.tv_redo).setOnClickListener(this);
        findViewById(R.id.tv_connect_kefu).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        mTvTitle = findViewById(R.id.tv_title);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        setCanceledOnTouchOutside(false);

    }

    /**
     * mTvTitle is only found in onCreate, so this must be called after the dialog has been shown
     * at least once.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setKeFuClick(View.OnClickListener listener) {
        this.mKeFuClickListener = listener;
    }

    public void setReAuthClick(View.OnClickListener listener) {
        this.mReAuthClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close is treated the same as retry, so the caller gets the re-auth callback either way.
        if (id == R.id.tv_redo || id == R.id.cancel) {
            dismiss();
            if (mReAuthClickListener != null) {
                mReAuthClickListener.onClick(v);
            }
        } else if (id == R.id.tv_connect_kefu) {
            // Starting from the dialog's context; the activity is launched before the dialog goes
            // away.
            getContext().startActivity(new Intent(getContext(), ContactUsActivity.class));
            dismiss();
        } else {
            // Reached by no registered view, since only the three buttons above get this listener.
            dismiss();
        }

    }
}
