/*
 * Models a speaker broadcast message in a chat room. The JSON constructor copies the sender
 * profile and the message text from the payload into inherited chat-entity fields. Rendering uses
 * the parent's layout, except for messages whose uid is 0. A no-argument constructor lets callers
 * build an instance through setters instead of JSON. Any parse exception is printed and leaves the
 * entity partly filled.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomHornEntity extends CommonChatEntity {
    /**
     * Not read from the payload; it is only set and read through its accessors.
     */
    private int end_in;

    /**
     * Sets only the type; every other field, including end_in, must be supplied through setters.
     */
    public RoomHornEntity() {
        this.setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
    }

    public RoomHornEntity(UIType uiType, String room_id, String content) {
        ui_type = uiType;
        this.room_id = room_id;
        this.setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                // The sender id comes from the "id" key of "user", not from "uid".
                long uid = jsonObject.getJSONObject("user").getLong("id");
                String avatar = jsonObject.getJSONObject("user").getString("avatar");


                // Each optional profile field is read only when its key is present, so absent ones
                // keep whatever the inherited fields already hold.
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    int wealth_level = jsonObject.getJSONObject("user").getInteger("wealth_level");

                    setWealth_level(wealth_level);
                }

                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    int live_level = jsonObject.getJSONObject("user").getInteger("live_level");
                    setLive_level(live_level);
                }

                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    int gender = jsonObject.getJSONObject("user").getIntValue("gender");
                    setGender(gender);
                }
                if (jsonObject.getJSONObject("user").get("in_room") != null) {
                    String inRoom = jsonObject.getJSONObject("user").getString("in_room");
                    setIn_room(inRoom);
                }

                // The message text is nested under "msg.content" and is read only inside the
                // "user" branch. Without a "user" object the content is never set.
                if (jsonObject.getJSONObject("msg") != null) {
                    String data = jsonObject.getJSONObject("msg").getString("content");

                    setContent(data);
                }
                setUid(uid);
                setSenderName(nickname);
                setAvatar(avatar);

                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    String vip_data = jsonObject.getJSONObject("user").getString("vip_data");
                    // vip_data and ward_data are taken as strings and parsed into their model
                    // classes.
                    setVip_data(JSONObject.parseObject(vip_data, Vip_data.class));
                }

                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    String ward_data = jsonObject.getJSONObject("user").getString("ward_data");
                    setWard_data(JSONObject.parseObject(ward_data,Ward_data.class));
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    String is_stealth = jsonObject.getJSONObject("user").getString("is_stealth");
                    setIs_stealth(is_stealth);
                }
                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    String noble_level = jsonObject.getJSONObject("user").getString("noble_level");
                    setNoble_level(noble_level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getEnd_in() {
        return end_in;
    }

    public void setEnd_in(int end_in) {
        this.end_in = end_in;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context mContext) {
        // A uid of 0 renders as "name:content" wholly in the text colour, with no badges. Any
        // other uid uses the parent's rendering.
        if (getUid() == 0) {
            String content = getSenderName() + ":" + getContent();
            SpannableString spannableString = new SpannableString(content);

            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getTextColor())), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//系统消息
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(spannableString);
            return builder;
        } else {
            return super.getSpannableString(mContext);
        }
    }
}
