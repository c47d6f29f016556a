/*
 * Plays a timed PK intro over two member cards and a centre icon. playAnimation posts a runnable
 * that holds the view weakly. When it runs, the cards are reset to hidden and slide in from both
 * sides. The end of the left slide-in starts the icon's scale and fade-in and schedules both cards
 * to slide out. The end of the icon set posts hidePk on pkHandler, and pkAnimatorSet holds the
 * newest icon set, so stopAnimation can cancel the stage that is running. setData fills names and
 * avatars separately from the timeline.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;

public class PKAnimationView extends ConstraintLayout {

    /**
     * Timeline after the start delay: the cards slide in over 0-500 ms, and the icon shrinks from
     * double size until 1000 ms while fading in until 2000 ms. hidePk runs at 2500 ms and has
     * faded the icon out by 4000 ms. The cards slide out from about 3500 ms to 5000 ms.
     */
    private static final int NO_DELAY_PLAY_TIME = 500; //立即播放
    private static final int DELAY_PLAY_TIME = 1500; //延迟播放
    private static final int MOVE_SHOW_DURATION = 500; //pk成员从两侧移动的滑动时间
    private static final int MOVE_HIDE_DURATION = 1500; //成员消失的移动动时间
    private static final int START_OFFSET_DURATION = 3000; //成员移动消失开始的偏移时间
    private static final int ALPHA_SHOW_DURATION = 1500; //PK icon显示透明度动画时间

    public ImageView mIvPk;
    public View mClPkLeft;
    public SimpleDraweeView mPkLeftAvatar;
    public TextView mPkLeftNickname;
    public View mClPkRight;
    public SimpleDraweeView mPkRightAvatar;
    public TextView mPkRightNickname;

    /**
     * Created once in init and reused, so removeCallbacks in stopAnimation finds the same pending
     * post.
     */
    private PlayRunnable playRunnable;

    private AnimatorSet pkAnimatorSet;
    /**
     * Created on the thread that builds the view; it carries only the delayed hidePk post, so
     * clearing all its messages cancels just that step.
     */
    private final Handler pkHandler = new Handler();

    public PKAnimationView(Context context) {
        super(context);
        init();
    }

    public PKAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PKAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.pk_animation_view, this);
        bindViews();
        playRunnable = new PlayRunnable(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fields are bound in init() for every constructor and bound again here.
        bindViews();
    }

    private void bindViews() {
        mIvPk = (ImageView) findViewById(R.id.iv_pk);
        mClPkLeft = findViewById(R.id.cl_pk_left);
        mPkLeftAvatar = findViewById(R.id.pk_left_avatar);
        mPkLeftNickname = findViewById(R.id.pk_left_nickname);
        mClPkRight = findViewById(R.id.cl_pk_right);
        mPkRightAvatar = findViewById(R.id.pk_right_avatar);
        mPkRightNickname = findViewById(R.id.pk_right_nickname);
    }

    /**
     * 播放PK动画
     *
     * @param isNeedDelay 是否需要延迟播放
     */
    public void playAnimation(boolean isNeedDelay) {
        // Posts on the view's own queue, so stopAnimation's removeCallbacks can withdraw a start
        // that has not run yet.
        postDelayed(playRunnable, isNeedDelay ? DELAY_PLAY_TIME : NO_DELAY_PLAY_TIME);
    }

    /**
     * 终止pk动画
     */
    public void stopAnimation() {
        // Cancels a start that is still waiting, the running icon animation and the hidePk post.
        if (playRunnable != null) {
            removeCallbacks(playRunnable);
        }
        if (pkAnimatorSet != null) {
            // Cancelling comes before clearing pkHandler because cancelling the scale set still
            // fires its onAnimationEnd, which posts hidePk; the removeCallbacksAndMessages call
            // that follows then drops that post.
            pkAnimatorSet.cancel();
        }
        pkHandler.removeCallbacksAndMessages(null);
        reset();
    }

    /**
     * 执行动画
     */
    private void doAnimate() {
        //重置初始状态
        reset();
        //左右滑入
        moveLeft();
        // Only the left slide-in has a listener, so its end alone drives the rest of the timeline;
        // both slide-ins use the same 500 ms, so the right card has arrived by then.
        moveRight();
    }

    /**
     * 重置初始状态
     */
    private void reset() {
        //pk icon
        mIvPk.setAlpha(0f);
        //pk左侧用户
        mClPkLeft.setVisibility(View.GONE);
        //pk右侧侧用户
        mClPkRight.setVisibility(View.GONE);
    }

    /**
     * 左边用户滑入
     */
    private void moveLeft() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_left_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //PK标识执行缩放动画
                scalePk();
                //隐藏左侧用户
                hideView(mClPkLeft, "left");
                //隐藏右侧用户
                hideView(mClPkRight, "right");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(MOVE_SHOW_DURATION);
        // The freshly loaded animation begins when the view is next drawn, which the VISIBLE
        // change below brings about.
        mClPkLeft.setAnimation(animation);
        //设置可见
        mClPkLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 右边用户滑入
     */
    private void moveRight() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_right_show);
        animation.setDuration(MOVE_SHOW_DURATION);
        mClPkRight.setAnimation(animation);
        //设置可见
        mClPkRight.setVisibility(View.VISIBLE);
    }

    /**
     * PK标识缩放并淡入淡出
     */
    private void scalePk() {
        //透明度动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mIvPk, "alpha", 0.0f, 1.0f).setDuration(ALPHA_SHOW_DURATION);
        //X轴缩放
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(mIvPk, "scaleX", 2f, 1f).setDuration(MOVE_SHOW_DURATION);
        //Y轴缩放
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(mIvPk, "scaleY", 2f, 1f).setDuration(MOVE_SHOW_DURATION);
        AnimatorSet animatorSet = new AnimatorSet();
        // Replacing pkAnimatorSet here and in hidePk keeps only the newest icon set reachable for
        // cancel.
        pkAnimatorSet = animatorSet;
        animatorSet.addListener(new EffectListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //定时隐藏动画延迟时间
                pkHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePk();
                    }
                }, MOVE_SHOW_DURATION);
            }
        });
        animatorSet.playTogether(alphaAnimator, scaleAnimatorX, scaleAnimatorY);
        //动画类型
        animatorSet.setInterpolator(getInInterpolator());
        animatorSet.start();
    }

    /**
     * PK标识淡出
     */
    private void hidePk() {
        //透明度动画
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvPk, "alpha", 1.0f, 0.0f).setDuration(ALPHA_SHOW_DURATION);
        AnimatorSet animatorSet = new AnimatorSet();
        pkAnimatorSet = animatorSet;
        animatorSet.addListener(new EffectListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces alpha to 0 at the end, including after a cancel, since cancelling an
                // Animator also delivers onAnimationEnd.
                mIvPk.setAlpha(0f);
            }
        });
        animatorSet.playTogether(objectAnimator);
        //动画类型
        animatorSet.setInterpolator(getInInterpolator());
        animatorSet.start();
    }

    /**
     * 用户滑出
     */
    private void hideView(final View view, String type) {
        Animation animation;
        // Any type other than "left" gets the right-hand slide-out.
        if (type.equals("left")) {
            //滑出左侧用户
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_left_hide);
        } else {
            //滑出右侧用户
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_right_hide);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Marks the card GONE once it has slid out, matching the hidden state that reset()
                // sets.
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //动画开始偏移值
        animation.setStartOffset(START_OFFSET_DURATION);
        //动画持续时间
        animation.setDuration(MOVE_HIDE_DURATION);
        view.setAnimation(animation);
    }

    /**
     * 动画类型
     */
    private Interpolator getInInterpolator() {
        return new AccelerateInterpolator();
    }

    /**
     * 设置PK头像和昵称
     */
    public void setData(PKInfo pkInfo) {
        // A null pkInfo leaves the current names and avatars unchanged; info1 fills the left card
        // and info2 the right.
        if (pkInfo != null) {
            mPkLeftAvatar.setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo1().getUser().getAvatar()));
            mPkLeftNickname.setText(pkInfo.getInfo1().getUser().getNickname());
            mPkRightAvatar.setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo2().getUser().getAvatar()));
            mPkRightNickname.setText(pkInfo.getInfo2().getUser().getNickname());
        }
    }

    /**
     * 播放ViewRunnable
     */
    private static class PlayRunnable implements Runnable {

        /**
         * Holds the view weakly so a pending post does not keep a detached view alive; run() skips
         * the animation once the view has been collected.
         */
        private WeakReference<PKAnimationView> weakReference;

        public PlayRunnable(PKAnimationView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (weakReference.get() != null) {
                weakReference.get().doAnimate();
            }
        }
    }

    /**
     * Empty adapter, so the listeners above override only onAnimationEnd.
     */
    static class EffectListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
