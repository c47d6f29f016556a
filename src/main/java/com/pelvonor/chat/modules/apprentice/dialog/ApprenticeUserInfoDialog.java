/*
 * Shows one apprentice's details in a full-width dialog: onCreate inflates the layout, looks up
 * the views and sizes the window, then bindData fills the views from an Apprentice. The views are
 * only looked up in onCreate, which Dialog runs on the first show(), so bindData must be called
 * after show(). Clicks either close the dialog or copy the displayed wechat text to the clipboard.
 */
package com.pelvonor.chat.modules.apprentice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

public class ApprenticeUserInfoDialog extends Dialog implements View.OnClickListener {

    private SimpleDraweeView mSvdAvatar;
    private TextView mTvName;
    private TextView mTvInvitationCode;
    private TextView mTvWechat;
    private TextView mTvLastEarn;
    private TextView mTvTotalEarn;
    private TextView mTvCreatedAt;
    private ImageView mIvCopy;
    private View mViewWechatContainer;
    private View mViewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apprentice_userinfo_dialog);
        mSvdAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_name);
        findViewById(R.id.fl_close_dialog).setOnClickListener(this);
        mTvInvitationCode = findViewById(R.id.tv_invitation_code);
        mTvWechat = findViewById(R.id.tv_wechat);
        mIvCopy = findViewById(R.id.iv_copy_wechat);
        mIvCopy.setOnClickListener(this);
        mTvLastEarn = findViewById(R.id.tv_last_earn);
        mTvTotalEarn = findViewById(R.id.tv_total_earn);
        mTvCreatedAt = findViewById(R.id.tv_created_at);
        mViewWechatContainer = findViewById(R.id.ll_wechat_container);
        mViewTop = findViewById(R.id.ll_top);

        // The window is resized after setContentView so that it spans the full width and wraps its
        // content in height.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public void bindData(boolean isApprentice,Apprentice apprentice) {
        mSvdAvatar.setImageURI(OtherUtils.getFileUrl(apprentice.getAvatar()));
        // The wechat row appears only when isApprentice is true.
        mViewWechatContainer.setVisibility(isApprentice ? View.VISIBLE : View.GONE);
        // With no wechat value, the copy icon is hidden, so the placeholder text can never be
        // copied.
        if (TextUtils.isEmpty(apprentice.getWechat())) {
            mIvCopy.setVisibility(View.GONE);
            mTvWechat.setText("未填写");
        } else {
            mIvCopy.setVisibility(View.VISIBLE);
            mTvWechat.setText(apprentice.getWechat());
        }
        mTvName.setText(apprentice.getNickname());
        mTvInvitationCode.setText(apprentice.getInviter_code());
        mTvTotalEarn.setText(apprentice.getYesterday());
        mTvLastEarn.setText(apprentice.getToday());
        mTvCreatedAt.setText("注册时间：" + OtherUtils.getDateStr(apprentice.getCreated_at()));
        // vip is turned into a string before the comparison, so 0 gets the normal header
        // background and any other value, null included, gets the other one.
        if ("0".equals(apprentice.getVip() + "")) {
            mViewTop.setBackgroundResource(R.drawable.apprentice_userinfo_dialog_top_normal_bg);
        } else {
            mViewTop.setBackgroundResource(R.drawable.apprentice_userinfo_dialog_top_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_close_dialog:
                dismiss();
                break;
            case R.id.iv_copy_wechat:
                // Copies whatever the wechat view shows, which is always the real value, because
                // the icon is hidden when the value is empty.
                OtherUtils.copyToClipboard(getContext(), mTvWechat.getText().toString());
                ToastUtils.getInstance().showToast(getContext().getString(R.string.copy_wechat_tip));
                break;
        }
    }

    /**
     * The constructors only forward to Dialog; the list activity uses the themed one.
     */
    public ApprenticeUserInfoDialog(Context context) {
        super(context);
    }

    public ApprenticeUserInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ApprenticeUserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
