/*
 * Shows a short animated banner in a room for a gift win or an egg or box result, with the
 * sender's avatar, VIP badge and a text built from the message. showAwardInfo cancels any pending
 * hide and fills the views through showInfo or showOtherInfo, depending on the kind. show then
 * plays the enter animation, and its end schedules the hide through the shared handler and
 * runnable. hide slides the view left by its own width while fading it out, after which reset
 * makes it invisible. setCleanMode cancels the pending hide and hides the view at once, and an
 * avatar tap opens the sender's user info when a LiveRoomPresenter has been set.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomCommonAwardView1 extends RoomCommonAwardView {

    private SimpleDraweeView imageView_avatar;
    private TextView textView_awardInfo;
    private ImageView iv_vip_level;
    private AnimationSet anim_hide;
    private ARoomPresenter aRoomPresenter;
    private GiftModel mGiftModel;
    /**
     * Split index set by getNewLineText and 0 until then; showInfo widens the coloured range by
     * one when the amount ends at or after it.
     */
    private int spaceIndex;
    private ImageView mMoney;
    private ImageView mGiftImage;


    public RoomCommonAwardView1(Context context) {
        super(context);
    }

    public RoomCommonAwardView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The handler and runnable are shared by postHide, showAwardInfo and setCleanMode, so removing
     * the runnable cancels the one pending hide.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    @Override
    //接收从外部传递的消息实体
    public void showAwardInfo(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        // A new message first cancels the pending hide and any running animation, so an earlier
        // banner's timer cannot hide the new one early.
        handler.removeCallbacks(runnable);
        clearAnimation();
        setVisibility(GONE);
        mGiftModel = giftModel;
        // Egg and box results use the item-image layout; all other gifts use the winnings text
        // with the coin icon.
        if (giftModel.isEgg() || giftModel.isBox()) {
            showOtherInfo(giftModel);
        } else {
            showInfo(giftModel);
        }
        // The message type sets how long postHide keeps the banner up.
        show(giftModel.getType());
    }

    private void showInfo(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }

        imageView_avatar.setImageURI(OtherUtils.getFileUrl(giftModel.getFrom_avatar()));    //用户头像
        // When the VIP data or level is missing, the VIP icon is hidden.
        if (giftModel.getUser_vip_data() != null && giftModel.getUser_vip_data().getLevel() != null) {
            if (!"0".equalsIgnoreCase(giftModel.getUser_vip_data().getLevel())) {       //VIP等级
                iv_vip_level.setImageResource(ImageRes.getVipLevel(giftModel.getUser_vip_data().getLevel()));
                iv_vip_level.setVisibility(VISIBLE);
            } else {
                iv_vip_level.setVisibility(GONE);
            }
        } else {
            iv_vip_level.setVisibility(GONE);
        }
        String mFromNickname = giftModel.getFrom_nickname();
        // The formatted amount replaces [diamond]; the same formatting is computed again below to
        // find the amount in the text.
        String diamond = OtherUtils.format3Num(giftModel.getWin_coin());
        // A gift name found by id takes priority, and the message's own gift name is used when
        // that lookup is empty.
        String gift_name = OtherUtils.getGiftName(String.valueOf(giftModel.getGift_id()));
        //获得数据
        String infoText = context.getString(R.string.room_winning_drifting_screen)
                .replace("[nickname]", mFromNickname)
                .replace("[diamond]", diamond)
                .replace("[gift]", TextUtils.isEmpty(gift_name) ? giftModel.getGift_name() : gift_name);
        SpannableString spannableString = new SpannableString(infoText);

        // The whole text is set white first, and the amount span below overrides that colour on
        // its range.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0, infoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The amount is located by its first occurrence in the finished text; for example, in "Tom
        // won 500 with Rose" first_index is 8 and second_index is 11.
        int first_index = infoText.indexOf(OtherUtils.format3Num(giftModel.getWin_coin()));
        int second_index = first_index + OtherUtils.format3Num(giftModel.getWin_coin()).length();

        //结束位置达到换行位置时，结束位置后移一位
        if (spaceIndex > 0 && second_index >= spaceIndex) {
            second_index += 1;
        }
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_gift)), first_index, second_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_awardInfo.setText(spannableString);
        // Shows the coin icon and hides the gift image; showOtherInfo does the opposite.
        mMoney.setVisibility(VISIBLE);
        mGiftImage.setVisibility(GONE);
    }

    private void showOtherInfo(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }

        imageView_avatar.setImageURI(OtherUtils.getFileUrl(giftModel.getFrom_avatar()));    //用户头像
        if (giftModel.getUser_vip_data() != null && giftModel.getUser_vip_data().getLevel() != null) {
            if (!"0".equalsIgnoreCase(giftModel.getUser_vip_data().getLevel())) {       //VIP等级
                iv_vip_level.setImageResource(ImageRes.getVipLevel(giftModel.getUser_vip_data().getLevel()));
                iv_vip_level.setVisibility(VISIBLE);
            } else {
                iv_vip_level.setVisibility(GONE);
            }
        } else {
            iv_vip_level.setVisibility(GONE);
        }

        String mFromNickname = giftModel.getFrom_nickname();
        String gift_name = OtherUtils.getGiftName(String.valueOf(giftModel.getGift_id()));
        OtherUtils.getEggName(String.valueOf(giftModel.getEgg_id()));
        // Picks the egg or the box template by isEgg and fills only [nickname] and [gift], with
        // the same gift-name fallback as showInfo.
        String infoText = context.getString(giftModel.isEgg() ? R.string.room_egg_log : R.string.room_box_log)
                .replace("[nickname]", mFromNickname)
                .replace("[gift]", TextUtils.isEmpty(gift_name) ? giftModel.getGift_name() : gift_name);
        textView_awardInfo.setText(infoText);

        mMoney.setVisibility(GONE);
        mGiftImage.setVisibility(VISIBLE);
        OtherUtils.glideLoadImage(giftModel.getGift_img(), mGiftImage, getContext(), false);
    }


    /**
     * Splits the text about in half with a newline, counting narrow characters so they weigh less,
     * and stores the split point in spaceIndex for showInfo.
     */
    private String getNewLineText(String text) {
        char[] chars = text.toCharArray();
        int englishNum = 0;
        //统计单字节字符数量
        for (int i = 0; i < chars.length; i++) {
            // A binary string of at most 8 digits means the char value is below 256.
            if (Integer.toBinaryString(chars[i]).length() <= 8) {
                englishNum++;
            }
        }

        int englishNum1 = 0;
        // Counts the same narrow characters over the first half of the text only.
        for (int i = 0; i < chars.length / 2; i++) {
            if (Integer.toBinaryString(chars[i]).length() <= 8) {
                englishNum1++;
            }
        }

        int interval = englishNum - englishNum1;
        // For example, "abcd" gives englishNum 4, englishNum1 2 and interval 2, so spaceIndex is
        // (4 - 2 + 2) / 2 + 1 = 3 and the result is "abc\nd".
        spaceIndex = (text.length() - interval + englishNum1) / 2 + 1;
        String newLineText = text.substring(0, spaceIndex) + '\n' + text.substring(spaceIndex, text.length());
        return newLineText;
    }

    @Override
    protected void initView() {
        textView_awardInfo = (TextView) findViewById(R.id.textView_awardInfo);
        imageView_avatar = (SimpleDraweeView) findViewById(R.id.img_creator_icon);
        iv_vip_level = (ImageView) findViewById(R.id.iv_vip_level);
        mMoney = (ImageView) findViewById(R.id.iv_money_bg);
        mGiftImage = (ImageView) findViewById(R.id.iv_gift_img);
        imageView_avatar.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // The popup opens only after a message has been shown and when the presenter set
                // through setARoomPresenter is a LiveRoomPresenter; otherwise the tap does
                // nothing.
                if (mGiftModel != null && aRoomPresenter != null && aRoomPresenter instanceof LiveRoomPresenter) {
                    aRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(String.valueOf(mGiftModel.getFrom_uid()), mGiftModel.getFrom_nickname(), mGiftModel.getFrom_avatar());
                }
            }
        });
    }

    public void setARoomPresenter(ARoomPresenter presenter) {
        this.aRoomPresenter = presenter;
    }

    private void show(final int type) {
        //标记显示状态
        this.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_show);
        // Fill-after keeps the end state of the enter animation, and the start offset delays it by
        // 200 ms.
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        this.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hide timer starts only once the enter animation has ended.
                postHide(type);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(anim);
    }

    private void postHide(int type) {
        // Type 2 banners stay 5000 ms after the enter animation ends, and all other types stay
        // 3000 ms.
        handler.postDelayed(runnable, type == 2 ? 5 * 1000 : 3 * 1000);
    }

    private void hide() {
        //动画隐藏
        anim_hide = new AnimationSet(true);
        // Absolute offsets move the view from its place to one full width left; a 600 px wide
        // banner ends 600 px left of its start while alpha goes from 1 to 0 over 300 ms.
        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -this.getWidth(),
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        anim_hide.addAnimation(translate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        anim_hide.addAnimation(alphaAnimation);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // reset runs only after the slide-out finishes, and the view stays invisible until
                // the next showAwardInfo.
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim_hide.setDuration(300);
        startAnimation(anim_hide);
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike the GONE that showAwardInfo sets briefly
     * before showing again.
     */
    @Override
    public void reset() {
        //标记显示状态
        this.setVisibility(INVISIBLE);
    }

    /**
     * Hides the banner at once without the slide-out: the pending hide is cancelled, the animation
     * cleared and the view made invisible, and any exception is printed.
     */
    public void setCleanMode() {
        try {
            handler.removeCallbacks(runnable);
            clearAnimation();
            setVisibility(INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_common_award_view;
    }
}
