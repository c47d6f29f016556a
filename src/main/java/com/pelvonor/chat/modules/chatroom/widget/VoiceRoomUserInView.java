/*
 * Shows a short banner announcing that a user joined the room, then animates it away and detaches
 * it. show() styles the nickname inside the joined-message text and plays a 300 ms entrance. When
 * the entrance ends, MyHandler calls hide() 2 seconds later. hide() slides the view up while
 * fading it over 800 ms, sets it GONE, and 200 ms later asks a RoomUserInContainerView parent to
 * remove it. Every delayed step runs as a message on the same handler.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;

public class VoiceRoomUserInView extends CustomBaseViewLinear  {
    /**
     * Created in initView, or lazily in show. It carries all three timed steps and runs them on
     * the thread whose looper it was created on.
     */
    private Handler handler;
    /**
     * Stays false until initView runs. While it is false, show() defers itself instead of touching
     * textView_info.
     */
    private boolean isInited;

    /**
     * Message codes for the three timed steps: retry a deferred show, start the hide after the
     * on-screen pause, and detach after the fade.
     */
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;
    private TextView textView_info;

    /**
     * Built on the first hide() and then reused, so its slide distance is based on the view height
     * at that first call.
     */
    private AnimationSet anim_hide = null;

    /**
     * 在Java代码创建视图时，会调用此构造函数。
     */
    public VoiceRoomUserInView(Context context) {
        super(context);
    }

    public VoiceRoomUserInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        textView_info = findViewById(R.id.room_in_info);
        handler = new MyHandler();
        isInited = true;
    }

    public void show(String nick) {
        if (!isInited) {
            // Before initialisation, the nickname is packed into a Bundle and show is retried in
            // 200 ms. Each retry defers again while isInited is still false.
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick", nick);
            message.setData(bundle);
            if (handler == null) {
                handler = new MyHandler();
            }
            handler.sendMessageDelayed(message, 200);
            return;
        }
        // Replaces the "[nickname]" placeholder in the template. nick must be non-null, because
        // String.replace throws on a null replacement.
        String join_info = context.getString(R.string.room_user_joined).replace("[nickname]",nick);
        SpannableString content = new SpannableString(join_info);

        // indexOf finds the first occurrence of the nickname. For a template "[nickname] joined"
        // and nick "Ann", the text is "Ann joined", so bold and colour cover indices 0 to 3.
        int index = join_info.indexOf(nick);
        content.setSpan(new StyleSpan(Typeface.BOLD), index, index + nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), index, index + nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
        shadowColorSpan.setShadowLayer(2.0f, 0.0f, 2.0f, context.getResources().getColor(R.color.black30));
        // The shadow span covers the whole message, not just the nickname.
        content.setSpan(shadowColorSpan, 0, join_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        textView_info.setText(spannableStringBuilder);
        Animation in_anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
        // Overrides whatever duration the XML animation declares.
        in_anim.setDuration(300);
        in_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the entrance finishes, the banner stays for 2 seconds before hide() starts.
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_HIDE;
                handler.sendMessageDelayed(message, 2 * 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(in_anim);
    }

    private void hide() {
        if (anim_hide == null) {
            // Slides up by three times the view height. For example, a 40 px view moves to -120
            // px.
            TranslateAnimation move_anim = new TranslateAnimation(0, 0, 0, -getHeight()*3);
            AlphaAnimation fade_anim = new AlphaAnimation(1.0f, 0.0f);
            // true makes both child animations share the set's interpolator.
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(move_anim);
            anim_hide.addAnimation(fade_anim);
            // The listener sits on the translation, not on the set, and it fires when the slide
            // finishes.
            move_anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_START_CLOSE;
                    handler.sendMessageDelayed(message, 200);
                }
            });
            // AnimationSet passes this duration to both children, so slide and fade each last 800
            // ms.
            anim_hide.setDuration(800);
        }
        startAnimation(anim_hide);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_user_in;
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_SHOW:
                    // Reading the Bundle and re-running show are wrapped together, so any
                    // exception from either is printed rather than thrown from the handler.
                    try {
                        Bundle b = msg.getData();
                        String nick = b.getString("nick");
                        show(nick);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;

                case MESSAGE_WHAT_START_CLOSE:
                    // Only a RoomUserInContainerView parent removes the view. Under any other
                    // parent it stays attached with GONE visibility.
                    if (getParent() instanceof RoomUserInContainerView) {
                        ((RoomUserInContainerView) getParent()).remove(VoiceRoomUserInView.this);
                    }
                    break;
            }
        }
    }
    /**
     * Returns a colour resource id, which show resolves through getColor. Because it is public and
     * non-final, a subclass can override it.
     */
    public int getTextColor() {

        return R.color.room_msg_text_nickname_new;
    }
}
