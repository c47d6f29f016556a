/*
 * Builds an @-mention chat message entity from JSON: it reads the target id from "to_uid" and,
 * when a "user" object is present, copies the sender's nickname, id, avatar, levels, gender, VIP,
 * ward and stealth data plus the message content into inherited fields. Any parse error is printed
 * and leaves the fields not yet read at their defaults.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomUserAtEntity extends CommonChatEntity {
    /**
     * Target user id as text; stays null when "to_uid" is missing or empty.
     */
    private String to_uid;
    /**
     * raw_content from the message, stored beside content.
     */
    private String my_content;

    public RoomUserAtEntity(UIType ui_type, String room_id, String json_string) {
        super();
        this.ui_type = ui_type;
        this.room_id = room_id;

        this.setType(MsgTypeEnum.ROOM_USER_AT.getKey());

        try {
            JSONObject jsonObject = JSONObject.parseObject(json_string);

            // An empty "to_uid" is treated the same as a missing one.
            if(!(jsonObject.getString("to_uid") == null || jsonObject.getString("to_uid").isEmpty())){
                this.setTo_uid(jsonObject.getString("to_uid"));
            }

            if (jsonObject.getJSONObject("user") != null) {
                String sender_name = jsonObject.getJSONObject("user").getString("nickname");
                // getLong is unboxed into a long here, so a user object without "id" throws and
                // the catch skips every field after it, though to_uid has already been set.
                long uid = jsonObject.getJSONObject("user").getLong("id");

                if (jsonObject.getJSONObject("user").get("avatar") != null) {
                    this.setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                }
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    this.setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    this.setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if (jsonObject.getString("raw_content") != null) {
                    my_content = jsonObject.getString("raw_content");
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    this.setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                this.setUid(uid);
                this.setSenderName(sender_name);

                this.setContent(jsonObject.getString("content"));
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    this.setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    this.setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    this.setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }
}
