/*
 * Parses a firework broadcast and renders a system line telling the local user how many coins they
 * got. The payload lists per-user special coin awards plus one shared coin amount for a list of
 * uids. getAward looks up the logged-in user id from PreferenceManager at render time, so the same
 * entity shows different amounts to different users. Apart from the type and room, everything is
 * parsed only when a "special" key is present.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class RoomFireworkEntity extends CommonChatEntity {


    /**
     * Created on the first parsed element, so it stays null when "special" is an empty array;
     * getAward checks for null before looping.
     */
    private List<SpecailAward> special;
    private List<Integer> common_uid;
    private long common_coin;

    public RoomFireworkEntity(UIType uiType, String room_id, String content) {
        ui_type = uiType;
        this.room_id = room_id;
        this.setType(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            if (jsonObject.get("special") != null) {
                JSONArray special = jsonObject.getJSONArray("special");
                for (int i = 0; i < special.size(); i++) {
                    JSONObject jsonObject1 = special.getJSONObject(i);
                    SpecailAward specailAward = new SpecailAward();
                    specailAward.setUid(jsonObject1.getLong("uid"));
                    specailAward.setCoins(jsonObject1.getLong("coins"));
                    if (this.special == null) {
                        this.special = new ArrayList<>();
                    }
                    this.special.add(specailAward);
                }
                // The common uids, the common coin and the sender are all read inside the
                // "special" branch. A payload without "special" leaves them unset even if their
                // keys are present.
                this.common_uid = JSONArray.parseArray(jsonObject.getString("common_uid"), Integer.class);
                this.common_coin = jsonObject.getLong("common_coin");
                if (jsonObject.get("user") != null) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                    if (jsonObject1.get("nickname") != null) {
                        setSenderName(jsonObject1.getString("nickname"));
                    }
                    if (jsonObject1.get("uid") != null) {
                        setUid(jsonObject1.getLong("uid"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String nickname = getSenderName();

        String nickContent = context.getString(R.string.system_messages) + "：" + nickname + "在房间绽放了一朵烟花，您获得了" + getAward() + "金币奖励！";

        SpannableString spannableString = new SpannableString(nickContent);

        int startIndex = 0;
        // The name span starts right after the system prefix and its full-width colon. If that
        // prefix has length P and the nickname is "Ann", the span covers P to P+3.
        int endIndex = startIndex + (context.getString(R.string.system_messages) + "：").length();

        startIndex = endIndex;
        endIndex += nickname.length();

        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_name_color_sys)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ShadowColorSpan nameShadowColorSpan = new ShadowColorSpan();
        // Only the name gets the system name colour and a shadow (radius 2, y-offset 2); the rest
        // of the sentence keeps the default style.
        nameShadowColorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_name_color_sys_shadow));
        spannableString.setSpan(nameShadowColorSpan,startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);

        return builder;
    }
    /**
     * Special awards are checked before the common list, so a user in both receives the special
     * amount. Example: special [{uid 5, coins 100}], common_uid [5, 6] and common_coin 10 give 100
     * to user 5, 10 to user 6 and 0 to user 7.
     */
    public long getAward() {

        if (special != null) {
            for (int i = 0; i < special.size(); i++) {
                SpecailAward specailAward = special.get(i);
                if (specailAward.getUid() == PreferenceManager.getInstance().getUserId())
                    return specailAward.getCoins();
            }
        }

        if (common_uid != null) {
            for (int i = 0; i < common_uid.size(); i++) {
                if (common_uid.get(i) == PreferenceManager.getInstance().getUserId())
                    return common_coin;
            }
        }
        return 0;
    }

    /**
     * One uid with its individual coin award, filled from one element of the "special" array.
     */
    class SpecailAward {
        long uid;
        long coins;

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }
}
