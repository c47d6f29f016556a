/*
 * Full-width prompt with cancel and recharge buttons. A tap on either button dismisses it, and
 * recharge first opens the one-key recharge view on the activity passed through setActivity, so
 * setActivity must be called before the user can tap recharge. Dismissal clears the stored
 * activity, so the dialog keeps no reference to it afterwards.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.OnekeyRechargeView;

/**
 * 余额不足弹窗
 */
public class NoMoneyDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public NoMoneyDialog(Context context) {
        super(context);
    }


    public NoMoneyDialog(Context context, int theme) {
        super(context, theme);
    }

    protected NoMoneyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_money_dialog_layout);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);

        // The dialog registers itself so that onDismiss drops mAct however the dialog is closed.
        setOnDismissListener(this);
    }

    /**
     * Activity handed to the recharge view. It is null until setActivity is called, and null again
     * after dismissal.
     */
    private Activity mAct;

    public void setActivity(Activity act) {
        mAct = act;
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, that is cancel, only dismisses.
        if (v.getId() == R.id.tv_recharge) {
            OnekeyRechargeView.getInstance().show(mAct, "fudai");
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mAct = null;
    }
}
