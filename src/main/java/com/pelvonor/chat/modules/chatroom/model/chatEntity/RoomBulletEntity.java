/*
 * Parses a room message that carries a sender profile and text into a chat entry typed
 * ROOM_BULLET, along with three extra live-level fields. The data constructor fills base fields
 * such as levels, gender, VIP and ward data from a nested user object. getSpannableString renders
 * either a plain single-colour line or the base class's layout, depending on whether a sender id
 * was set.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomBulletEntity extends CommonChatEntity {
    /**
     * These three fields are filled only from the user object's to_user_live_level,
     * to_user_live_level_percent and to_user_live_next_level keys, and stay 0 or null when those
     * keys are absent.
     */
    private int to_user_live_level;
    private String to_user_live_level_percent;
    private int to_user_live_next_level;

    /**
     * Creates an entry with only the type set; every other field keeps its default until a setter
     * is called.
     */
    public RoomBulletEntity() {
        setType(MsgTypeEnum.ROOM_BULLET.getKey());
    }

    public RoomBulletEntity(CommonChatEntity.UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        setType(MsgTypeEnum.ROOM_BULLET.getKey());
        // Everything is read inside the user block, msg.content included, so a payload without
        // user yields an entry with no content and uid 0. A parse error is printed and swallowed,
        // keeping whatever was set before it.
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                long id = jsonObject.getJSONObject("user").getLong("id");
                String avatar = jsonObject.getJSONObject("user").getString("avatar");
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                if (jsonObject.getJSONObject("user").get("in_room") != null) {
                    setIn_room(jsonObject.getJSONObject("user").getString("in_room"));
                }
                if (jsonObject.getJSONObject("msg") != null) {
                    setContent(jsonObject.getJSONObject("msg").getString("content"));
                }
                setUid(id);
                setSenderName(nickname);
                setAvatar(avatar);
                // VIP and ward data are turned back into strings from the nested objects and
                // parsed into their model classes.
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
                // The null check comes first because getInteger returns a boxed Integer, and a
                // missing key would fail to unbox into the int parameter of setTo_user_live_level.
                if (jsonObject.getJSONObject("user").get("to_user_live_level") != null) {
                    setTo_user_live_level(jsonObject.getJSONObject("user").getInteger("to_user_live_level"));
                }
                if (jsonObject.getJSONObject("user").get("to_user_live_next_level") != null) {
                    setTo_user_live_next_level(jsonObject.getJSONObject("user").getIntValue("to_user_live_next_level"));
                }
                if (jsonObject.getJSONObject("user").get("to_user_live_level_percent") != null) {
                    setTo_user_live_level_percent(jsonObject.getJSONObject("user").getString("to_user_live_level_percent"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTo_user_live_level() {
        return this.to_user_live_level;
    }

    public void setTo_user_live_level(int to_user_live_level) {
        this.to_user_live_level = to_user_live_level;
    }

    public int getTo_user_live_next_level() {
        return this.to_user_live_next_level;
    }

    public void setTo_user_live_next_level(int to_user_live_next_level) {
        this.to_user_live_next_level = to_user_live_next_level;
    }

    public String getTo_user_live_level_percent() {
        return this.to_user_live_level_percent;
    }

    public void setTo_user_live_level_percent(String to_user_live_level_percent) {
        this.to_user_live_level_percent = to_user_live_level_percent;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // uid 0 means no sender id was parsed, for example no user object or an id of 0; then the
        // whole "name:content" text, colon included, gets the single getTextColor colour. Any
        // other uid falls back to the base layout.
        if (getUid() == 0) {
            String words = getSenderName() + ":" + getContent();
            SpannableString spannableString = new SpannableString(words);
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(context.getResources().getColor(getTextColor()));
            spannableString.setSpan(textColorSpan, 0, words.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(spannableString);
            return spannableStringBuilder;
        }
        return super.getSpannableString(context);
    }
}
