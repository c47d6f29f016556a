/*
 * Full-width dialog with two PK choices: the friend option opens FriendPkDialog, the random option
 * reports type 2 to the listener, and the close icon just dismisses. Window flags and size are
 * applied in onCreate around setContentView.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;

/**
 * PK邀请
 */
public class PKInviteDialog extends Dialog {

    /**
     * Set only by the two-argument constructor; with the one-argument one it stays null, so the
     * friend option only dismisses.
     */
    private Context mContext;
    private OnClickPkListener mListener;

    public interface OnClickPkListener {
        void onClickPk(int type);
    }

    public PKInviteDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public PKInviteDialog(Context context, OnClickPkListener listener) {
        super(context, R.style.CommonDialogStyle);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置透明状态栏
        Window window = getWindow();
        // The translucent status bar flag is added before the content is set; the size change
        // after it makes the dialog span the screen width and wrap its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_invite_pk);

        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });

        // Both option buttons ignore repeat taps within 500 ms.
        findViewById(R.id.tv_friend_pk).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // FriendPkDialog needs the support FragmentManager, so it opens only when the
                // context is an AppCompatActivity; this dialog is dismissed in both cases.
                if (mContext instanceof AppCompatActivity) {
                    new FriendPkDialog().show(((AppCompatActivity) mContext).getSupportFragmentManager(), "FriendPkDialog");
                }
                dismiss();
            }
        });

        findViewById(R.id.tv_random_pK).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // Type 2 is the value passed for the random choice; the listener decides what
                // follows.
                mListener.onClickPk(2);
                dismiss();
            }
        });
    }
}
