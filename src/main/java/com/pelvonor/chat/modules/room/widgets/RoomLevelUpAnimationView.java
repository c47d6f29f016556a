/*
 * Plays one level-up effect at a time. show() loads the animated image and, once Fresco reports
 * the final image while the view is still visible, loadingSuccess() fills in the level, name and
 * avatar. It then fades the image and level label in, holds them 2600 ms and fades them out before
 * hiding the view. The working flag makes entities that arrive while one is playing get dropped,
 * not queued. init() scales the avatar and margins from a 1002-pixel-wide design to the screen
 * width.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.MarqueeTextView;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserLevelUpEntity;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomLevelUpAnimationView extends ConstraintLayout {

    /**
     * True from show() until the effect ends or fails; while true, show() ignores new entities.
     */
    private boolean working = false;
    private SimpleDraweeView sdv_room_level_up, sdv_avatar;
    private TextView tv_level_up;
    private MarqueeTextView mTvContent;
    public RoomLevelUpAnimationView(Context context) {
        super(context);
        init();
    }

    public RoomLevelUpAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomLevelUpAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_level_up_animation, this, true);
        sdv_room_level_up = findViewById(R.id.sdv_room_level_up);
        sdv_avatar = findViewById(R.id.sdv_avatar);
        tv_level_up = findViewById(R.id.tv_level_up);
        mTvContent = findViewById(R.id.tv_content);
        float width = 1002;
        // Ratio of screen width to the design width; on a 1080 px screen it is about 1.078, giving
        // a 107 px avatar, 236 px avatar top margin, 43 px content margin and 53 px label bottom
        // margin.
        float scalePX = OtherUtils.getScreenWidth(getContext()) / width;
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) sdv_avatar.getLayoutParams();
        int avatar_width = (int) (100 * scalePX);
        layoutParams.width = avatar_width;
        layoutParams.height = avatar_width;
        layoutParams.topMargin = (int) (219 * scalePX);
        ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) mTvContent.getLayoutParams();
        contentLayoutParams.topMargin = (int) (40 * scalePX);
        ConstraintLayout.LayoutParams level_up_layoutParams = (ConstraintLayout.LayoutParams) tv_level_up.getLayoutParams();
        level_up_layoutParams.bottomMargin = (int) (50 * scalePX);
    }


    public void show(final RoomUserLevelUpEntity entity) {
        // A busy view ignores new entities. working is reset only by a load failure, a null image,
        // a view hidden before the image loads, or the end of the fade-out.
        if (working) return;
        // Checked after working, so a null entity leaves a running effect untouched.
        if (entity == null) {
            return;
        }
        working = true;
        // Old level, avatar and name are cleared so they don't show while the new image loads.
        tv_level_up.setText("");
        sdv_avatar.setImageURI("");
        mTvContent.setText("");
        // Made visible before loading so the listener can tell whether the view was hidden while
        // the image was loading.
        setVisibility(View.VISIBLE);
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(final String id, final ImageInfo imageInfo, final Animatable anim) {
                // A missing final image is handled like a failure, which frees the view for the
                // next entity.
                if (imageInfo == null) {
                    working = false;
                    setVisibility(GONE);
                    return;
                }
                if (getVisibility() == VISIBLE) {
                    loadingSuccess(entity);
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
        // getFileUrl turns the entity's animation path into the URL loaded into the large image.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(OtherUtils.getFileUrl(entity.getAnimation()))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_room_level_up.getController())
                .build();
        sdv_room_level_up.setController(controller);
    }

    private void loadingSuccess(RoomUserLevelUpEntity entity) {
        tv_level_up.setText(String.format("LV.%s", entity.getLive_level()));
        mTvContent.setText(entity.getSenderName());
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(entity.getAvatar()));
        // Image fades in over 200 ms, holds 2600 ms, then fades out over 200 ms; the fade-out end
        // is what frees the view.
        sdv_room_level_up.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sdv_room_level_up.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sdv_room_level_up.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                working = false;
                                setVisibility(GONE);
                            }
                        }).start();

                        // The level label fades out together with the image.
                        tv_level_up.animate().alpha(0).setDuration(200).start();
                    }
                }, 2600);
            }
        }).start();

        // The label fades in alongside the image.
        tv_level_up.animate().alpha(1).setDuration(200).start();
    }
}
