/*
 * Shows an inviter's avatar, nickname and WeChat ID in a full-width dialog and lets the user copy
 * the ID to the clipboard. onCreate inflates the layout and looks up the views, so bindData has to
 * run after the dialog is created (for example after show()), or its view fields are still null.
 * bindData stores the user that onClick later reads when copying, and the close view dismisses the
 * dialog.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class MyInviteGuideDialog extends Dialog implements View.OnClickListener {
    private SimpleDraweeView mSdvAvatar;
    private TextView tvName;
    private TextView tvWechat;
    private ImageView ivCopy;
    private View viewClose;
    /**
     * Set by bindData. onClick checks it for null before copying, so a tap on the copy icon before
     * binding does nothing.
     */
    private InviterUser mInviterUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invite_guide_dialog);

        mSdvAvatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvWechat = (TextView) findViewById(R.id.tv_wechat);
        ivCopy = (ImageView) findViewById(R.id.iv_copy);
        viewClose = findViewById(R.id.view_close);
        // The window matches the screen width and wraps its height, instead of using the theme's
        // default window size.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);

        viewClose.setOnClickListener(this);
        ivCopy.setOnClickListener(this);


    }

    public void bindData(InviterUser inviterUser) {
        mInviterUser = inviterUser;
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(inviterUser.getAvatar()));
        tvName.setText(inviterUser.getNickname());
        // With no WeChat ID, a fixed placeholder text is shown and the copy icon is hidden, so
        // nothing can be copied.
        if (TextUtils.isEmpty(inviterUser.getWechat())) {
            tvWechat.setText("暂未填写微信号");
            ivCopy.setVisibility(View.GONE);
        } else {
            ivCopy.setVisibility(View.VISIBLE);
            tvWechat.setText(inviterUser.getWechat());
        }
    }


    public MyInviteGuideDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_close:
                dismiss();
                break;
            case R.id.iv_copy:
                // The ID is checked again here because the icon's listener is set in onCreate
                // whether or not any data is bound.
                if (mInviterUser != null && !TextUtils.isEmpty(mInviterUser.getWechat())) {
                    OtherUtils.copyToClipboard(view.getContext(), mInviterUser.getWechat());
                    ToastUtils.getInstance().showToast("复制成功");
                }
                break;
        }
    }
}
