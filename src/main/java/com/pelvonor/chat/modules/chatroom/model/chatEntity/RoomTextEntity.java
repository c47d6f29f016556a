/*
 * Turns a chat text message received as JSON into a user message entity and renders it as one
 * styled line: badge images, then the sender name, then the message text. The constructor copies
 * the "user" object's profile, level, role and membership data into inherited fields.
 * getSpannableString first builds one plain string in which each shown badge is a short
 * placeholder word, passes it through MoonUtil.identifyFaceExpression, then moves an offset from
 * 0, setting an image span over each placeholder followed by colors and shadows on the name and
 * the text. Those offsets only land correctly if each placeholder's length and position agree with
 * the concatenation that built the string.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomTextEntity extends CommonChatEntity {
    /**
     * raw_content from the message, shown in place of content when the message is the current
     * user's own.
     */
    private String my_content;

    public RoomTextEntity(UIType ui_type, String room_id, String json_string) {
        super();
        this.ui_type = ui_type;
        this.room_id = room_id;

        this.setType(MsgTypeEnum.TEXT_TYPE.getKey());

        try {
            JSONObject jsonObject = JSONObject.parseObject(json_string);

            // Every field, including raw_content and like_count, which sit at the top level, is
            // read only when a "user" object exists; without one the entity keeps only its type,
            // ui_type and room_id.
            if (jsonObject.getJSONObject("user") != null) {
                String sender_name = jsonObject.getJSONObject("user").getString("nickname");
                // getLong returns a boxed value that is unboxed into a long here, so a user object
                // without "id" throws and the outer catch leaves every later field unset.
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
                    // vip_data, ward_data, role and role_ext are read back as JSON text and bound
                    // to their model classes.
                    this.setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }

                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    this.setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }

                if (jsonObject.getJSONObject("user").get("role") != null) {
                    this.setRole(JSON.parseArray(jsonObject.getJSONObject("user").getString("role"), String.class));
                }
                if (jsonObject.getJSONObject("user").get("role_ext") != null) {
                    this.setRole_ext(JSON.parseArray(jsonObject.getJSONObject("user").getString("role_ext"), RoleExt.class));
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    this.setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    this.setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_level") != null) {
                    this.setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                }
                if (jsonObject.getJSONObject("user").get("in_club_name") != null) {
                    this.setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));
                }
                if (jsonObject.getString("like_count") != null) {
                    this.setLike_Count(jsonObject.getString("like_count"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        try {
            String nick = "";
            // For the current user's own message the nickname comes from local preferences rather
            // than from the message.
            if(getUid() == PreferenceManager.getInstance().getUserId()){
                nick = PreferenceManager.getInstance().getUserNickName();
            }else{
                nick = getSenderName();
            }

            String content;
            // An own message shows raw_content when the message carried it; any other message
            // shows content.
            if (getUid() == PreferenceManager.getInstance().getUserId() && my_content != null) {
                content = my_content;
            } else {
                content = getContent();
            }

            StringBuilder roleBuilder = new StringBuilder();
            // Role strings are used as their own placeholder text, so each role's span covers
            // exactly that role's characters.
            if (!getRole().isEmpty()) {
                for (String role : getRole()) {
                    roleBuilder.append(role);
                }
            }
            StringBuilder roleExtBuilder = new StringBuilder();
            if (!getRole_ext().isEmpty()) {
                for (RoleExt ext : getRole_ext()) {
                    roleExtBuilder.append(ext.getType());
                }
            }
            // Each shown badge adds a placeholder word whose length sets how far the offset moves;
            // a hidden badge adds "" and takes no room.
            String team = isShowPkTeam()? "team" : "";
            String lv = showLevel()? "lv" : "";
            String vip_level = isShowVipLevel()? "vip" : "";
            String stealth = isShowStealth()? "stealth" : "";
            String noble_level =  isShowNoble() ? "noble " : "";
            String ward_level = isShowWardLevel()? "ward" : "";
            String gender = isShowGender()? "gender" : "";
            String clubLv =  isShowFansClub() > 0? "fansClub" : "";
            // The name part includes getSenderNameLeftEmpty() and the ": " separator, so the name
            // color covers the separator too.
            String content1 = getSenderNameLeftEmpty() + nick + ": ";
            // Example: with only the team and level badges shown, nick "Ann" and
            // getSenderNameLeftEmpty() returning an empty string, the string starts "teamlvAnn: ",
            // so the team badge covers 0–4, the level badge 4–6 and the name 6–11.
            String msgNameContent = team + lv + roleBuilder + roleExtBuilder + vip_level + stealth + noble_level + ward_level + gender + clubLv + content1 + content;

            // Every later span is set on the SpannableString returned here, at offsets worked out
            // from msgNameContent.
            SpannableString spannableString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, msgNameContent, ImageSpan.ALIGN_BASELINE, 0.35f);
            // offset marks the start of the next segment; each branch below advances it by the
            // length of the placeholder it just covered.
            int offset = 0;
            if (isShowPkTeam()) {
                int length = team.length();
                spannableString.setSpan(getTeamImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }
            if (showLevel()) {
                int length = lv.length();
                spannableString.setSpan(getLevelImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }
            if (!getRole().isEmpty()) {
                // Walks the roles in the same order as roleBuilder appended them, so each span
                // lands on its own role's text.
                for (String role : getRole()) {
                    int length = role.length();
                    spannableString.setSpan(getRoleImgSpan(context, role), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offset = offset + length;
                }
            }
            if (!getRole_ext().isEmpty()) {
                for (RoleExt ext : getRole_ext()) {
                    // The span covers the type string while its image is built from type, text and
                    // color together.
                    int length = ext.getType().length();
                    spannableString.setSpan(getRoleExtImgSpan(context, ext.getType(), ext.getText(), ext.getColor()), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offset = offset + length;
                }
            }
            if (isShowVipLevel()) {
                int length = vip_level.length();
                spannableString.setSpan(getVipLevelImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }
            if (isShowStealth()) {
                int length = stealth.length();
                spannableString.setSpan(getStealthImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }
            if (isShowWardLevel()) {
                int length = ward_level.length();
                spannableString.setSpan(getWardLevelImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }
            if (isShowNoble()) {
                int length = noble_level.length();
                spannableString.setSpan(getNobleImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }
            if (isShowGender()) {
                int length = gender.length();
                spannableString.setSpan(getGenderImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }
            if (isShowFansClub() > 0) {
                int length = clubLv.length();
                spannableString.setSpan(getFansClubImgSpan(context), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = offset + length;
            }

            // 设置用户名颜色
            int length = content1.length();
            // The name color covers the whole name part; bold is added only when the ward badge is
            // shown.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                        offset, offset + length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan shadowNameColor = getNameShadowColorSpan(context);
            if(shadowNameColor != null){
                spannableString.setSpan(shadowNameColor, offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            offset = offset + length;

            // 设置 内容 颜色
            length = content.length();
            if (isShowWardLevel()) {
                // The message text gets its own color only when the ward badge is shown; otherwise
                // no color span is set on it here.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan shadowContentColor = getContentShadowColorSpan(context);
            if(shadowContentColor != null){
                spannableString.setSpan(shadowContentColor, offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Any exception while building is printed and null is returned, so callers get null
            // rather than a partial line.
            return new SpannableStringBuilder(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
