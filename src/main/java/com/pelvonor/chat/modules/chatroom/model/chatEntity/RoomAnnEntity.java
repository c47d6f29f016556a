/*
 * Wraps a room announcement as a chat entry with a fixed sender name and the announcement's
 * content, rendered as name, full-width colon, then content.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomAnnEntity extends CommonChatEntity {
    public RoomAnnEntity(CommonChatEntity.UIType uiType, RoomAnnounce roomAnnounce) {
        this.ui_type = uiType;
        setType(MsgTypeEnum.ROOM_ANN.getKey());
        setSenderName("系统公告");
        setContent(roomAnnounce.getContent());
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String words = getSenderName() + "：" + getContent();
        SpannableString spannableString = new SpannableString(words);
        // The +1 extends the span over the one-character full-width colon, so for a four-character
        // name the colour covers 0–5 and the content keeps its default colour; the colour comes
        // from getTextColor, which this class fixes to the system notice colour.
        int index = getSenderName().length() + 1;
        ForegroundColorSpan nickColorSpan = new ForegroundColorSpan(context.getResources().getColor(getTextColor()));
        spannableString.setSpan(nickColorSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(spannableString);
    }

    @Override
    public int getTextColor() {
        return R.color.system_notice_color;
    }
}
