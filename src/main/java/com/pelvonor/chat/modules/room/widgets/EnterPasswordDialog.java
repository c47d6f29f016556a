/*
 * Builds and immediately shows a full-screen dialog that asks for a numeric room password and
 * passes the trimmed, non-empty entry to IEnterPasswordCallBack. Each instance creates its own
 * Dialog in the constructor, and closeDialog dismisses it and drops the reference. needFinish
 * makes the close paths also finish the host activity. isClickSpaceClose decides whether the back
 * key and taps on the root view can close the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;

public class EnterPasswordDialog {

    private Dialog mDialog;
    private TextView mTitle;
    private EditText mEditText;
    private TextView mComfirm;
    private ImageView mClose;

    public EnterPasswordDialog(final Activity activity, String content, boolean needFinish, final IEnterPasswordCallBack iEnterPasswordCallBack) {
        // This form passes isClickSpaceClose as false, so the back key and root taps don't close
        // the dialog. Only the close icon or a non-empty confirm closes it.
        this(activity, content, needFinish, false, iEnterPasswordCallBack);
    }

    //点击其他位置关闭
    public EnterPasswordDialog(final Activity activity, String content, boolean needFinish, boolean isClickSpaceClose, final IEnterPasswordCallBack iEnterPasswordCallBack) {
        // With no activity, nothing is built or shown and the callback is never called.
        if (activity == null) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
            ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_enter_password, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // requestWindowFeature has to come before setContentView, because Dialog throws if a
            // window feature is requested after its content is set.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(view);
            mDialog.setCancelable(isClickSpaceClose);
            // Clearing these flags lets the EditText take focus and receive the soft keyboard.
            // ADJUST_RESIZE then shrinks the window so the field stays above the keyboard.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            mTitle = (TextView) mDialog.findViewById(R.id.textView_title);
            mEditText = (EditText) mDialog.findViewById(R.id.editText_content);
            mComfirm = (TextView) mDialog.findViewById(R.id.button_ok);
            mClose = (ImageView) mDialog.findViewById(R.id.imageView_close);

            if (isClickSpaceClose) {
                mDialog.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        if (needFinish) {
                            activity.finish();
                        }
                    }
                });
            }

        }
        // Only the digits 0 to 9 can be typed; the key listener rejects letters, spaces and signs.
        mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mTitle.setText(content);
        mEditText.setHint(activity.getString(R.string.enter_the_room_pwd));
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if (needFinish) {
                    activity.finish();
                }
            }
        });

        // An empty or whitespace-only entry does nothing and the dialog stays open. Otherwise the
        // dialog closes first and the callback then receives the trimmed text. This path never
        // finishes the activity.
        mComfirm.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                String password = mEditText.getText().toString().trim();
                if (!password.isEmpty()) {
                    closeDialog();
                    if (iEnterPasswordCallBack != null) {
                        iEnterPasswordCallBack.onPassword(password);
                    }
                }
            }
        });

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing and clears mDialog, so later calls do nothing.
     */
    private void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    public interface IEnterPasswordCallBack {
        void onPassword(String password);
    }
}
