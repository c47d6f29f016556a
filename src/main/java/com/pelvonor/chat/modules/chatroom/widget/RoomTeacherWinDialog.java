/*
 * Shows the outcome of a reward round: the winner's avatar, nickname, amount as "x" plus money,
 * and tips, around an endlessly spinning image. The button's image and action depend on win. When
 * win is "1", the button sends the prize claim for the bean's winner_id and, on a reply with no
 * error code, opens RoomTeacherWinSuccessDialog and closes. Otherwise it opens ApprenticeActivity
 * and closes. The animation starts in onCreate and is cleared in dismiss.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TeacherWinBean;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

/**
 * 房间 领取奖励
 */
public class RoomTeacherWinDialog extends Dialog {

    private Context mContext;
    private ImageView mAnimationImage, mRewardBtn;
    private SimpleDraweeView mAvatar;
    private TeacherWinBean mTeacherWinBean;
    private TextView mName, mMoney, mTips;
    private NoDoubleClickListener noDoubleClickListener;

    /**
     * The bean is kept as given; setData and the click handler read it, and both do nothing when
     * it is null.
     */
    public RoomTeacherWinDialog(Context context, TeacherWinBean teacherWinBean) {
        super(context, R.style.dialog);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_withdrawl_way, null));
        mContext = context;
        mTeacherWinBean = teacherWinBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationImage = (ImageView) findViewById(R.id.dragonBall);
        mAvatar = (SimpleDraweeView) findViewById(R.id.dragonBallBoom);
        mName = (TextView) findViewById(R.id.drift_bottle_open_bottle_title);
        mMoney = (TextView) findViewById(R.id.drift_bottle_open_bg);
        mRewardBtn = (ImageView) findViewById(R.id.drift_bottle_info_layout);
        mTips = (TextView) findViewById(R.id.dynamic_comment_item_view);
        // The listener object has to exist before it is attached, so it is built first. Both
        // clickable views share this one instance, constructed with the value 2000.
        setNoDoubleClickListener();
        mRewardBtn.setOnClickListener(noDoubleClickListener);
        findViewById(R.id.drift_bottle_throw_bg).setOnClickListener(noDoubleClickListener);
        // setData runs after the views are bound; the animation starts whether or not there is
        // data.
        setData();
        startAnimation();
    }

    private void setData() {
        if (mTeacherWinBean == null)
            return;
        mAvatar.setImageURI(OtherUtils.getFileUrl(mTeacherWinBean.getUser().getAvatar()));
        mName.setText(mTeacherWinBean.getUser().getNickname());
        mMoney.setText("x" + mTeacherWinBean.getMoney());
        mTips.setText(mTeacherWinBean.getTips());
        // Only the exact string "1" counts as a win; any other value, including null, shows the
        // second image.
        if ("1".equals(mTeacherWinBean.getWin())) {
            mRewardBtn.setImageResource(R.drawable.ignore_unread);
        } else {
            mRewardBtn.setImageResource(R.drawable.image_add);
        }
    }

    private void setNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.drift_bottle_throw_bg:
                        dismiss();
                        break;
                    // The same "1" test as in setData decides the action, so the button image and
                    // its behaviour always match.
                    case R.id.drift_bottle_info_layout:
                        if (mTeacherWinBean == null)
                            return;
                        if ("1".equals(mTeacherWinBean.getWin())) {
                            initPrize();
                        } else {
                            // The activity starts from the stored context before the dialog
                            // closes.
                            if (mContext != null) {
                                mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));
                            }
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Claims the prize under a loading popup, which is hidden on both outcomes. The success dialog
     * is shown and this one dismissed only when showErrorCode reports no error. Parse or view
     * errors are caught and logged, and a network error only logs, leaving this dialog open so the
     * button can be pressed again.
     */
    private void initPrize() {
        PopLoading.getInstance().show(mContext);
        String apiPrizeInfo = ApiUtils.getApiRankGetInviteWinnerPrize("&uid=" + PreferenceManager.getInstance().getUserId() + "&winner_id=" + mTeacherWinBean.getWinner_id());
        JsonObjectRequest request = new JsonObjectRequest(apiPrizeInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(mContext);
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        TeacherWinSuccessBean teacherWinSuccessBean = JSON.parseObject(jsonObject.toString(), TeacherWinSuccessBean.class);
                        RoomTeacherWinSuccessDialog roomTeacherWinSuccessDialog = new RoomTeacherWinSuccessDialog(mContext, teacherWinSuccessBean);
                        roomTeacherWinSuccessDialog.show();
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(mContext);
                volleyError.printStackTrace();
            }
        });
        // One attempt with a 5000 ms timeout and 0 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //开启动画
    private void startAnimation() {
        // Rotates the image a full turn about its own centre (0.5, 0.5 relative to itself) every
        // 3600 ms. That is 100 degrees per second at constant speed, repeating until the animation
        // is cleared.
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
        // After closing, the endless rotation is cleared so it does not keep running on the image.
        super.dismiss();
        if (mAnimationImage != null && mAnimationImage.getAnimation() != null) {
            mAnimationImage.clearAnimation();
        }
    }

}
