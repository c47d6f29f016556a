/*
 * Plays an entry banner for a user with a ward level. show fills in the avatar, VIP badge, ward
 * animation, background and text, and optional pet effect, then runs a show animation. Timed
 * handler messages move it on in stages. When the show animation ends, a hide is posted 3000ms
 * later. When the hide animation ends, a close is posted 200ms later, and the close asks a
 * RoomUserInContainerView parent to remove this view. If show runs before initView, its arguments
 * are packed into a Bundle and show is retried 200ms later. The ward animation URI is kept so it
 * can be evicted from Fresco's memory cache on detach.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomUserInProtectView extends CustomBaseViewLinear {

    /**
     * Message codes for the deferred-show, hide and close stages; they are only read by this
     * class's own MyHandler.
     */
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;

    private SimpleDraweeView sdv_protect_anim;
    private SimpleDraweeView sdv_avatar;


    private SimpleDraweeView sdv_pet;
    private Handler handler;
    /**
     * Set at the end of initView; until then the child views are not looked up and show defers
     * itself.
     */
    private boolean init;

    private ImageView iv_vip;
    private ImageView iv_protect_bg;
    private TextView tv_protect_info;
    /**
     * URI of the last ward animation loaded, evicted from the image cache in onDetachedFromWindow.
     */
    private Uri mUri;

    public RoomUserInProtectView(Context context) {
        super(context);
    }

    public RoomUserInProtectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in_protect;
    }

    @Override
    protected void initView() {
        sdv_protect_anim = (SimpleDraweeView) findViewById(R.id.sdv_protect_anim);

        sdv_avatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);

        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        iv_protect_bg = (ImageView) findViewById(R.id.iv_protect_bg);
        tv_protect_info = (TextView) findViewById(R.id.tv_protect_info);

        sdv_pet = (SimpleDraweeView) findViewById(R.id.sdv_pet);

        handler = new MyHandler();
        init = true;
    }

    public void show(String avatar, int level, String nick, Vip_data vip, Ward_data ward, String effect_pic) {
        // The deferred call has to travel inside a Message, so the arguments are copied into a
        // Bundle. VIP and ward data go in as Serializable extras.
        if (!init) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick", nick);
            bundle.putString("avatar", avatar);
            bundle.putInt("level", level);
            bundle.putSerializable("vip_data", vip);
            bundle.putSerializable("ward_data", ward);
            bundle.putString("effect_pic", effect_pic);
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 200);
            return;
        }

        sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));

        // With a null vip or null level, the badge's visibility is left as it was. Only a level
        // other than "0" shows it.
        if (vip != null && vip.getLevel() != null) {
            if (!"0".equalsIgnoreCase(vip.getLevel())) {
                iv_vip.setImageResource(ImageRes.getVipLevel(vip.getLevel()));
                iv_vip.setVisibility(VISIBLE);
            } else {
                iv_vip.setVisibility(GONE);
            }
        }

        // A null or "0" ward level leaves the ward animation, background and text as the layout
        // set them.
        if (ward != null && ward.getLevel() != null && !"0".equalsIgnoreCase(ward.getLevel())) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sdv_protect_anim.getLayoutParams();
            // size[0] and size[1] are the width and height in dp for this ward level, converted to
            // pixels below.
            int[] size = ImageRes.getProtectRotateSize(ward.getLevel());
            layoutParams.width = OtherUtils.dpToPx(size[0]);
            layoutParams.height = OtherUtils.dpToPx(size[1]);
            sdv_protect_anim.setLayoutParams(layoutParams);
            mUri = Uri.parse(ApiUtils.getAssetHost() + ImageRes.getProtectRotateUrl(ward.getLevel()) + "?from=live");
            // Passing the old controller lets Fresco reuse it instead of building a fresh one for
            // the same view.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(mUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(sdv_protect_anim.getController())
                    .build();
            sdv_protect_anim.setController(draweeController);

            iv_protect_bg.setImageResource(ImageRes.getWardRoomInBg(ward.getLevel()));
            tv_protect_info.setText(ImageRes.getWardRoomInString(ward.getLevel(), context));

        }

        // An empty or null effect_pic hides the pet slot. Otherwise its animation autoplays.
        if (!TextUtils.isEmpty(effect_pic)) {
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(effect_pic))
                    .setAutoPlayAnimations(true)
                    .setOldController(sdv_pet.getController())
                    .build();
            sdv_pet.setController(draweeController);
            sdv_pet.setVisibility(VISIBLE);
        } else {
            sdv_pet.setVisibility(GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_protect_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner holds fully shown for 3000ms before hiding starts.
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_START_HIDE;
                handler.sendMessageDelayed(msg, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    private void hide() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message msg = Message.obtain();
                // After the hide animation, a 200ms pause comes before the close message.
                msg.what = MESSAGE_WHAT_START_CLOSE;
                handler.sendMessageDelayed(msg, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any failure while evicting is swallowed, so detaching never throws from here.
        try {
            if (mUri != null) {
                Fresco.getImagePipeline().evictFromMemoryCache(mUri);
            }
        } catch (Exception e) {
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_SHOW:
                    try {
                        Bundle bundle = msg.getData();
                        String nick = bundle.getString("nick");
                        String avatar = bundle.getString("avatar");
                        int level = bundle.getInt("level");
                        Vip_data vipData = (Vip_data) bundle.getSerializable("vip_data");
                        Ward_data wardData = (Ward_data) bundle.getSerializable("ward_data");
                        String effect_pic = bundle.getString("effect_pic");
                        // If init is still false, show re-posts itself, so the retry repeats every
                        // 200ms until initView has run. Exceptions here, such as a failed cast,
                        // are printed and dropped.
                        show(avatar, level, nick, vipData, wardData, effect_pic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    // Only a RoomUserInContainerView parent is asked to remove the view; under any
                    // other parent it stays attached.
                    if (getParent() instanceof RoomUserInContainerView) {
                        ((RoomUserInContainerView) getParent()).remove(RoomUserInProtectView.this);
                    }
                    break;
            }
        }
    }
}
