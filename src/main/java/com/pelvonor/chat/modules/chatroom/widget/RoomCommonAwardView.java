package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * A banner announcing a prize won in a room (this one or another); RoomGiftsManager feeds it one
 * GiftModel at a time and resets it when the room's banners are cleared. Subclasses lay the
 * banner out; the amount's colour and the diamond icon are shared.
 */
public abstract class RoomCommonAwardView extends CustomBaseViewRelative {

    public RoomCommonAwardView(Context context) {
        super(context);
    }

    public RoomCommonAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the prize of this gift message.
     */
    public abstract void showAwardInfo(GiftModel giftModel);

    /**
     * Takes the banner off at once; it is free for the next prize.
     */
    public abstract void reset();

    /**
     * Colour resource of the won amount.
     */
    public int getMoneyColor() {
        return R.color.bright_yellow_count_color;
    }

    /**
     * The diamond icon, set in the text where "[dd]" stands.
     */
    public CenterImageSpan getDiamondImgSpan(Context context) {
        Drawable diamondDrawable = context.getResources().getDrawable(R.drawable.icon_diamond);
        if (diamondDrawable != null) {
            diamondDrawable.setBounds(0, 0, OtherUtils.dpToPx(25), OtherUtils.dpToPx(25));
        }
        return new CenterImageSpan(diamondDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }
}
