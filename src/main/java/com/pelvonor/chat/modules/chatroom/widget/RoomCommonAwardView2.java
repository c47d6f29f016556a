/*
 * Shows a one-line award banner built from a GiftModel and animates it in and out. showAwardInfo
 * fills the template text, colours the win amount, draws a diamond icon over the "[dd]"
 * placeholder, then calls show. show plays the entrance animation, and its end listener queues
 * hideRunnable after a delay that depends on the gift type. hide slides the banner out to the left
 * while fading it, then reset makes it invisible. The one shared hideRunnable lets a new banner
 * cancel the hide still pending from the previous one.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomCommonAwardView2 extends RoomCommonAwardView {
    private TextView tv_awardInfo;
    /**
     * Kept as a single instance because removeCallbacks only drops a Runnable equal to the one
     * that was posted; a new Runnable per call could not be cancelled by show.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public RoomCommonAwardView2(Context context) {
        super(context);
    }

    public RoomCommonAwardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void showAwardInfo(GiftModel giftModel) {
        // Any failure is printed and the banner is not shown; for example, a template without
        // "[dd]" gives start -1, and setSpan then throws.
        try {
            // The colour span is placed at the first occurrence of this formatted string in the
            // finished text.
            String w_coin = OtherUtils.format3Num(giftModel.getWin_coin());
            // The template's [nickname] and [diamond] placeholders are replaced before any span
            // offsets are computed, so the indexes below refer to the final text.
            String text = MyApplication.getInstance().getTopAct().getString(R.string.other_room_draw_log).replace("[nickname]",giftModel.getFrom_nickname()).replace("[diamond]", w_coin);
            final SpannableString ss = new SpannableString(text);
            int index = text.indexOf(w_coin);
            // end is exclusive, so the span covers exactly the characters of w_coin.
            int end = index + w_coin.length();
            ss.setSpan(new ForegroundColorSpan(MyApplication.getInstance().getTopAct().getResources().getColor(getMoneyColor())), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // the "[dd]" placeholder is replaced by the diamond icon
            int start = text.indexOf("[dd]");
            // start + 4 covers the four characters of "[dd]", so the image span draws in their
            // place.
            ss.setSpan(getDiamondImgSpan(MyApplication.getInstance().getTopAct()), start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder spBuilder = new SpannableStringBuilder(ss);
            tv_awardInfo.setText(spBuilder);
            // The text is set before show, so the entrance animation already shows the finished
            // line.
            show(giftModel.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CenterImageSpan getDiamondImgSpan(Context context) {
        // The icon is sized first, because an image span draws its drawable using the drawable's
        // bounds.
        Drawable drawable = getDiamondDrawable(context.getResources().getDrawable(R.drawable.icon_diamond));
        return new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    private Drawable getDiamondDrawable(Drawable drawable) {
        if (drawable != null) {
            // A 10dp square, so on a 3x-density screen it is 30 by 30 pixels.
            drawable.setBounds(0, 0, OtherUtils.dpToPx(10), OtherUtils.dpToPx(10));
        }
        return drawable;
    }

    @Override
    protected void initView() {
        // showAwardInfo writes into this view, so the lookup must have run before a banner is
        // shown.
        tv_awardInfo = findViewById(R.id.tv_awardInfo);

    }

    private void show(final int type) {
        // A new banner cancels the earlier one's pending hide, so it does not cut this one short.
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_show2);
        // fillAfter keeps the banner at the entrance animation's final frame until hide replaces
        // the animation.
        animation.setFillAfter(true);
        // The entrance starts 600 ms after the call.
        animation.setStartOffset(600);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hide delay is counted from the end of the entrance, not from the call to
                // show.
                postHide(type);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void postHide(int type) {
        // Type 2 stays on screen for 5000 ms and every other type for 3000 ms.
        postDelayed(hideRunnable, type == 2 ? 5000 : 3000);
    }


    private void hide() {
        AnimationSet animationSet = new AnimationSet(true);
        // Moving by the negative of the view's own width carries it fully off its left edge.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -getWidth(), 0, 0);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the 300 ms exit does the view become invisible, so the slide-out
                // remains visible.
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.setDuration(300);
        startAnimation(animationSet);

    }

    @Override
    public void reset() {
        // INVISIBLE keeps the banner's layout space, so surrounding views do not shift when it
        // hides.
        setVisibility(INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_common_award_view2;
    }

    public int getMoneyColor() {
        // A colour resource id; showAwardInfo resolves it through the top activity's resources.
        return R.color.sign_coin_color;
    }
}
