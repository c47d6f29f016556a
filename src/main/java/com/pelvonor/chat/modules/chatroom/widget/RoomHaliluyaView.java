/*
 * Shows a gift-win celebration over the room: showAwardInfo fills the winner's name and the
 * formatted coin amount, chooses a compact or a large layout from count, may play a sound, then
 * makes the view visible and starts the animations. The background animation runs 9000 ms. When it
 * ends, the view hides itself and pauses the falling-flake view. Both text views share one elastic
 * scale-in set. The views looked up in initView, including the FlakeView seeded with 18 flakes
 * inside drop_container, must exist before showAwardInfo is called.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.GradientTextView;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.EasingType;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.ElasticInterpolator;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 哈利路亚中奖动画
 */
public class RoomHaliluyaView extends CustomBaseViewRelative {

    private ImageView imageView_bg;
    private ImageView imageView_effect;
    private GradientTextView tv_nickname;
    private GradientTextView tv_awardInfo;
    private RelativeLayout drop_container;
    private FlakeView flakeView;
    private RelativeLayout haliluya_layout;

    public RoomHaliluyaView(Context context) {
        super(context);
    }

    public RoomHaliluyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        drop_container = (RelativeLayout) findViewById(R.id.drop_container);
        imageView_bg = (ImageView) findViewById(R.id.imageView_bg);
        imageView_effect = (ImageView) findViewById(R.id.imageView_effect);
        tv_nickname = (GradientTextView) findViewById(R.id.textView_nickname);
        tv_awardInfo = (GradientTextView) findViewById(R.id.textView_money);
        haliluya_layout = (RelativeLayout) findViewById(R.id.haliluya_layout);
        // Flakes are added only once, here. showAwardInfo just resumes this view and hide pauses
        // it, so every show reuses the same 18 flakes.
        flakeView = new FlakeView(getContext());
        drop_container.addView(flakeView);
        flakeView.addFlakes(18);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * count picks the layout. Above 3 gives 14sp text, smaller images and a top padding derived
     * from screen height. 3 or below gives 30sp text and larger images. gift must be non-null.
     */
    public void showAwardInfo(int count, GiftModel gift) {
        tv_nickname.setText("恭喜 " + gift.getFrom_nickname() + " ");
        tv_awardInfo.setText("喜获" + OtherUtils.format3Num(gift.getWin_coin()) + "金币 ");

        // Compact top padding is screen height * 2 / 3 minus 267dp. For example, a 1920 px screen
        // at density 3 gives 1280 - 801 = 479 px. Multiplying before dividing keeps integer
        // precision.
        if (count > 3) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) haliluya_layout.getLayoutParams();
            // These rules stay on the shared layout params after they are added. The else branch
            // resets sizes and padding but does not remove the rules.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.haliluya_layout);
            haliluya_layout.setLayoutParams(layoutParams);
            tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_awardInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setPadding(0, OtherUtils.getScreenHeight(MyApplication.applicationContext) * 2 / 3 - OtherUtils.dpToPx(267), 0, 0);

            ViewGroup.LayoutParams params = drop_container.getLayoutParams();
            params.height = OtherUtils.dpToPx(150);
            params.width = OtherUtils.dpToPx(139);
            drop_container.setLayoutParams(params);
            params = imageView_bg.getLayoutParams();
            params.height = OtherUtils.dpToPx(212);
            params.width = OtherUtils.dpToPx(224);
            imageView_bg.setLayoutParams(params);
            params = imageView_effect.getLayoutParams();
            params.height = OtherUtils.dpToPx(138);
            params.width = OtherUtils.dpToPx(139);
            imageView_effect.setLayoutParams(params);
            // In the compact branch only count 4 plays the sound, so counts of 5 and above are
            // silent.
            if (count == 4)
                playSound();
        } else {
            tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            tv_awardInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            setPadding(0, OtherUtils.dpToPx(30), 0, 0);

            ViewGroup.LayoutParams params = drop_container.getLayoutParams();
            params.height = OtherUtils.dpToPx(400);
            params.width = OtherUtils.dpToPx(320);
            drop_container.setLayoutParams(params);
            params = imageView_bg.getLayoutParams();
            params.height = OtherUtils.dpToPx(340);
            params.width = OtherUtils.dpToPx(360);
            imageView_bg.setLayoutParams(params);
            params = imageView_effect.getLayoutParams();
            params.height = OtherUtils.dpToPx(314);
            params.width = OtherUtils.dpToPx(319);
            imageView_effect.setLayoutParams(params);
            // Every count of 3 or below plays the sound.
            playSound();
        }
        // The view is made visible before the animations start, so they run on a shown view.
        setVisibility(VISIBLE);
        startAnimation();
    }


    private void startAnimation() {
        // setDuration overrides whatever duration the XML resource declares. setFillAfter keeps
        // the final frame until hide sets the view GONE.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.luxury_gift_show);
        animation.setFillAfter(true);
        animation.setDuration(9000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding goes through postHide, so it runs on a later pass of the message queue
                // rather than inside this callback.
                postHide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView_bg.startAnimation(animation);
        flakeView.resume();

        // Passing true shares the set's interpolator. The elastic out-ease therefore drives the
        // 5000 ms scale from 3x down to 1x around each view's centre. The same set instance is
        // started on both text views.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(3, 1, 3, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(5000);
        animationSet.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1f, 0.3f));
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        tv_nickname.startAnimation(animationSet);
        tv_awardInfo.startAnimation(animationSet);
    }

    private void playSound() {
        // Plays the bundled raw sound through the MusicManager singleton under the key "haliluya".
        MusicManager.getInstance().startLocalMusic(getContext(), "haliluya", R.raw.haliluya, 0);
    }

    private void postHide() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 0);
    }

    private void hide() {
        // Pausing the flakes stops their drawing while the view is gone. startAnimation resumes
        // them on the next show.
        flakeView.pause();
        setVisibility(GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_haliluya_view;
    }
}
