/*
 * Builds and shows a full-screen dialog for editing a room's name, notice or password, chosen by
 * one of the DIALOG_TYPE strings, and reports the outcome through one of two listeners.
 * showRoomInforDialog configures the text field for the given type and opens the keyboard once the
 * dialog is visible. onClick decides what a button does by comparing its current label with string
 * resources, so relabelling a button changes its behaviour. In locked mode the buttons first read
 * change-password and unlock, and tapping the former relabels them to cancel and ok and enables
 * editing. Every closing path hides the keyboard, then dismisses and nulls the dialog.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Description:修改信息的弹窗
 */
public class VoiceRoomEditInforDialog implements View.OnClickListener {

    private Context mContext;

    private Dialog mDialog;

    private EditText mEditText;

    private TextView mComfirm;

    private TextView cancalButton;

    public final static String DIALOG_TYPE_ROOM_NAME = "room_name";

    public final static String DIALOG_TYPE_ROOM_LOCKED = "room_locked";

    public final static String DIALOG_TYPE_ROOM_UKLOCK = "room_uklock";

    public final static String DIALOG_TYPE_ROOM_NOTICE = "room_notice";

    private IOnResultBackListener mListener;

    private IOnResultRemoveListener mRemoveListener;


    public void setOnResultRemoveListener(IOnResultRemoveListener mRemoveListener) {
        this.mRemoveListener = mRemoveListener;
    }

    /**
     * 房间资料编辑窗口
     */
    public void showRoomInforDialog(Context mContext, String hind, String type, IOnResultBackListener mListener) {
        // A null context returns without showing anything. type must be non-null, because equals
        // is called on it; hind pre-fills the field in the name, notice and locked modes.
        if (mContext == null) {
            return;
        }
        // Only the application context is stored; the dialog itself is built from the context
        // passed in.
        this.mContext = mContext.getApplicationContext();
        this.mListener = mListener;

        // Any earlier dialog is dismissed here. mDialog is then always null below, so every call
        // builds a new dialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_voice_room_edit);
        }

        // Clearing these flags lets the field take focus and the input method attach. Resize mode
        // shrinks the window above the keyboard, and the keyboard starts hidden until the show
        // listener opens it.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEditText = mDialog.findViewById(R.id.dialog_voice_room_edit);
        mComfirm = mDialog.findViewById(R.id.dialog_voice_room_comfirm);
        cancalButton = mDialog.findViewById(R.id.dialog_voice_room_cancel);
        cancalButton.setOnClickListener(this);

        // Tapping the background area closes the dialog without a result.
        mDialog.findViewById(R.id.bgLayout).setOnClickListener(view -> {
            OtherUtils.hideSoftInputFromWindow(mEditText);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        });

        if (type.equals(VoiceRoomEditInforDialog.DIALOG_TYPE_ROOM_NAME)) {//修改房间名称
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_name);
            if (hind != null) {
                mEditText.setText(hind);
                mEditText.setSelection(hind.length());
            }
            mEditText.setHint(R.string.room_speek_dialog_set_room_name_hint);
            // Name and notice modes both cap input at 14 characters, and setFilters replaces any
            // filters the field had.
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        } else if (type.equals(VoiceRoomEditInforDialog.DIALOG_TYPE_ROOM_UKLOCK)) {//解除密码
            // Unlock mode only restricts input to digits; the title and button labels stay as the
            // layout defines them.
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else if (type.equals(VoiceRoomEditInforDialog.DIALOG_TYPE_ROOM_LOCKED)) {//修改密码
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_key_change);
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            if (hind != null) {
                mEditText.setText(hind);
                mEditText.setSelection(hind.length());
            }
            cancalButton.setText(R.string.room_speek_dialog_changge_password);
            mComfirm.setText(R.string.room_speek_dialog_set_room_unlock);
            // The field shows the current password read-only until the change-password button
            // re-enables it.
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.setEnabled(false);
        } else if (type.equalsIgnoreCase(VoiceRoomEditInforDialog.DIALOG_TYPE_ROOM_NOTICE)) {//修改房间公告
            ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText(R.string.room_speek_dialog_set_room_notice);
            if (hind != null) {
                mEditText.setText(hind);
                mEditText.setSelection(hind.length());
            }
            mEditText.setHint(R.string.room_speek_dialog_set_room_notice_hint);
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        }
        mComfirm.setOnClickListener(this);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                OtherUtils.showSoftInputFromWindow(mEditText);
            }
        });

        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.dialog_voice_room_cancel:
                // The label decides the action: reading cancel closes the dialog, and any other
                // label switches locked mode into editing with cancel and ok labels.
                if (cancalButton.getText().equals(cancalButton.getContext().getString(R.string.cancel))) {
                    OtherUtils.hideSoftInputFromWindow(mEditText);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                } else {
                    cancalButton.setText(R.string.cancel);
                    mComfirm.setText(R.string.ok);
                    mEditText.setEnabled(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.setFocusable(true);
                    OtherUtils.showSoftInputFromWindow(mEditText);
                    ((TextView) mDialog.findViewById(R.id.dialog_voice_room_title)).setText("修改房间密码");
                }
                break;
            case R.id.dialog_voice_room_comfirm:
                // Only an ok label delivers text; with any other label, such as unlock, the dialog
                // closes and onRemoveLocked fires instead.
                if (mComfirm.getText().equals(mComfirm.getContext().getString(R.string.ok))) {
                    // Blank or whitespace-only input leaves the dialog open with nothing reported;
                    // the listener receives the trimmed text.
                    if (mEditText.getText().toString().trim().isEmpty()) {
                        return;
                    }
                    OtherUtils.hideSoftInputFromWindow(mEditText);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // mEditText is still held after dismissal, so its text can be read here.
                    if (mListener != null) {
                        mListener.onResultBack(mEditText.getText().toString().trim());
                        return;
                    }
                } else {
                    OtherUtils.hideSoftInputFromWindow(mEditText);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mRemoveListener != null) {
                        mRemoveListener.onRemoveLocked();
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Receives the trimmed text after the dialog has closed.
     */
    public interface IOnResultBackListener {
        public void onResultBack(String hind);
    }

    /**
     * Fired after the dialog has closed when confirm is tapped while it does not read ok.
     */
    public interface IOnResultRemoveListener {
        public void onRemoveLocked();
    }

}
