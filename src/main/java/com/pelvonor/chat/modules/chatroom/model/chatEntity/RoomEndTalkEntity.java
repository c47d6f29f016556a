/*
 * Builds a system chat line about a target user, read from the to_user object, whose text comes
 * from one of two string templates chosen by message type. The caller supplies the type;
 * getSpannableString picks the template, fills in the nickname, then colours the line with the
 * system colour and the name with the name colour.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomEndTalkEntity extends CommonChatEntity {
    String confirm;
    String msg;
    String title;
    String to_nickname;
    String to_user_msg;
    /**
     * Stays 0 when to_user is missing or parsing fails before it is read.
     */
    long to_id = 0;

    public RoomEndTalkEntity(CommonChatEntity.UIType uiType, String msgType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        setType(msgType);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // The target user becomes the entry's uid and sender name, so the nickname span below
            // applies to that user; msg is read only when to_user is present.
            if (jsonObject.getJSONObject("to_user") != null) {
                this.to_nickname = jsonObject.getJSONObject("to_user").getString("nickname");
                this.to_id = jsonObject.getJSONObject("to_user").getLong("id");
                this.msg = jsonObject.getString("msg");
                setUid(this.to_id);
                setSenderName(this.to_nickname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // A type equal to ROOM_MIC_FORCE_OFF, ignoring case, selects room_user_next_voice, and any
        // other type selects room_user_next_video. Content is rebuilt from the template on each
        // call, so it follows the current sender name.
        String contentTemplate = getType().equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey()) ? context.getString(R.string.room_user_next_voice) : context.getString(R.string.room_user_next_video);
        setContent(contentTemplate.replace("[nickname]", getSenderName()));
        String sysMsg = context.getString(R.string.system_messages);
        String words = sysMsg + ": " + getContent();
        SpannableString spannableString = new SpannableString(words);
        int index = words.length();
        ForegroundColorSpan systemColorSpan = new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor()));
        spannableString.setSpan(systemColorSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first occurrence of the name in words gets the name colour on top of the system
        // colour already covering the whole line; an empty name gives an empty span at 0.
        int nickNameIndex = words.indexOf(getSenderName());
        int idx = getSenderName().length() + nickNameIndex;
        ForegroundColorSpan nickColorSpan = new ForegroundColorSpan(context.getResources().getColor(getNameColor()));
        spannableString.setSpan(nickColorSpan, nickNameIndex, idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(spannableString);
    }

    public String getMsg() {
        return this.msg;
    }

    public String getTo_user_msg() {
        return this.to_user_msg;
    }

    public long getTo_id() {
        return this.to_id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getConfirm() {
        return this.confirm;
    }
}
