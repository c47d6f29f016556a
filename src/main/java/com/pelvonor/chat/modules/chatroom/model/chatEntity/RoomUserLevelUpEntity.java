/*
 * Turns a room level-up message, given as a JSON string, into a chat entity and renders it as a
 * colored system line. The constructor reads the nested "user" object and fills this class's
 * fields and the base-class fields (avatar, live level, uid, sender name). getSpannableString
 * later reads those base-class values back. It fills a string-resource template and colors the
 * whole line with the system color, then the nickname with the name color.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;

public class RoomUserLevelUpEntity extends CommonChatEntity {

    String nickname;
    String text;
    long uid;
    private String animation;
    private int live_next_level;
    private String live_level_percent;

    /**
     * Every field, including the top-level "text", is read only when a "user" object is present.
     * Otherwise the entity keeps its defaults: null strings, uid 0, next level 0.
     */
    public RoomUserLevelUpEntity(UIType ui_type, String type, String room_id, String data) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        this.setType(type);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            JSONObject user = jsonObject.getJSONObject("user");
            if (user != null) {
                nickname = user.getString("nickname");
                uid = user.getLong("id");
                setAvatar(user.getString("avatar"));
                text = jsonObject.getString("text");
                // Each optional key is checked for presence first, so a missing key leaves the
                // earlier value untouched instead of writing a null or zero.
                if (user.get("live_level") != null) {
                    setLive_level(user.getInteger("live_level"));
                }
                if (user.get("live_next_level") != null) {
                    setLive_next_level(user.getIntValue("live_next_level"));
                }
                if (user.get("live_level_percent") != null) {
                    setLive_level_percent(user.getString("live_level_percent"));
                }
                // Only a non-empty animation string is stored, so callers can treat a null
                // animation as meaning there is none to play.
                if (!TextUtils.isEmpty(jsonObject.getString("animation"))) {
                    setAnimation(jsonObject.getString("animation"));
                }
                // These copy the parsed values into the base class, where getSpannableString reads
                // them through getSenderName.
                setUid(uid);
                setSenderName(nickname);
            }

        } catch (Exception e) {
            // Any parse error ends up here, and assignments after the failing step are skipped, so
            // the entity can be partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // A null name becomes "" because String.replace throws NullPointerException on a null
        // replacement.
        String name = getSenderName() == null ? "" : getSenderName();
        setContent(context.getString(R.string.room_user_live_up).replace("[nickname]", name).replace("[level]", String.valueOf(getLive_level())));

        // For example, label "System" and content "Ann reached 5" give "System: Ann reached 5".
        String senderName = String.format("%s: %s", context.getString(R.string.system_messages), getContent());
        SpannableString spannableString = new SpannableString(senderName);

        //设置提示颜色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置名称颜色
        int nameStartIndex = senderName.indexOf(name);
        // In that example "Ann" starts at index 8 and ends at 11. The name span is set after the
        // full-line span, so it overrides the color on that range; an empty name gives a
        // zero-length span.
        int nameEndIndex = nameStartIndex + name.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), nameStartIndex, nameEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return new SpannableStringBuilder(spannableString);
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public int getLive_next_level() {
        return live_next_level;
    }

    public void setLive_next_level(int live_next_level) {
        this.live_next_level = live_next_level;
    }

    public String getLive_level_percent() {
        return live_level_percent;
    }

    public void setLive_level_percent(String live_level_percent) {
        this.live_level_percent = live_level_percent;
    }
}
