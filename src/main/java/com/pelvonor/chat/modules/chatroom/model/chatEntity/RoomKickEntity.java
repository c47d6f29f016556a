/*
 * Builds a system line announcing a room kick. The constructor keeps the user's nickname, id and a
 * "time" value from the payload. Rendering fills a string-resource template with them and colours
 * the name. The type key is passed in by the caller rather than fixed, so one class can carry any
 * key the caller gives it.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;

public class RoomKickEntity extends CommonChatEntity {

    String nickname;
    String time;
    long uid;
    String text;


    public RoomKickEntity(UIType uiType, String type, String room_id, String content) {
        ui_type = uiType;
        this.room_id = room_id;
        this.setType(type);

        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                this.nickname = nickname;

                long uid = jsonObject.getJSONObject("user").getLong("id");
                this.uid = uid;

                // "time" sits at the top level but is read only inside the "user" branch, so it
                // stays null when no user object is present.
                time = jsonObject.getString("time");

                setUid(uid);
                setSenderName(nickname);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // A null time or name, from a missing key or a missing user, is rendered as empty text.
        // Content is overwritten on every render.
        String senderName = getSenderName() == null ? "" : getSenderName();
        // The "[num]" placeholder receives the time string exactly as it appeared in the payload.
        String nickContent = context.getString(R.string.room_kick_user).replace("[nickname]", senderName)
                .replace("[num]", time == null ? "" : time);

        setContent(nickContent);

        String content = String.format("%s: %s", context.getString(R.string.system_messages), getContent());

        int startIndex;
        int endIndex;

        SpannableString spannableString = new SpannableString(content);
        int allLenth = content.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, allLenth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the first occurrence of the name is coloured. An empty name makes indexOf return 0,
        // giving a zero-length span at the start.
        startIndex = content.indexOf(senderName);
        endIndex = startIndex + senderName.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);

        return builder;
    }



    public String getTime() {
        return time;
    }


}
