/*
 * Overlay that plays an animated wealth level-up image, shows the user's avatar, nickname and
 * level over it for a few seconds, then fades out and hides itself. show starts loading the image
 * through a Fresco controller. Once the image is ready, the controller's listener calls
 * loadingSuccess, which runs the fade-in, hold and fade-out chain. All three steps share the
 * working flag: show ignores calls while it is set. The flag is cleared on load failure, on a
 * missing image, when the view was hidden before loading finished, and at the end of the fade-out.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.CustomGradientTextView;
import com.pelvonor.chat.customview.MarqueeTextView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class WealthLevelUpAnimationView extends ConstraintLayout {
    private static final String USER_UPGRADE_URL = "/assets/level/wealth_upgrade.webp";

    SimpleDraweeView sdv_level_up;
    ImageView iv_avatar_border;
    CustomGradientTextView tv_level;
    MarqueeTextView mTvContent;

    /**
     * Set from the start of show until the run ends; calls to show during that time are dropped,
     * not queued.
     */
    boolean working = false;
    private SimpleDraweeView sdv_avatar;

    public WealthLevelUpAnimationView(Context context) {
        super(context);
        init();
    }

    public WealthLevelUpAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WealthLevelUpAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wealth_level_up_animation, this, true);
        sdv_level_up = findViewById(R.id.sdv_level_up);
        sdv_avatar = findViewById(R.id.sdv_avatar);
        iv_avatar_border = findViewById(R.id.iv_avatar_border);
        tv_level = findViewById(R.id.tv_level);
        mTvContent = findViewById(R.id.tv_content);

        // Sizes are given against a 1002 px wide design and scaled to the real screen. On a 1080
        // px screen the rate is about 1.078, so the avatar becomes 134 px square with a 228 px top
        // margin.
        float mWidthRate = OtherUtils.getScreenWidth(getContext()) / 1002f;

        // These casts need the inflated views to carry ConstraintLayout params; otherwise
        // construction throws a ClassCastException.
        ConstraintLayout.LayoutParams avatarParams = (LayoutParams) sdv_avatar.getLayoutParams();
        avatarParams.width = avatarParams.height = (int) (125 * mWidthRate);
        avatarParams.topMargin = (int) (212 * mWidthRate);
        ConstraintLayout.LayoutParams tvContentParma = (LayoutParams) mTvContent.getLayoutParams();
        tvContentParma.topMargin = (int) (20 * mWidthRate);
        ConstraintLayout.LayoutParams tvLevelParams = (LayoutParams) tv_level.getLayoutParams();
        tvLevelParams.bottomMargin = (int) (50 * mWidthRate);
    }

    public void show(final String id, final String avatar, final String nickname, final String level, final String in_room) {
        if (working) {
            return;
        }
        working = true;
        // Images and text are cleared first so the previous user's data does not show while the
        // new animation loads.
        sdv_avatar.setImageURI("");
        sdv_level_up.setImageURI("");
        mTvContent.setText("");
        tv_level.setText("");
        // The image is clickable only when the event's room differs from the current room. An
        // in_room of "0" offers to open the user's homepage, and any other value offers to enter
        // that room. Both go through a confirm popup on the top activity.
        if (!TextUtils.equals(in_room, RoomController.getInstance().getRoomManager().getRoomId())) {
            sdv_level_up.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    try {
                        Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
                        if (TextUtils.equals("0", in_room)) {
                            PopConfirmView.getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setTitle(topActivityStance.getString(R.string.tip))
                                    .setText(topActivityStance.getString(R.string.skip_page), true)
                                    .setYesText(topActivityStance.getString(R.string.ok))
                                    .setYesClickListener(view -> topActivityStance.startActivityForResult(new Intent(topActivityStance, HomepageActivity.class).putExtra("uid", id).putExtra("avatar", avatar).putExtra("nickname", nickname), 1))
                                    .show(topActivityStance);
                        } else {
                            PopConfirmView.getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setTitle(topActivityStance.getString(R.string.tip))
                                    .setText(topActivityStance.getString(R.string.skip_room), true)
                                    .setYesText(topActivityStance.getString(R.string.ok))
                                    .setYesClickListener(view -> RoomController.getInstance().startVoiceRoom(topActivityStance, in_room))
                                    .show(topActivityStance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            sdv_level_up.setOnClickListener(null);
        }
        BaseControllerListener<ImageInfo> animationListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // A final image without ImageInfo is treated like a failure: the run ends and the
                // overlay hides.
                if (imageInfo == null) {
                    working = false;
                    setVisibility(GONE);
                    return;
                }

                // If the overlay was hidden while the image loaded, the texts and fades are
                // skipped and only the flag is released.
                if (getVisibility() == VISIBLE) {
                    loadingSuccess(nickname, level, avatar);
                } else {
                    working = false;
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                working = false;
                setVisibility(GONE);
            }
        };

        // setOldController lets Fresco reuse the current controller, and auto-play starts the
        // animated image as soon as it is decoded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(animationListener)
                .setUri(OtherUtils.getFileUrl(USER_UPGRADE_URL))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_level_up.getController())
                .build();
        sdv_level_up.setController(controller);
        // The overlay becomes visible as soon as loading starts, but its texts stay empty until
        // loadingSuccess fills them.
        setVisibility(VISIBLE);
    }

    /**
     * Fills in the avatar, the nickname and "LV.<level>" (level 12 shows LV.12), then fades in the
     * image, border and both texts over 200 ms. After a previous run these views are left at alpha
     * 0, so none of the new animation is seen until this fade.
     */
    private void loadingSuccess(String nickname, String level, String avatar) {
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
        iv_avatar_border.setBackgroundResource(R.drawable.tx_bk);
        mTvContent.setText(nickname);
        tv_level.setText(String.format("LV.%s", level));
        // Only the image's fade-in has a listener. The other views fade in parallel with the same
        // duration, so its end drives the next step for all of them.
        sdv_level_up.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay holds for 3500 ms before fading out, so it stays up about 3.9 s
                // after the image is ready: 200 ms in, 3500 ms hold, 200 ms out.
                sdv_level_up.postDelayed(() -> {
                    sdv_level_up.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // working is cleared and the views are emptied and hidden only when
                            // the fade-out ends, so a new show can start from this point on.
                            working = false;
                            sdv_level_up.setBackground(null);
                            iv_avatar_border.setBackground(null);
                            mTvContent.setText("");
                            tv_level.setText("");
                            setVisibility(GONE);
                        }
                    }).start();
                    iv_avatar_border.animate().alpha(0).setDuration(200).start();
                    mTvContent.animate().alpha(0).setDuration(200).start();
                    tv_level.animate().alpha(0).setDuration(200).start();
                }, 3500);
            }
        }).start();

        iv_avatar_border.animate().alpha(1).setDuration(200).start();
        mTvContent.animate().alpha(1).setDuration(200).start();
        tv_level.animate().alpha(1).setDuration(200).start();

    }
}
