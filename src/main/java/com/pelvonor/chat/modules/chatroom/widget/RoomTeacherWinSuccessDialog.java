/*
 * Shows the prize just claimed, behind a spinning image, with one view that closes the dialog. It
 * displays the first entry of the bean's prize list as an image plus "x" and its number.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 房间 领取奖励成功
 */
public class RoomTeacherWinSuccessDialog extends Dialog {

    private ImageView mAnimationImage;
    private TeacherWinSuccessBean mTeacherWinSuccessBean;

    public RoomTeacherWinSuccessDialog(Context context, TeacherWinSuccessBean teacherWinSuccessBean) {
        super(context, R.style.dialog);
        setContentView(getLayoutInflater().inflate(R.layout.diaolog_get_vip_gift, null));
        // Only the bean is kept; no context field is needed, since nothing is launched from here.
        mTeacherWinSuccessBean = teacherWinSuccessBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationImage = (ImageView) findViewById(R.id.drift_bottle_throw_edittext);
        findViewById(com.fy.tablayout.R.id.dropdown_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // With a null bean, a null list or an empty list, the prize views keep their layout
        // defaults and the rotation never starts. Only index 0 of the list is displayed, even when
        // it holds more entries.
        if (mTeacherWinSuccessBean != null && mTeacherWinSuccessBean.getPrize() != null && !mTeacherWinSuccessBean.getPrize().isEmpty()) {
            SimpleDraweeView prizeImage = (SimpleDraweeView) findViewById(R.id.drift_bottle_throw_layout);
            TextView prizeCount = (TextView) findViewById(R.id.driveSeatTab);
            prizeImage.setImageURI(OtherUtils.getFileUrl(mTeacherWinSuccessBean.getPrize().get(0).getPic()));
            prizeCount.setText("x" + mTeacherWinSuccessBean.getPrize().get(0).getNumber());
            startAnimation();
        }
    }

    //开启动画
    private void startAnimation() {
        // The same rotation as RoomTeacherWinDialog: a full turn about the view's centre every
        // 3600 ms, repeated with no end.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator()); //均匀旋转
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(3600);
        if (mAnimationImage != null)
            mAnimationImage.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        // The rotation is cleared only if one was started, which happens only when a prize was
        // shown.
        super.dismiss();
        if (mAnimationImage != null && mAnimationImage.getAnimation() != null) {
            mAnimationImage.clearAnimation();
        }
    }

}
