/*
 * Turns a JSON payload about one user favouriting another into a chat-room system line. The
 * constructor stores the sender's nickname and uid and the target's nickname. getSpannableString
 * later fills a string-resource template with the two names, stores the result as the content and
 * colours the names. A parse exception is printed and leaves the remaining fields unset.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomFavEntity extends CommonChatEntity {
    String nickname;
    String to_nickname;
    long uid;



    /**
     * The "user" object supplies the sender's nickname and uid (key "uid"), and "fuser" supplies
     * the target's nickname; each block is skipped when its key is absent.
     */
    public RoomFavEntity(UIType uiType, String room_id, String content) {
        ui_type = uiType;
        this.room_id = room_id;
        this.setType(MsgTypeEnum.ROOM_FAV.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);

            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                this.nickname = nickname;
                long uid = jsonObject.getJSONObject("user").getLong("uid");
                this.uid = uid;
                setUid(uid);
                setSenderName(nickname);
            }
            if (jsonObject.getJSONObject("fuser") != null) {
                String to_nickname = jsonObject.getJSONObject("fuser").getString("nickname");
                this.to_nickname = to_nickname;

            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        // Both placeholders are filled again on every render, so the stored content always
        // reflects the current template and names.
        String nickContent = context.getString(R.string.room_user_fav_anchor).replace("[nickname]", getSenderName())
                .replace("[to_nickname]", to_nickname);


        setContent(nickContent);

        String content = context.getString(R.string.system_messages) + ": " + getContent();

        int startIndex;

        SpannableString spannableString = new SpannableString(content);
        int allLenth = content.length();
        // The whole line first gets the system colour, and the two name spans are laid over it.
        // Each name span starts at the first occurrence of that name anywhere in the string. If
        // the sender "Bob" appears before the target "Bo", the target span lands on the "Bo"
        // inside "Bob".
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, allLenth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = content.indexOf(getSenderName());
        int endIndex = startIndex + getSenderName().length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = content.indexOf(to_nickname);
        endIndex = startIndex + to_nickname.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
        return builder;
    }
}
