/*
 * Turns a room favourite event into a chat line. The constructor sets the type and passes the JSON
 * payload to initData, which copies the nested user object's name, uid, levels, badges and club
 * fields into inherited setters and sets fixed localized content. getSpannableString later reads
 * those fields back. It joins short placeholder tokens, one for each visible badge, then the name
 * and the content. It then moves a start/end cursor over that text to put image spans on the
 * tokens and colour and shadow spans on the name and content.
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
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class FavChatEntity extends CommonChatEntity {

    public FavChatEntity(UIType ui_type, String roomId, String chat) {
        super();

        this.ui_type = ui_type;
        room_id = roomId;

        setType(MsgTypeEnum.ROOM_FAV.getKey());
        initData(chat);
    }

    private void initData(String chat) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(chat);

            if (jsonObject.get("user") != null) {
                setSenderName(jsonObject.getJSONObject("user").getString("nickname"));
                // getInteger gives a boxed value that is unboxed into int here. If "uid" is
                // missing, the resulting exception lands in the catch below. The sender name is
                // already set at that point, but uid, content and every later field are not.
                int uid = jsonObject.getJSONObject("user").getInteger("uid");
                // Each optional key is copied only when present, so absent keys leave whatever
                // value the superclass already holds.
                if (jsonObject.getJSONObject("user").get("wealth_level") != null)
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                if (jsonObject.getJSONObject("user").get("live_level") != null)
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                if (jsonObject.getJSONObject("user").get("gender") != null)
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                setUid(uid);
                // The content is a fixed string from app resources and is never taken from the
                // payload.
                setContent(MyApplication.getInstance().getString(R.string.room_user_fav_anchor));
                if (jsonObject.getJSONObject("user").get("vip_data") != null)
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                if (jsonObject.getJSONObject("user").get("ward_data") != null)
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                if (jsonObject.getJSONObject("user").get("role") != null) {
                    // Each role string is reused later as the literal placeholder text whose
                    // length sets that badge's span width.
                    setRole(JSON.parseArray(jsonObject.getJSONObject("user").getString("role"), String.class));
                }
                if (jsonObject.getJSONObject("user").get("role_ext") != null)
                    setRole_ext(JSON.parseArray(jsonObject.getJSONObject("user").getString("role_ext"), RoleExt.class));
                if (jsonObject.getJSONObject("user").get("is_stealth") != null)
                    setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                if (jsonObject.getJSONObject("user").get("in_club_level") != null)
                    setIn_club_level(jsonObject.getJSONObject("user").getString("in_club_level"));
                if (jsonObject.getJSONObject("user").get("in_club_name") != null)
                    setIn_club_name(jsonObject.getJSONObject("user").getString("in_club_name"));

                if (jsonObject.getJSONObject("user").get("noble_level") != null) {
                    setNoble_level(jsonObject.getJSONObject("user").getString("noble_level"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_fav_text_color;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        StringBuilder role_string = new StringBuilder();
        if (!getRole().isEmpty()) {
            for (String item : getRole()) {
                role_string.append(item);
            }
        }

        StringBuilder role_ext_string = new StringBuilder();
        if (!getRole_ext().isEmpty()) {
            for (RoleExt item : getRole_ext()) {
                role_ext_string.append(item.getType());
            }
        }

        String vipText = "";
        if (isShowVipLevel())
            vipText = "vip";

        String stealthText = "";
        if (isShowStealth())
            stealthText = "stealth";

        String nobleText = "";
        if (isShowNoble())
            nobleText = "noble ";

        String wardText = "";
        if (isShowWardLevel())
            wardText = "ward";

        String genderText = "";
        if (isShowGender())
            genderText = "gender";

        String fansClubText = "";
        // isShowFansClub returns a number, and any positive value adds the fans-club token.
        if (isShowFansClub() > 0)
            fansClubText = "fansClub";

        // The left padding and the trailing space both fall inside the name span, so both take the
        // name colour.
        String name = getSenderNameLeftEmpty() + getSenderName() + " ";
        String content = getContent();

        String string = (showLevel() ? "lv" : "") + role_string + role_ext_string + vipText + stealthText + nobleText + wardText + genderText + fansClubText + name + content;

        SpannableString spannableString = new SpannableString(string);
        // After each segment, start is set to end, so every span begins exactly where the previous
        // one stopped.
        int start = 0;
        int end = 0;

        if (showLevel()) {
            // The "lv" token is two characters, so the level image covers indices 0 to 2.
            end += 2;
            spannableString.setSpan(getLevelImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        //固定位身份
        if (!getRole().isEmpty()) {
            for (String item : getRole()) {
                // The span width is the role text's own length. For example, with the level shown
                // and roles ["a","bc"], the spans are 2–3 and 3–5.
                end += item.length();
                spannableString.setSpan(getRoleImgSpan(context, item), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
            }
        }

        if (!getRole_ext().isEmpty()) {
            for (RoleExt item : getRole_ext()) {
                // The type string serves as placeholder text, while the text and colour are passed
                // on to build the badge image.
                end += item.getType().length();
                spannableString.setSpan(getRoleExtImgSpan(context, item.getType(), item.getText(), item.getColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
            }
        }
        if (isShowVipLevel()) {
            end += vipText.length();
            spannableString.setSpan(getVipLevelImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        if (isShowStealth()) {
            end += stealthText.length();
            spannableString.setSpan(getStealthImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        if (isShowWardLevel()) {
            end += wardText.length();
            spannableString.setSpan(getWardLevelImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        if (isShowNoble()) {
            end += nobleText.length();
            spannableString.setSpan(getNobleImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        if (isShowGender()) {
            end += genderText.length();
            spannableString.setSpan(getGenderImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        if (isShowFansClub() > 0) {
            end += fansClubText.length();
            spannableString.setSpan(getFansClubImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        end += name.length();
        // The name colour comes from getNameColor, and the content uses getTextColor below.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The name is bold only when the ward badge is shown.
        if (isShowWardLevel())
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A null shadow span means no shadow is applied to the name.
        ShadowColorSpan shadowColorSpan = getNameShadowColorSpan(context);
        if (shadowColorSpan != null)
            spannableString.setSpan(shadowColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;

        // The content runs from the end of the name to the end of the string.
        end += content.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        shadowColorSpan = getContentShadowColorSpan(context);
        if (shadowColorSpan != null)
            spannableString.setSpan(shadowColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The result is wrapped in a builder so callers receive a mutable, spannable result.
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannableString);
        return ssb;
    }

    @Override
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        // Messages showing the ward badge get no content shadow. All others get a shadow with the
        // fixed parameters (2, 0, 2) in the favourite shadow colour.
        if (isShowWardLevel())
            return null;
        ShadowColorSpan spannableCustom = new ShadowColorSpan();
        spannableCustom.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_fav_text_shadow_color));
        return spannableCustom;
    }
}
