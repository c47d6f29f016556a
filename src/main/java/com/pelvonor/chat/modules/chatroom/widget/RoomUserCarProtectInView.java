/*
 * Entry banner for a user arriving in a room with a car, plus guard-level decoration. show first
 * fills the avatar and VIP badge. A guard level other than "0" then gets a sized animated ring
 * loaded from the asset host and a level background; any other case gets the default background
 * and no ring. After that come the wealth level, names, optional effect picture and effect
 * drawable, then the show animation. When it ends, a delayed message on the handler plays the hide
 * animation. The base class inflates getLayoutId and calls initView, which creates the handler
 * show relies on.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomUserCarProtectInView extends CustomBaseViewLinear {

    private SimpleDraweeView mAvatar, mProtectImage;
    private ImageView mVipImage, mEffectImage;
    private ImageView mBackgroud;
    private LevelView mLevelImage;
    private TextView mNickName, mCarName, mRide;
    private SimpleDraweeView sdv_pet;

    public RoomUserCarProtectInView(Context context) {
        super(context);
    }

    public RoomUserCarProtectInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // Layout the base class inflates before calling initView.
        return R.layout.room_user_car_protect_in;
    }

    @Override
    protected void initView() {
        mAvatar = findViewById(R.id.sdv_avatar);
        mVipImage = findViewById(R.id.iv_vip);
        // Animated ring around the avatar. show sets its size, URL and controller per guard level.
        mProtectImage = findViewById(R.id.sdv_protect_anim);
        mBackgroud = findViewById(R.id.iv_protect_bg);
        mEffectImage = findViewById(R.id.car_in_effect);
        mLevelImage = findViewById(R.id.iv_protect_level);
        mNickName = findViewById(R.id.tv_nickname);
        mRide = findViewById(R.id.car_in_ride);
        mCarName = findViewById(R.id.car_in_carname);
        sdv_pet = findViewById(R.id.sdv_pet);
        // Created on the thread building the view. The show animation's end listener posts the
        // delayed hide message through it.
        handler = new MyHandler();
    }

    public void show(final RoomDriveCar roomdrivecar) {
        // A null car leaves every view unchanged and plays no animation.
        if (roomdrivecar == null) return;
        String avatar = roomdrivecar.getAvatar();
        // A null or empty avatar path falls back to the default avatar drawable.
        if (avatar != null && !avatar.isEmpty()) {
            mAvatar.setImageURI(OtherUtils.getFileUrl(avatar));
        } else {
            mAvatar.setImageResource(R.drawable.avatar_default);
        }
        Vip_data vip_data = roomdrivecar.getVip_data();
        // Missing VIP data or level leaves the badge untouched. Level "0" hides it, and any other
        // level is mapped to a drawable by ImageRes.
        if (vip_data != null && vip_data.getLevel() != null) {
            if (!"0".equalsIgnoreCase(vip_data.getLevel())) {
                mVipImage.setImageResource(ImageRes.getVipLevel(vip_data.getLevel()));
                mVipImage.setVisibility(VISIBLE);
            } else {
                mVipImage.setVisibility(GONE);
            }
        }

        Ward_data ward_data = roomdrivecar.getWard_data();
        // The guard decoration needs ward data and a non-null level, and the level must not be
        // "0".
        if (ward_data != null && ward_data.getLevel() != null && !"0".equalsIgnoreCase(ward_data.getLevel())) {
            // The cast requires the ring's parent in this layout to be a ConstraintLayout.
            ConstraintLayout.LayoutParams mLayoutParams = (ConstraintLayout.LayoutParams) mProtectImage.getLayoutParams();
            // The size table gives width first and height second, in dp, converted to pixels
            // before being applied.
            int[] sizes = ImageRes.getProtectRotateSize(ward_data.getLevel());
            mLayoutParams.width = OtherUtils.dpToPx(sizes[0]);
            mLayoutParams.height = OtherUtils.dpToPx(sizes[1]);
            mProtectImage.setLayoutParams(mLayoutParams);

            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(ApiUtils.getAssetHost() + ImageRes.getProtectRotateUrl(ward_data.getLevel())))
                    .setAutoPlayAnimations(true)
                    .setOldController(mProtectImage.getController())
                    .build();
            mProtectImage.setController(mDraweeController);

            // The guard background goes in the image slot, drawn over the view's background
            // resource.
            mBackgroud.setImageResource(ImageRes.getWardRoomInBg(ward_data.getLevel()));
        } else {
            // The image is cleared first because an image from an earlier guard entry would
            // otherwise cover the default background set next.
            mBackgroud.setImageDrawable(null);
            mBackgroud.setBackgroundResource(R.drawable.pic_bg_zj);
            // Dropping the controller stops any ring left from a previous guard entry.
            mProtectImage.setController(null);
        }

        int wealth_level = roomdrivecar.getWealth_level();
        mLevelImage.setWealthLevel(wealth_level);
        // Null text fields leave whatever text those views already hold.
        if (roomdrivecar.getNickname() != null) {
            mNickName.setText(roomdrivecar.getNickname());
        }
        if (roomdrivecar.getName() != null) {
            mCarName.setText(roomdrivecar.getName());
        }
        if (roomdrivecar.getRide() != null) {
            mRide.setText(roomdrivecar.getRide());
        }

        // A non-empty effect picture plays as an auto-animating Fresco image, passing the old
        // controller to the builder; otherwise the pet view is hidden.
        if (!TextUtils.isEmpty(roomdrivecar.getEffect_pic())) {
            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(roomdrivecar.getEffect_pic()))
                    .setAutoPlayAnimations(true)
                    .setOldController(sdv_pet.getController())
                    .build();
            sdv_pet.setController(mDraweeController);
            sdv_pet.setVisibility(View.VISIBLE);
        } else {
            sdv_pet.setVisibility(View.GONE);
        }

        int effectResouce;
        // Only the exact string "1" picks the expensive effect. Null or any other value gets the
        // cheap one.
        if ("1".equals(roomdrivecar.getExpensive())) {
            effectResouce = R.drawable.car_in_effect_expensive;
        } else {
            effectResouce = R.drawable.car_in_effect_cheap;
        }
        mEffectImage.setImageResource(effectResouce);

        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_HIDE;
                long animationAndroidTime = roomdrivecar.getAnimation_android_time();
                long animationAndroidStart = 0;
                // Counted from the end of the show animation: 0 gives 3000 ms, otherwise the time
                // minus 1500. For example, 4000 gives 2500, while 1500 gives 0 and is raised to
                // 1000.
                if (animationAndroidTime == 0) {
                    animationAndroidStart = 3000;
                } else {
                    animationAndroidStart = animationAndroidTime - 1500;
                    if (animationAndroidStart <= 0) {
                        animationAndroidStart = 1000;
                    }
                }
                // Delivered to MyHandler, which starts hide.
                handler.sendMessageDelayed(message, animationAndroidStart);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(mAnimation);
    }

    /**
     * Only plays the hide animation. Its listener is empty and visibility is not changed here.
     */
    private void hide() {
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(mAnimation);
    }

    private Handler handler;
    /**
     * Tags the delayed message so MyHandler acts only on the hide request.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;

    /**
     * Inner, non-static handler, so it can call this view's hide.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_START_HIDE) {
                hide();
            }
        }
    }
}
