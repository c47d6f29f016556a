/*
 * Builds the chat line posted when a room's live session ends, plus an optional list of other live
 * rooms parsed from live_list. Content is a string-resource template; getSpannableString puts the
 * sender's nickname in place of its [nickname] placeholder and prefixes a system-message label. It
 * then colours the whole line with the system colour and the nickname with the name colour.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomEndLiveEntity extends CommonChatEntity {
    private String room_type;
    /**
     * Package-private, and null when the payload has no live_list or parsing fails before it;
     * getLive_list returns it as is.
     */
    ArrayList<LiveItem> live_list;

    /**
     * Content comes from the current top activity's string resource, so that activity must exist
     * when this runs. live_list is parsed independently of "user", so it can be set while uid stays
     * unset and sender name keeps its empty default.
     */
    public RoomEndLiveEntity(CommonChatEntity.UIType uiType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        setType(MsgTypeEnum.ROOM_END_LIVE.getKey());
        // The empty name and default content are set before parsing so the entry can still render
        // if parsing fails or there is no user object.
        setSenderName("");
        setContent(MyApplication.getInstance().getTopAct().getString(R.string.room_live_end));
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                long id = jsonObject.getJSONObject("user").getLong("id");
                this.room_type = jsonObject.getJSONObject("user").getString("room_type");
                setUid(id);
                setSenderName(nickname);
                setContent(MyApplication.getInstance().getTopAct().getString(R.string.room_live_end));
            }
            if (jsonObject.getJSONArray("live_list") != null) {
                // parseArray yields a List, which is copied into an ArrayList to match the field
                // type.
                this.live_list = new ArrayList<>(JSON.parseArray(jsonObject.getJSONArray("live_list").toJSONString(), LiveItem.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String sysMsg = MyApplication.getInstance().getTopAct().getString(R.string.system_messages);
        // The replacement is written back into content, so after the first call the placeholder is
        // gone and later calls leave content unchanged, even if the sender name changes.
        setContent(getContent().replace("[nickname]", getSenderName()));
        String words = sysMsg + ": " + getContent();
        SpannableString spannableString = new SpannableString(words);
        int index = words.length();
        ForegroundColorSpan systemColorSpan = new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor()));
        spannableString.setSpan(systemColorSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indexOf takes the first match in words; with an empty sender name it returns 0 and the
        // nickname span is empty. Example: if the label is "System" and content is "Bob left",
        // words is "System: Bob left" and the name span covers 8–11.
        int nickNameIndex = words.indexOf(getSenderName());
        int idx = getSenderName().length() + nickNameIndex;
        ForegroundColorSpan nickColorSpan = new ForegroundColorSpan(context.getResources().getColor(getNameColor()));
        spannableString.setSpan(nickColorSpan, nickNameIndex, idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(spannableString);
    }

    public ArrayList<LiveItem> getLive_list() {
        return this.live_list;
    }

    public void setLive_list(ArrayList<LiveItem> live_list) {
        this.live_list = live_list;
    }

    public String getRoom_type() {
        return this.room_type;
    }

    @Override
    public int getTextColor() {
        return R.color.white;
    }

    /**
     * Holds one entry of live_list as parsed from JSON; fields whose keys are absent keep their 0
     * or null defaults.
     */
    public class LiveItem implements Serializable {
        int gender;
        int live_level;
        String nickname;
        int online_count;
        String room_cover;
        long uid;
        int wealth_level;

        public LiveItem() {
        }

        public int getGender() {
            return this.gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return this.live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getNickname() {
            return this.nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getOnline_count() {
            return this.online_count;
        }

        public void setOnline_count(int online_count) {
            this.online_count = online_count;
        }

        public String getRoom_cover() {
            return this.room_cover;
        }

        public void setRoom_cover(String room_cover) {
            this.room_cover = room_cover;
        }

        public long getUid() {
            return this.uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getWealth_level() {
            return this.wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }
    }
}
