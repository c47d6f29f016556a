/*
 * Builds the chat line shown when a user is blocked in a room, with the message type supplied by
 * the caller. The constructor takes the user id and the top-level tips text as content, and
 * getSpannableString lays out badges, sender name and content as one styled line. It does this by
 * joining placeholder text for each badge, then covering each placeholder with an image span while
 * one index walks the string in the same order.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;

public class RoomAnchorBlockUserEntity extends CommonChatEntity {
    public RoomAnchorBlockUserEntity(CommonChatEntity.UIType uiType, String entityType, String roomId, String data) {
        this.ui_type = uiType;
        this.room_id = roomId;
        setType(entityType);
        // Uid and content are set only when a user object is present; any parse error is printed
        // and leaves them at their defaults.
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                long id = jsonObject.getJSONObject("user").getLong("id");
                setUid(id);
                setContent(jsonObject.getString("tips"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Roles and role-ext types are joined as raw text because each one later serves as the
        // placeholder its image span covers, so a role of length n takes n characters of the line.
        StringBuilder roleBuilder = new StringBuilder();
        if (!getRole().isEmpty()) {
            for (String role : getRole()) {
                roleBuilder.append(role);
            }
        }
        StringBuilder roleExtBuilder = new StringBuilder();
        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                roleExtBuilder.append(roleExt.getType());
            }
        }
        String pkTeam = isShowPkTeam() ? "team" : "";
        String vipLevel = isShowVipLevel() ? "vip" : "";
        String stealth = isShowStealth() ? "stealth" : "";
        String wardLevel = isShowWardLevel() ? "ward" : "";
        String gender = isShowGender() ? "gender" : "";
        String fansClub = isShowFansClub() > 0 ? "fansClub" : "";
        String senderName = getSenderNameLeftEmpty() + getSenderName() + ": ";
        String content = getContent();
        // The order of pieces here must match the order of setSpan calls below, and each piece
        // must use the same show condition in both places, or spans land on the wrong characters.
        // Example with only team and level shown, no roles, an empty left prefix, sender "Ann" and
        // content "hi": words is "teamlvAnn: hi", team covers 0–4, level 4–6, name 6–11 and
        // content 11–13.
        String words = pkTeam + (showLevel() ? "lv" : "") + ((Object) roleBuilder) + ((Object) roleExtBuilder) + vipLevel + stealth + wardLevel + gender + fansClub + senderName + content;
        // index always marks the end of the last piece covered; each block advances it by exactly
        // the length its piece added to words.
        int index = 0;
        SpannableString spannableString = new SpannableString(words);
        if (isShowPkTeam()) {
            index = 0 + pkTeam.length();
            spannableString.setSpan(getTeamImgSpan(context), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (showLevel()) {
            int index2 = index + "lv".length();
            spannableString.setSpan(getLevelImgSpan(context), index, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index2;
        }
        if (!getRole().isEmpty()) {
            for (String role2 : getRole()) {
                int index3 = index + role2.length();
                spannableString.setSpan(getRoleImgSpan(context, role2), index, index3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = index3;
            }
        }
        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt2 : getRole_ext()) {
                int index4 = index + roleExt2.getType().length();
                spannableString.setSpan(getRoleExtImgSpan(context, roleExt2.getType(), roleExt2.getText(), roleExt2.getColor()), index, index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = index4;
            }
        }
        if (isShowVipLevel()) {
            int index5 = index + vipLevel.length();
            spannableString.setSpan(getVipLevelImgSpan(context), index, index5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index5;
        }
        if (isShowStealth()) {
            int index6 = index + stealth.length();
            spannableString.setSpan(getStealthImgSpan(context), index, index6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index6;
        }
        if (isShowWardLevel()) {
            int index7 = index + wardLevel.length();
            spannableString.setSpan(getWardLevelImgSpan(context), index, index7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index7;
        }
        if (isShowGender()) {
            int index8 = index + gender.length();
            spannableString.setSpan(getGenderImgSpan(context), index, index8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index8;
        }
        if (isShowFansClub() > 0) {
            int index9 = index + fansClub.length();
            spannableString.setSpan(getFansClubImgSpan(context), index, index9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = index9;
        }
        // index10 ends the sender name including the trailing ": ", so the name styling also
        // covers the colon and space.
        int index10 = index + senderName.length();
        // The name colour is always applied. Bold and the content colour are only applied when
        // the ward level is shown.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), index, index10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isShowWardLevel()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan nameShadowSpan = getNameShadowColorSpan(context);
        if (nameShadowSpan != null) {
            spannableString.setSpan(nameShadowSpan, index, index10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int index11 = index10 + content.length();
        if (isShowWardLevel()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), index10, index11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The content shadow is applied whenever one is returned, whatever the ward level.
        ShadowColorSpan contentShadowSpan = getContentShadowColorSpan(context);
        if (contentShadowSpan != null) {
            spannableString.setSpan(contentShadowSpan, index10, index11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(spannableString);
    }
}
