/*
 * Models a user's chat message whose line starts with badge icons (PK team, level, roles, VIP,
 * stealth, ward, gender, fan club) followed by the colored name and the text. The constructor
 * copies optional profile fields from the JSON "user" object into the base entity, and reads a
 * top-level animation value. getSpannableString first builds a string of placeholder words in a
 * fixed order. It then walks one cursor, pos, through the same sequence and lays an image span
 * over each placeholder. Because of this, the order and conditions of the two passes must match
 * exactly.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;

import java.util.List;

public class RoomOperaEntity extends CommonChatEntity {

    /**
     * Filled from the top-level "animation" key rather than from the user object; null when the
     * key is absent.
     */
    private String animation;
    /**
     * Kept as the raw string from the payload; no numeric parsing is done here.
     */
    private String live_level_percent;
    private int live_next_level;

    /**
     * Each optional user field is copied only when its key is present, so absent keys leave the
     * base class defaults in place. A parse error aborts the remaining steps, but what was already
     * set is kept.
     */
    public RoomOperaEntity(UIType type, String action, String room_id, String data) {
        this.ui_type = type;
        this.room_id = room_id;
        this.setType(action);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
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
                if (jsonObject.getJSONObject("user").get("live_next_level") != null) {
                    this.setLive_next_level(jsonObject.getJSONObject("user").getIntValue("live_next_level"));
                }
                if (jsonObject.getJSONObject("user").get("live_level_percent") != null) {
                    this.setLive_level_percent(jsonObject.getJSONObject("user").getString("live_level_percent"));
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    this.setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }

                String textContent = jsonObject.getString("text");
                this.setUid(uid);
                this.setSenderName(nickname);
                this.setContent(textContent);
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    // The nested vip_data value is serialized back to a string and parsed into
                    // Vip_data; ward_data below follows the same pattern.
                    Vip_data vipData = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class);
                    this.setVip_data(vipData);
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    Ward_data wardData = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class);
                    this.setWard_data(wardData);
                }
                if (jsonObject.getJSONObject("user").get("role") != null) {
                    // Each role string serves twice: as placeholder text in the built line and as
                    // the key getRoleImgSpan draws an icon for, so its length sets how many
                    // characters the icon covers.
                    List<String> role = JSON.parseArray(jsonObject.getJSONObject("user").getString("role"), String.class);
                    this.setRole(role);
                }
                if (jsonObject.getJSONObject("user").get("role_ext") != null) {
                    List<RoleExt> role_ext = JSON.parseArray(jsonObject.getJSONObject("user").getString("role_ext"), RoleExt.class);
                    this.setRole_ext(role_ext);
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    this.setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    this.setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    this.setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                }
            }
            if (!TextUtils.isEmpty("animation")) {
                // Runs outside the user block, so animation is read even when the payload has no
                // "user" object.
                this.setAnimation(jsonObject.getString("animation"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // getRole and getRole_ext are used with isEmpty directly, so both must be non-null when
        // this method is called.
        StringBuilder roleString = new StringBuilder();
        if (!getRole().isEmpty()) {
            for (String roleType : getRole()) {
                roleString.append(roleType);
            }
        }
        StringBuilder roleExtString = new StringBuilder();
        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                roleExtString.append(roleExt.getType());
            }
        }

        // Placeholder text that the image spans below are laid over
        String senderName = this.getSenderNameLeftEmpty() + this.getSenderName() + ": ";
        String content = this.getContent();
        // Example: with a PK team, role ["admin"] and VIP shown, the string starts
        // "teamlvadminvip" followed by the sender name. That gives "team" at 0–4, "lv" at 4–6,
        // "admin" at 6–11 and "vip" at 11–14, and the name starts at 14.
        String allMessages = (isShowPkTeam() ? "team" : "") +
                "lv" +
                roleString.toString() +
                roleExtString.toString() +
                (isShowVipLevel() ? "vip" : "") +
                (isShowStealth() ? "stealth" : "") +
                (isShowWardLevel() ? "ward" : "") +
                (isShowGender() ? "gender" : "") +
                (isShowFansClub() > 0 ? "fansClub" : "") +
                senderName +
                content;

        SpannableString spannableString = new SpannableString(allMessages);

        // pos is the start of the next placeholder. Each block below advances it by exactly the
        // length that block appended above, and the isShow checks are evaluated again, so they
        // must return the same result in both passes.
        int pos = 0;
        if (isShowPkTeam()) {
            spannableString.setSpan(getTeamImgSpan(context), 0, "team".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = pos + "team".length();
        }
        // The level badge has no condition and is always placed right after the optional team
        // badge.
        spannableString.setSpan(getLevelImgSpan(context), pos, pos + "lv".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pos = pos + "lv".length();


        if (!getRole().isEmpty()) {
            for (String roleType : getRole()) {
                spannableString.setSpan(getRoleImgSpan(context, roleType), pos, pos + roleType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pos = pos + roleType.length();
            }
        }

        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                // The placeholder length comes from the entry's type, while the icon is drawn from
                // its type, text and color together.
                spannableString.setSpan(getRoleExtImgSpan(context, roleExt.getType(), roleExt.getText(), roleExt.getColor()), pos, pos + roleExt.getType().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pos = pos + roleExt.getType().length();
            }
        }

        if (isShowVipLevel()) {
            spannableString.setSpan(getVipLevelImgSpan(context), pos, pos + "vip".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = pos + "vip".length();
        }
        if (isShowStealth()) {
            spannableString.setSpan(getStealthImgSpan(context), pos, pos + "stealth".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = pos + "stealth".length();
        }

        if (isShowWardLevel()) {
            spannableString.setSpan(getWardLevelImgSpan(context), pos, pos + "ward".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = pos + "ward".length();
        }

        if (isShowGender()) {
            spannableString.setSpan(getGenderImgSpan(context), pos, pos + "gender".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = pos + "gender".length();
        }

        if (isShowFansClub() > 0) {
            spannableString.setSpan(getFansClubImgSpan(context), pos, pos + "fansClub".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = pos + "fansClub".length();
        }


        // pos now points at the start of senderName, which includes the left padding and the
        // trailing ": ", so the name color also covers those characters.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(this.getNameColor())), pos, pos + senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // When the ward badge is shown, the name is also drawn bold.
        if (isShowWardLevel()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A null shadow span means no name shadow; nothing is applied in that case.
        ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
        if (nameShadowColorSpan != null) {
            spannableString.setSpan(nameShadowColorSpan, pos, pos + senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Content is recolored only for ward holders; otherwise it keeps the view's default color.
        // It spans from the end of the name to the end of the string.
        if (isShowWardLevel()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(this.getTextColor())), pos + senderName.length(), pos + senderName.length() + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            spannableString.setSpan(contentShadowColorSpan, pos + senderName.length(), pos + senderName.length() + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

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
