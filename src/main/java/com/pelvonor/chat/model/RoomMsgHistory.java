/*
 * Adapts a chat-room history record, held as a nested Data/User payload, to the CommonChatEntity
 * interface, and builds its styled display line. Most sender getters read through data.user, so
 * data and its user must be set before they are called. getSpannableString first builds one string
 * from placeholder words for each shown badge, then the sender name and the content. It then walks
 * those pieces again in the same order with a running offset, putting image spans over the badge
 * words and colour, bold and shadow spans over the name and content. Club and stealth setters on
 * Data and User also copy their values into the enclosing entity.
 */
package com.pelvonor.chat.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;

import java.io.Serializable;
import java.util.List;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

public class RoomMsgHistory extends CommonChatEntity implements Serializable {

    /**
     * Starts as VIDEO and changes only through setUi_type.
     */
    private CommonChatEntity.UIType ui_type = UIType.VIDEO;
    private Data data;
    private String type;

    public CommonChatEntity.UIType getUi_type() {
        return ui_type;
    }

    public void setUi_type(CommonChatEntity.UIType ui_type) {
        this.ui_type = ui_type;
    }

    public void setData(Data data) {
        this.data = data;
    }


    public Data getData() {
        return data;
    }


    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getSenderName() {
        // Reads through data.user without a null check, so a missing data or user throws here and
        // in the getters below that use it.
        return data.getUser().getNickname();
    }


    @Override
    public String getContent() {
        return data.getContent();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public long getUid() {
        return data.getUser().getUid();
    }

    @Override
    public int getWealth_level() {
        return data.getUser().getWealth_level();
    }

    @Override
    public int getLive_level() {
        return data.getUser().getLive_level();
    }

    @Override
    public int getGender() {
        return data.getUser().getGender();
    }

    @Override
    public Vip_data getVip_data() {
        return data.getUser().getVip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return data.getUser().getWard_data();
    }

    @Override
    public String getAvatar() {
        // Returns null whatever the payload holds, because User carries no avatar field.
        return null;
    }

    @Override
    public String getRoom_id() {
        // room_id is inherited; a null or empty value becomes "" so callers always get a non-null
        // id.
        return TextUtils.isEmpty(room_id) ? "" : room_id;
    }


    @Override
    public List<String> getRole() {
        return data.getUser().getRole();
    }

    /**
     * These overrides only call super. Data and User reach them through RoomMsgHistory.this when
     * their club or stealth setters run.
     */
    @Override
    public void setIn_club_name(String in_club_name) {
        super.setIn_club_name(in_club_name);
    }

    @Override
    public void setIn_club_level(String in_club_level) {
        super.setIn_club_level(in_club_level);
    }

    @Override
    public void setIs_stealth(String is_stealth) {
        super.setIs_stealth(is_stealth);
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String content;
        // For the logged-in user's own messages, raw_content is preferred when it is present.
        // Everyone else's messages always use content. For example, an own message with
        // raw_content null falls back to content.
        if (getUid() == PreferenceManager.getInstance().getUserId()) {
            if (getData().getRaw_content() != null) {
                content = getData().getRaw_content();
            } else {
                content = getContent();
            }
        } else {
            content = getContent();
        }


        // Role names are concatenated as literal placeholder text. Each role string's length later
        // sets the width of that role's image span. getRole() must not return null here, because
        // isEmpty is called on it directly.
        StringBuilder roleHolder = new StringBuilder();

        if (!getRole().isEmpty()) {
            for (String role : getRole()) {
                roleHolder.append(role);
            }
        }

        // Same scheme for role extensions: each type string is placeholder text, and the type's
        // length sets its span width.
        StringBuilder roleExtHolder = new StringBuilder();

        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                roleExtHolder.append(roleExt.getType());
            }
        }

        // Each enabled badge contributes a fixed placeholder word that an image span will cover. A
        // disabled badge contributes "", so it takes up no characters and no offset.
        String teamText = isShowPkTeam() ? "team" : "";
        String vipLevelText = isShowVipLevel() ? "vip" : "";
        String stealthText = isShowStealth() ? "stealth" : "";
        String wardLevelText = isShowWardLevel() ? "ward" : "";
        String genderText = isShowGender() ? "gender" : "";
        // isShowFansClub returns a number, and only a positive value shows the badge.
        String fansClubText = isShowFansClub() > 0 ? "fansClub" : "";
        String senderText = getSenderNameLeftEmpty() + getSenderName() + ": ";
        // The order of these pieces must match the order of the setSpan blocks below. Otherwise
        // the image spans would cover the wrong characters.
        String spanableText = teamText
                + (showLevel() ? "lv" : "")
                + roleHolder
                + roleExtHolder
                + vipLevelText
                + stealthText
                + wardLevelText
                + genderText
                + fansClubText
                + senderText
                + content;

