/*
 * Builds the plain-text room message announcing that a user has started broadcasting. The
 * constructor sets the sender name to the localized system-messages label. It sets the content to
 * the nickname followed by a localized suffix, both read from the app's top activity.
 * getSpannableString joins them with no spans.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 开播
 */

public class RoomStartLiveEntity extends CommonChatEntity {
    /**
     * Strings are resolved when the entity is created, so they follow the top activity's locale at
     * that moment. Any failure, including a missing "user" object, leaves the sender name and
     * content unset.
     */
    public RoomStartLiveEntity(UIType type, String room_id, String data) {
        this.ui_type = type;
        this.room_id = room_id;
        this.setType(MsgTypeEnum.ROOM_START_LIVE.getKey());
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                long uid = jsonObject.getJSONObject("user").getLong("id");

                this.setUid(uid);
                this.setSenderName(MyApplication.getInstance().getTopAct().getString(R.string.system_messages));
                this.setContent(nickname + MyApplication.getInstance().getTopAct().getString(R.string.the_launch));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Uses a full-width colon and adds no color spans, unlike the other system entities; a
        // null content would appear as the text "null".
        String allMessages = this.getSenderName() + "：" + this.getContent();
        SpannableString spannableString = new SpannableString(allMessages);
        return new SpannableStringBuilder(spannableString);
    }
}
