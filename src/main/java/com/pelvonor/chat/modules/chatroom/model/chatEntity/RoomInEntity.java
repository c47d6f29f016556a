/*
 * Builds the chat line shown when a user enters a room. The constructor copies the entrant's
 * profile from the payload's "user" object into inherited fields, builds an optional car record
 * and reads room-level counts. getSpannableString then assembles placeholder tokens, one per
 * badge, followed by the join text. Each token is covered by an image span, and then the name and
 * text are coloured. Tokens must be appended in the same order the spans are set, because each
 * span's range is found by walking along the token lengths.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.PetData;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomInEntity extends CommonChatEntity {
    /**
     * Null when the payload had no "limo"; otherwise it carries copies of the entrant's name,
     * avatar, levels and effect picture.
     */
    private RoomDriveCar mRoomDriveCar;
    private String effect_pic;
    /**
     * Stays 0 when the key is absent.
     */
    private int room_show_in = 0;

    public RoomInEntity(UIType uiType, String room_id, String content) {
        ui_type = uiType;
        this.room_id = room_id;
        this.setType(MsgTypeEnum.ROOM_IN.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                // The sender id comes from "id" under "user".
                long uid = jsonObject.getJSONObject("user").getLong("id");

                if (jsonObject.getJSONObject("user").get("avatar") != null) {
                    String avatar = jsonObject.getJSONObject("user").getString("avatar");
                    setAvatar(avatar);
                }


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
                if (jsonObject.getJSONObject("user").get("room_show_in") != null) {
                    room_show_in = jsonObject.getJSONObject("user").getIntValue("room_show_in");
                }

                // The join text is fetched through the current top activity at parse time, and its
                // [nickname] placeholder is filled at render time. If this lookup throws, the
                // catch below skips the uid, name and every later field.
                String data = MyApplication.getInstance().getTopAct().getString(R.string.room_user_joined);
                setContent(data);

                setUid(uid);
                setSenderName(nickname);

                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    String vip_data = jsonObject.getJSONObject("user").getString("vip_data");
                    setVip_data(JSONObject.parseObject(vip_data, Vip_data.class));
                }

                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    String ward_data = jsonObject.getJSONObject("user").getString("ward_data");
                    setWard_data(JSONObject.parseObject(ward_data, Ward_data.class));
                }
                if (jsonObject.getJSONObject("user").get("role") != null) {
                    String role = jsonObject.getJSONObject("user").getString("role");
                    // role is a JSON array of strings and role_ext an array of RoleExt objects;
                    // each element later becomes one badge.
                    setRole(JSON.parseArray(role, String.class));
                }
                if (jsonObject.getJSONObject("user").get("role_ext") != null) {
                    String role_ext = jsonObject.getJSONObject("user").getString("role_ext");
                    setRole_ext(JSON.parseArray(role_ext, RoleExt.class));
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    String is_stealth = jsonObject.getJSONObject("user").getString("is_stealth");
                    setIs_stealth(is_stealth);
                }

                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    String noble_level = jsonObject.getJSONObject("user").getString("noble_level");
                    setNoble_level(noble_level);
                }
                if (jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    String in_club_level = jsonObject.getJSONObject("user").getString("in_club_level");
                    setIn_club_level(in_club_level);
                }
                if (jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    String in_club_name = jsonObject.getJSONObject("user").getString("in_club_name");
                    setIn_club_name(in_club_name);
                }

                if (jsonObject.getJSONObject("user").get("pet_data") != null) {
                    String pet_data = jsonObject.getJSONObject("user").getString("pet_data");
                    // Only the effect picture is kept from pet_data. It is read before "limo" so
                    // that the car record below can copy it.
                    effect_pic = JSONObject.parseObject(pet_data, PetData.class).getEffect_pic();
                }

                if (jsonObject.getJSONObject("user").get("limo") != null) {
                    String limo = jsonObject.getJSONObject("user").getString("limo");
                    // The car record is filled from fields already set above. This block must stay
                    // after the avatar, wealth, vip, ward and pet parsing.
                    mRoomDriveCar = JSONObject.parseObject(limo, RoomDriveCar.class);
                    mRoomDriveCar.setNickname(nickname);
                    mRoomDriveCar.setWealth_level(getWealth_level());
                    mRoomDriveCar.setAvatar(getAvatar());
                    mRoomDriveCar.setVip_data(getVip_data());
                    mRoomDriveCar.setWard_data(getWard_data());
                    mRoomDriveCar.setEffect_pic(effect_pic);
                }

            }
            // Like and view counts sit at the top level of the payload, outside "user", so they
            // are read even when no user object exists.
            if (jsonObject.getString("like_count") != null) {
                String like_count = jsonObject.getString("like_count");
                setLike_Count(like_count);
            }

            if (jsonObject.getString("view_count") != null) {
                String view_count = jsonObject.getString("view_count");
                setView_count(view_count);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String nickname = getSenderName();

        // Role names are concatenated as plain text, and each name's own characters become the
        // range its image span covers.
        String is_role = "";
        if (!getRole().isEmpty()) {
            for (String role : getRole()) {
                is_role += role;
            }
        }

        String is_role_ext = "";
        if (!getRole_ext().isEmpty()) {
            for (RoleExt role_ext : getRole_ext()) {
                is_role_ext += role_ext.getType();
            }
        }

        // Each flag contributes a fixed token: "vip", "stealth", "noble " (with a trailing space),
        // "ward", "gender" or "fansClub". The token length sets how many characters the matching
        // span covers.
        String showVipLv = "";
        if (isShowVipLevel()) {
            showVipLv = "vip";
        }

        String showStealth = "";
        if (isShowStealth()) {
            showStealth = "stealth";
        }

        String showNoble = "";
        if (isShowNoble()) {
            showNoble = "noble ";
        }

        String showWardLevel = "";
        if (isShowWardLevel()) {
            showWardLevel = "ward";
        }
        String showGender = "";
        if (isShowGender()) {
            showGender = "gender";
        }
        String showFansClub = "";
        if (isShowFansClub() > 0) {
            showFansClub = "fansClub";
        }

        // The leading space separates the badge tokens from the join text.
        String content = " " + getContent().replace("[nickname]", nickname);
        // Token order is level, roles, role_ext types, vip, stealth, ward, noble, gender, fans
        // club, then content; the span blocks below follow the same order. Example: showing only
        // the level, role ["admin"] and vip gives "lvadminvip" plus the content, with spans at
        // 0–2, 2–7 and 7–10.
        String name = (showLevel() ? "lv" : "") + is_role + is_role_ext + showVipLv + showStealth + showWardLevel + showNoble + showGender + showFansClub + content;

        SpannableString spannableString = new SpannableString(name);

        int startIndex = 0;
        int endIndex = 0;

        // The "lv" token is always first when present, so its span starts at 0.
        if (showLevel()) {
            endIndex = startIndex + "lv".length();
            spannableString.setSpan(getLevelImgSpan(context), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = endIndex;
        }

        if (!getRole().isEmpty()) {
            for (String role : getRole()) {
                // startIndex is advanced after every span so that the next badge begins where the
                // previous token ended.
                endIndex = startIndex + role.length();
                spannableString.setSpan(getRoleImgSpan(context, role), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = endIndex;
            }
        }
        if (!getRole_ext().isEmpty()) {
            for (RoleExt role : getRole_ext()) {
                endIndex = startIndex + role.getType().length();
                spannableString.setSpan(getRoleExtImgSpan(context, role.getType(), role.getText(), role.getColor()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = endIndex;
            }
        }
        if (isShowVipLevel()) {
            endIndex = startIndex + showVipLv.length();
            spannableString.setSpan(getVipLevelImgSpan(context), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = endIndex;
        }

        if (isShowStealth()) {
            endIndex = startIndex + showStealth.length();
            spannableString.setSpan(getStealthImgSpan(context), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = endIndex;
        }

        if (isShowWardLevel()) {
            endIndex = startIndex + showWardLevel.length();
            spannableString.setSpan(getWardLevelImgSpan(context), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = endIndex;
        }

        if (isShowNoble()) {
            endIndex = startIndex + showNoble.length();
            spannableString.setSpan(getNobleImgSpan(context), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = endIndex;
        }

        if (isShowGender()) {
            endIndex = startIndex + showGender.length();
            spannableString.setSpan(getGenderImgSpan(context), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = endIndex;
        }

        // The fans-club span is the last badge, so startIndex is not advanced here; the name
        // search below sets it again.
        if (isShowFansClub() > 0) {
            endIndex = startIndex + showFansClub.length();
            spannableString.setSpan(getFansClubImgSpan(context), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // The search starts where the content begins, so badge text before it is never matched.
        startIndex = name.indexOf(getSenderName(), name.length() - content.length());
        endIndex = startIndex + getSenderName().length();
        // The name gets the name colour, is bold when a ward level is shown, and gets a shadow
        // when getNameShadowColorSpan returns one.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isShowWardLevel()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
        if (nameShadowColorSpan != null) {
            spannableString.setSpan(nameShadowColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        startIndex = endIndex;
        // This range runs from the end of the name for the length of the template with its
        // placeholder removed. Example: template "[nickname] joined" and name "Ann" give content "
        // Ann joined"; the name span covers "Ann" and this range covers the 7 characters of "
        // joined".
        endIndex += getContent().replace("[nickname]", "").length();
        if (isShowWardLevel()) {
            // The entry text colour is applied only for ward-level users; for others only the
            // shadow is applied here.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            spannableString.setSpan(contentShadowColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);

        return builder;
    }


    @Override
    public int getTextColor() {
        // Fixed colour for entry text, used by the ward-level branch of getSpannableString.
        return R.color.room_msg_text_room_in;
    }

    /**
     * Returns a shadow span in every case, so the content range always gets a shadow with radius
     * 2, y-offset 2 and the entry shadow colour.
     */
    @Override
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        if (isShowWardLevel()) {
            ShadowColorSpan colorSpan = new ShadowColorSpan();
            colorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_text_room_in_shadow));
            return colorSpan;
        }

        ShadowColorSpan colorSpan = new ShadowColorSpan();
        colorSpan.setShadowLayer(2f, 0f, 2f, context.getResources().getColor(R.color.room_msg_text_room_in_shadow));

        return colorSpan;
    }

    /**
     * The room_show_in value from the payload, 0 when the key was absent.
     */
    public int getRoom_show_in() {
        return room_show_in;
    }

    /**
     * Null unless "limo" was present, so callers must check before use.
     */
    public RoomDriveCar getmRoomDriveCar() {
        return mRoomDriveCar;
    }

    public String getEffect_pic() {
        return effect_pic;
    }
}
