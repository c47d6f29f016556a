/*
 * Builds the system line shown in a chat room when a user is muted or unmuted. The constructor
 * copies the user's id and nickname, the message text and a time value from the JSON payload into
 * the base entity. getSpannableString picks a template by message type and fills in the nickname
 * and time. It colors the whole line in the system color, then recolors the first occurrence of
 * the nickname in the name color.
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

public class RoomMuteEntity extends CommonChatEntity {

    long uid;
    String nickname;
    String text;
    String time;

    /**
     * Any parse failure is printed and swallowed, so fields set before the failing step keep their
     * values and later ones stay at defaults. When there is no "user" object, only ui_type,
     * room_id and type are set.
     */
    public RoomMuteEntity(UIType type, String action, String room_id, String data) {
        this.ui_type = type;
        this.room_id = room_id;
        this.setType(action);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                nickname = jsonObject.getJSONObject("user").getString("nickname");
                uid = jsonObject.getJSONObject("user").getLong("id");
                text = jsonObject.getString("text");
                time = jsonObject.getString("time");
                this.setUid(uid);
                this.setSenderName(nickname);
                this.setContent(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String open_or_unset;
        // The type is compared case-insensitively, and only ROOM_UNSET_SHUT_UP selects the unmute
        // template; every other type, including an unset one, gets the mute template.
        if (this.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_UNSET_SHUT_UP.getKey())) {
            open_or_unset = context.getString(R.string.room_unset_shut_up);

        } else {
            open_or_unset = context.getString(R.string.room_set_shut_up);
        }
        String name = this.getSenderName() == null ? "" : this.getSenderName();
        // Content is overwritten on each call with the filled template: "[nickname]" becomes the
        // sender name and "[num]" the time, with null values replaced by an empty string.
        this.setContent(open_or_unset.replace("[nickname]", name).replace("[num]", time == null ? "" : time));
        String allMessages = String.format("%s: %s", context.getString(R.string.system_messages), this.getContent());
        SpannableString spannableString = new SpannableString(allMessages);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(this.getSystemTextColor())), 0, allMessages.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indexOf finds the first match, so a nickname that also appears in the system prefix
        // would be colored there instead; an empty name gives a zero-length span at index 0.
        int nameStart = allMessages.indexOf(name);
        int nameEnd = nameStart + name.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(this.getNameColor())), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(spannableString);
    }
}
