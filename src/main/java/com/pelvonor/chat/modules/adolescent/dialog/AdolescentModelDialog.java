/*
 * Shows a full-width prompt about adolescent mode with two buttons and hands the first button's
 * result to the hosting context. Every constructor casts the given context to
 * NoticeDialogListener, so a context that doesn't implement it fails with ClassCastException when
 * the dialog is built. Callers set the new-user flag through setNewUser before the click. The
 * confirm button reports that flag and dismisses, while the other button opens
 * AdolescentNotOpenActivity and dismisses without calling back.
 */
package com.pelvonor.chat.modules.adolescent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentNotOpenActivity;

public class AdolescentModelDialog extends Dialog implements View.OnClickListener {
    private NoticeDialogListener mNoticeDialogListener;
    /**
     * Passed unchanged to the listener on confirm; stays false unless setNewUser is called.
     */
    private boolean isNewUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_adolescent_model_dialog);
        // Touches outside the dialog do not close it; this call leaves the back key's behavior
        // unchanged.
        setCanceledOnTouchOutside(false);
        initView();
        adaptiveWindow();
    }

    private void initView() {
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_go_adolescent).setOnClickListener(this);
    }

    /**
     * Stretches the window to the full screen width, while its height follows the inflated layout.
     */
    private void adaptiveWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    /**
     * Activity activity 下级必须实现接口，规定的dia的点击事件
     */
    public interface NoticeDialogListener {
        void onAdolescentDialogClick(boolean isNewUser);
    }

    public AdolescentModelDialog(Context context) {
        // A theme id of 0 leaves the theme choice to Dialog's default.
        this(context,  0);
    }

    public AdolescentModelDialog(Context context, int themeResId) {
        super(context, themeResId);
        mNoticeDialogListener = (NoticeDialogListener) context;
    }

    protected AdolescentModelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mNoticeDialogListener = (NoticeDialogListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                mNoticeDialogListener.onAdolescentDialogClick(isNewUser);
                this.dismiss();
                break;
            case R.id.tv_go_adolescent:
                // Unlike tv_ok, this path never notifies the listener.
                getContext().startActivity(new Intent(getContext(), AdolescentNotOpenActivity.class));
                this.dismiss();
                break;
        }
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }
}
