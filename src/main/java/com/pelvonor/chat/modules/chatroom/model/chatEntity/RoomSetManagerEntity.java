/*
 * Builds the system line shown when a user is made a room admin or has admin removed. The
 * constructor copies the user's id and nickname from the JSON payload. getSpannableString picks
 * the template by type, fills in the nickname and stores the result as content. It then colors the
 * whole line in the system color and recolors the nickname in the name color.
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

public class RoomSetManagerEntity extends CommonChatEntity {

    long uid;
    String nickname;
    String text;

    /**
     * Parse errors are printed and swallowed. With no "user" object, only ui_type, room_id and
     * type are set, and the sender name stays at its default.
     */
    public RoomSetManagerEntity(UIType type, String action, String room_id, String data) {
        this.ui_type = type;
        this.room_id = room_id;
        this.setType(action);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if(jsonObject.getJSONObject("user")!=null) {
                nickname = jsonObject.getJSONObject("user").getString("nickname");
                uid = jsonObject.getJSONObject("user").getLong("id");
                text = jsonObject.getString("text");
                this.setUid(uid);
                this.setSenderName(nickname);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String string;
        // Only a case-insensitive match on ROOM_SET_ADMIN selects the grant template; every other
        // type shows the removal text.
        if (this.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SET_ADMIN.getKey())) {
            string = context.getString(R.string.room_set_admin);
        } else {
            string = context.getString(R.string.room_unset_admin);
        }
        String senderName = this.getSenderName() == null ? "" : this.getSenderName();
        // Content is rebuilt from the template on each call, with "[nickname]" replaced by the
        // name or by an empty string when the name is null.
        this.setContent(string.replace("[nickname]", senderName));
        String allMessages = String.format("%s: %s", context.getString(R.string.system_messages), this.getContent());
        SpannableString spannableString = new SpannableString(allMessages);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(this.getSystemTextColor())), 0, allMessages.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int nameStart = allMessages.indexOf(senderName);
        int nameEnd = nameStart + senderName.length();
        // The name span is skipped for an empty name. When applied, it covers the first occurrence
        // in the full line, which could fall inside the system prefix.
        if (!senderName.isEmpty()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(this.getNameColor())), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(spannableString);
    }
}
