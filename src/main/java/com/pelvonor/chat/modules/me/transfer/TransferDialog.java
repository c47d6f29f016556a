/*
 * A confirmation dialog for a coin transfer that shows the recipient's avatar and name, the amount
 * that will be consumed and the service fee, then reports the user's choice. The caller must call
 * show() before setData, because the views are bound in onCreate, and must set an
 * OnTransferListener before the transfer button can be tapped. Confirming calls the listener and
 * then dismisses; cancelling only dismisses.
 */
package com.pelvonor.chat.modules.me.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

public class TransferDialog extends Dialog implements View.OnClickListener {
    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName, mTvAmount, mTvCost;
    private String to_uid;
    private String mMount;
    private OnTransferListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_transfer);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_name);
        mTvAmount = findViewById(R.id.tv_amount);
        mTvCost = findViewById(R.id.tv_cost);
        findViewById(R.id.tv_transfer).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Wrap-content height with full width sizes the dialog to its content across the screen.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void setData(String avatar, String nick, String id, String amount, String input, String output, String transfer_ratio) {
        mMount = amount;

        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(avatar));
        mTvName.setText(nick);
        to_uid = id;
        // The "[dd]" token is passed to WealthUtil.formatWealth together with 20 dp width and
        // height values; output is the consume figure and input is the service fee from the
        // preview response.
        String formatActivation = String.format(": [dd] %s", OtherUtils.format3Num(output));
        mTvAmount.setText(WealthUtil.formatWealth(getContext(), formatActivation, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));
        String formatKeep = String.format("%s : [dd] %s", transfer_ratio, OtherUtils.format3Num(input));
        mTvCost.setText(WealthUtil.formatWealth(getContext(), formatKeep, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));
    }

    protected TransferDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TransferDialog(Context context) {
        super(context);
    }

    public TransferDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_transfer:
                // The listener is called without a null check, so tapping transfer before
                // setOnTransferListener throws NullPointerException.
                listener.onTransfer();
                this.dismiss();
                break;
        }
    }

    public void setOnTransferListener(OnTransferListener listener) {
        this.listener = listener;
    }

    public interface OnTransferListener {
        void onTransfer();
    }

}