        // All spans below go onto this SpannableString. Their offsets are worked out from the
        // lengths of the pieces joined above.
        SpannableString spanableString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, spanableText, 1, 0.35f);
        // currentStart is the index of the first character not yet covered. Example: team and
        // level shown with roles ["admin"] gives team 0–4, lv 4–6, admin 6–11, and the sender text
        // starting at 11.
        int currentStart = 0;
        if (isShowPkTeam()) {
            spanableString.setSpan(getTeamImgSpan(context), currentStart, currentStart + teamText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            currentStart += teamText.length();
        }
        if (showLevel()) {
            spanableString.setSpan(getLevelImgSpan(context), currentStart, currentStart + "lv".length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            currentStart += "lv".length();
        }
        // Each block repeats the condition used when building the text, so the offset advances
        // only past pieces that were actually appended.
        if (!getRole().isEmpty()) {
            for (String role : getRole()) {
                spanableString.setSpan(getRoleImgSpan(context, role), currentStart, currentStart + role.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                currentStart += role.length();
            }
        }

        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                // The image is built from the extension's type, text and colour, but only the
                // type's characters are covered, matching what was appended.
                spanableString.setSpan(getRoleExtImgSpan(context, roleExt.getType(), roleExt.getText(), roleExt.getColor()), currentStart, currentStart + roleExt.getType().length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                currentStart += roleExt.getType().length();
            }
        }

        if (isShowVipLevel()) {
            spanableString.setSpan(getVipLevelImgSpan(context), currentStart, currentStart + vipLevelText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            currentStart += vipLevelText.length();
        }

        if (isShowStealth()) {
            spanableString.setSpan(getStealthImgSpan(context), currentStart, currentStart + stealthText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            currentStart += stealthText.length();
        }

        if (isShowWardLevel()) {
            spanableString.setSpan(getWardLevelImgSpan(context), currentStart, currentStart + wardLevelText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            currentStart += wardLevelText.length();
        }

        if (isShowGender()) {
            spanableString.setSpan(getGenderImgSpan(context), currentStart, currentStart + genderText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            currentStart += genderText.length();
        }

        if (isShowFansClub() > 0) {
            spanableString.setSpan(getFansClubImgSpan(context), currentStart, currentStart + fansClubText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            currentStart += fansClubText.length();
        }

        // The name colour covers the whole sender text, including any left prefix from
        // getSenderNameLeftEmpty and the trailing ": ".
        spanableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), currentStart, currentStart + senderText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        // When the ward badge shows, the name is also made bold, and the content below gets
        // getTextColor.
        if (isShowWardLevel()) {
            spanableString.setSpan(new StyleSpan(Typeface.BOLD), currentStart, currentStart + senderText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
        if (nameShadowColorSpan != null) {
            spanableString.setSpan(nameShadowColorSpan, currentStart, currentStart + senderText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        currentStart += senderText.length();

        // end is the end of the content, which is the last character of the built string.
        int end = currentStart + content.length();
        if (isShowWardLevel()) {
            spanableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), currentStart, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            spanableString.setSpan(contentShadowColorSpan, currentStart, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Copies the spans into a SpannableStringBuilder to satisfy the overridden return type.
        return new SpannableStringBuilder(spanableString);
    }

    /**
     * A non-static inner class, so each Data holds a reference to its enclosing RoomMsgHistory.
     * Its setters rely on that reference.
     */
    class Data implements Serializable {
        String content;
        String raw_content;
        long created_at;
        User user;

        private String in_club_name;
        private String in_club_level;

        public String getRaw_content() {
            return raw_content;
        }

        public void setRaw_content(String raw_content) {
            this.raw_content = raw_content;
        }
        public String getContent() {
            return content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public User getUser() {
            return user;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public String getIn_club_name() {
            return in_club_name;
        }

        public void setIn_club_name(String in_club_name) {
            this.in_club_name = in_club_name;
            // Mirrors the club name into the outer entity, so values set on the payload are seen
            // through CommonChatEntity.
            RoomMsgHistory.this.setIn_club_name(in_club_name);
        }

        public String getIn_club_level() {
            return in_club_level;
        }

        public void setIn_club_level(String in_club_level) {
            this.in_club_level = in_club_level;
            // Mirrors the club level the same way as the club name.
            RoomMsgHistory.this.setIn_club_level(in_club_level);
        }

        /**
         * Nested inner class of Data that holds the sender's identity and level fields. Its
         * setIs_stealth pushes up to the outermost RoomMsgHistory.
         */
        class User implements Serializable {
            String nickname;
            long uid;
            int wealth_level;
            int live_level;
            int gender;
            Vip_data vip_data;
            Ward_data ward_data;
            /**
             * Returned as is by getRole. getSpannableString calls isEmpty on it, so it should not
             * be null when the message is rendered.
             */
            List<String> role;
            private String squad_name;
            private String is_stealth;

            public int getLive_level() {
                return live_level;
            }

            public String getNickname() {
                return nickname;
            }

            public long getUid() {
                return uid;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public Vip_data getVip_data() {
                return vip_data;
            }

            public void setVip_data(Vip_data vip_data) {
                this.vip_data = vip_data;
            }

            public Ward_data getWard_data() {
                return ward_data;
            }

            public void setWard_data(Ward_data ward_data) {
                this.ward_data = ward_data;
            }

            public List<String> getRole() {
                return role;
            }

            public void setRole(List<String> role) {
                this.role = role;
            }

            public String getSquad_name() {
                return squad_name;
            }

            public void setSquad_name(String squad_name) {
                this.squad_name = squad_name;
            }

            public String getIs_stealth() {
                return is_stealth;
            }

            public void setIs_stealth(String is_stealth) {
                this.is_stealth = is_stealth;
                // Copies stealth into the outer entity, through the override that calls
                // super.setIs_stealth.
                RoomMsgHistory.this.setIs_stealth(is_stealth);
            }
        }
    }
}
