/*
 * Confirmation dialog that shows a user's avatar and nickname with Cancel and Yes buttons. The
 * caller registers a MasterBindDialogClickListener and must call show() before bindData, because
 * the views are looked up in onCreate. Cancel closes the dialog and then notifies the listener;
 * Yes only notifies it, so the listener decides when to close.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;

public class MasterBindDialog extends Dialog implements View.OnClickListener {
    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName, mTvMessage;

    /**
     * Optional; with no listener, both buttons run only their built-in behaviour.
     */
    private MasterBindDialogClickListener mListener;

    public interface MasterBindDialogClickListener {
        void onCancelClick();
        void onYesClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_bind_dialog);
        mSdvAvatar = findViewById(R.id.sdv_avatar_dialog);
        mTvName = findViewById(R.id.tv_name_dialog);
        mTvMessage = findViewById(R.id.tv_content_dialog);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);
        // Widens the window to the full screen width and lets its height wrap the content.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void setDialogBtnClickListener(MasterBindDialogClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Fails if it is called before onCreate, because the views are still null then.
     */
    public void bindData(User user) {
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        mTvName.setText(user.getNickname());
    }

    public MasterBindDialog(Context context) {
        super(context);
    }

    public MasterBindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MasterBindDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                // The dialog is dismissed before the listener runs, so the callback sees it
                // closed.
                dismiss();
                if (mListener != null) mListener.onCancelClick();
                break;
            case R.id.yes:
                // Yes does not dismiss; the listener must call dismiss() itself if the dialog
                // should close.
                if (mListener != null) mListener.onYesClick();
                break;
        }
    }

}
