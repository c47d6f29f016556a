/*
 * Plays the plain "user joined" banner inside a chat room. show picks the avatar, border,
 * background and noble badge from the noble rank or, failing that, the wealth level. It builds a
 * bold nickname line with a drop shadow, sets the level badge and optional pet effect, and starts
 * a show animation. When that animation ends, levels of 60 and up also get a foreground light
 * sweep. A hide is then posted after 2000ms. When the hide animation ends, the light is cleared
 * and a close is posted 200ms later, which asks a RoomUserInContainerView parent to remove this
 * view. Calls made before initView are bundled and retried 200ms later.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BorderGradientView;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomUserInView extends CustomBaseViewLinear {

    /**
     * Stage codes handled by MyHandler: deferred show, hide and close.
     */
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;

    private SimpleDraweeView sdv_avatar;

    private BorderGradientView borderGradientView;

    private ImageView iv_bg;
    private ImageView iv_fg;
    private LevelView room_in_level;
    private ImageView mNoble;
    private SimpleDraweeView sdv_pet;
    private TextView mText;
    /**
     * Loaded on first use by a level-60+ banner and reused for later shows of this view.
     */
    private Animation anim_fg_light;

    private Handler handler;

    /**
     * True once initView has looked up the child views; show defers itself while it is false.
     */
    private boolean init;
    private View avatar_layout;


    public RoomUserInView(Context context) {
        super(context);
    }

    public RoomUserInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in;
    }

    @Override
    protected void initView() {
        avatar_layout = findViewById(R.id.avatar_layout);

        sdv_avatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);

        borderGradientView = (BorderGradientView) findViewById(R.id.borderGradientView);

        iv_bg = (ImageView) findViewById(R.id.iv_bg);

        iv_fg = (ImageView) findViewById(R.id.iv_fg);

        room_in_level = (LevelView) findViewById(R.id.room_in_level);

        mNoble = (ImageView) findViewById(R.id.noble);

        sdv_pet = (SimpleDraweeView) findViewById(R.id.sdv_pet);

        mText = (TextView) findViewById(R.id.tv_label);

        handler = new MyHandler();
        init = true;
    }

    public void show(String avatar, int finalLevel, String nick, String noble, String effect_pic) {
        if (!init) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick", nick);
            bundle.putInt("level", finalLevel);
            bundle.putString("avatar", avatar);
            bundle.putString("effect_pic", effect_pic);
            bundle.putString("noble", noble);
            msg.setData(bundle);
            // Creating the handler here lets the deferral work even when initView has not yet
            // created one.
            if (handler == null) {
                handler = new MyHandler();
            }
            handler.sendMessageDelayed(msg, 200);
            return;
        }

        // The foreground light starts hidden and is only revealed after the show animation, for
        // level 60 and up.
        iv_fg.setVisibility(GONE);

        // A non-null noble other than "0" takes priority over the level. It is a 1-based rank: "2"
        // picks index 1 of imageNoble and imageNobleBg. Non-numeric text makes Integer.valueOf
        // throw NumberFormatException.
        if (noble != null && !String.valueOf(0).equals(noble)) {
            mNoble.setVisibility(VISIBLE);
            avatar_layout.setVisibility(VISIBLE);
            sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
            mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(noble) - 1]);
            iv_bg.setImageResource(ImageRes.imageNobleBg[Integer.valueOf(noble) - 1]);
            borderGradientView.setVisibility(VISIBLE);
            // Noble borders use speed 1, while level borders below use 30.
            borderGradientView.setSpeed(1);
            borderGradientView.setCircle(true);
            borderGradientView.setColorList(ImageRes.getRoomUserInBorderViewColor(Integer.valueOf(noble)));
        } else {
            mNoble.setVisibility(GONE);
            // Level bands: below 30 hides the avatar and border; 30 to 59 shows the avatar only;
            // 60 and up adds a circular gradient border coloured by level. For example, 45 shows
            // the avatar with no border.
            if (finalLevel < 30) {
                borderGradientView.setVisibility(GONE);
                avatar_layout.setVisibility(GONE);
            } else {
                avatar_layout.setVisibility(VISIBLE);
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
                if (finalLevel < 60) {
                    borderGradientView.setVisibility(GONE);
                } else {
                    borderGradientView.setVisibility(VISIBLE);
                    borderGradientView.setSpeed(30);
                    borderGradientView.setCircle(true);
                    borderGradientView.setColorList(ImageRes.getRoomUserInBorderGradientViewColorList(finalLevel));
                }
            }

            // In the level path the background comes from the wealth level; in the noble path it
            // came from the rank above.
            iv_bg.setImageResource(ImageRes.getRoomUserInBg(finalLevel));
        }

        // The bold span covers the first place nick occurs in the built text. The shadow span then
        // covers the whole line.
        String name = context.getString(R.string.room_user_joined).replace("[nickname]", nick);
        SpannableString spStyle = new SpannableString(name);
        int startIndex = name.indexOf(nick);
        int endIndex = startIndex + nick.length();
        spStyle.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ShadowColorSpan shadowSpan = new ShadowColorSpan();
        // The shadow layer is set with the arguments 2, 0 and 2 and the black30 colour.
        shadowSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.black30));
        spStyle.setSpan(shadowSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spStyle);
        mText.setText(spannableStringBuilder);

        room_in_level.setWealthLevel(finalLevel);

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

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Banners at level 60 and up draw on a hardware layer and replay the light
                // animation on iv_fg. clearAnimation first stops any earlier run.
                if (60 <= finalLevel) {
                    if (anim_fg_light == null) {
                        anim_fg_light = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_fg_light);
                    }
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    iv_fg.clearAnimation();
                    iv_fg.startAnimation(anim_fg_light);
                    iv_fg.setVisibility(VISIBLE);
                }
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_START_HIDE;
                // Plain banners hold for 2000ms before hiding.
                handler.sendMessageDelayed(msg, 2000);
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
                // The light sweep is stopped and hidden before the close, so no running animation
                // is left on the view.
                if (iv_fg != null) {
                    iv_fg.clearAnimation();
                    iv_fg.setVisibility(GONE);
                }
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_START_CLOSE;
                handler.sendMessageDelayed(msg, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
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
                        int level = bundle.getInt("level");
                        String noble = bundle.getString("noble");
                        String avatar = bundle.getString("avatar");
                        String effect_pic = bundle.getString("effect_pic");
                        // If init is still false, show re-posts itself, so the retry repeats every
                        // 200ms until initView has run. Exceptions are printed and dropped.
                        show(avatar, level, nick, noble, effect_pic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    // Only a RoomUserInContainerView parent is asked to remove the view; otherwise
                    // it stays attached.
                    if (getParent() instanceof RoomUserInContainerView) {
                        ((RoomUserInContainerView) getParent()).remove(RoomUserInView.this);
                    }
                    break;
            }
        }
    }
}
