/*
 * Models one chat-room message and turns it into styled text for display. The three-argument
 * constructor fills the sender fields from a JSON payload. getSpannableString then builds a string
 * of short placeholder words (team, lv, role names, vip, stealth, noble, ward, gender, fansClub),
 * followed by the sender name and the content. It lays an image span over each placeholder by
 * walking a running character offset. A set of isShow predicates decides which badges appear, and
 * each is asked twice, once to build the text and once to place spans, so it must give the same
 * answer both times. Protected span and drawable getters let subclasses restyle badges, while the
 * room and AV-chat singletons supply the current room id and call state that choose some badges.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.customview.textview.ImageTextSpan;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters and setters hold the parsed sender data, and the badge logic reads it only through
 * getters, so a subclass that overrides a getter changes which badges show.
 */
public class CommonChatEntity implements ChatEntity {

    public String getNoble_level() {
        return noble_level;
    }

    public int getShow_more_than_level() {
        return show_more_than_level;
    }

    public void setShow_more_than_level(int show_more_than_level) {
        this.show_more_than_level = show_more_than_level;
    }

    //布局类型
    public enum UIType {
        VIDEO,
        AUDIO
    }

    /**
     * Hook that returns false here. The level badge and its two-character slot appear only where a
     * subclass overrides this to return true.
     */
    protected boolean showLevel() {
        return false;
    }

    /**
     * True only when ward_data exists, its level is non-null and the level is not "0". For example
     * "2" gives true and "0" gives false. This also switches on the bold name, the content colour
     * and the levelled name shadow.
     */
    protected boolean isShowWardLevel() {
        if (getWard_data() == null) {
            return false;
        }
        if (getWard_data().getLevel() == null) {
            return false;
        }
        if ("0".equalsIgnoreCase(getWard_data().getLevel())) {
            return false;
        }
        return true;
    }

    /**
     * Same three checks as the ward test, applied to vip_data. A level of "0" or a missing
     * vip_data hides the VIP badge.
     */
    protected boolean isShowVipLevel() {
        if (getVip_data() == null) {
            return false;
        }
        if (getVip_data().getLevel() == null) {
            return false;
        }
        if ("0".equalsIgnoreCase(getVip_data().getLevel())) {
            return false;
        }
        return true;
    }

    /**
     * TextUtils.equals is null-safe, so a missing is_stealth reads as false. Only the exact string
     * "1" turns the badge on.
     */
    protected boolean isShowStealth() {
        return TextUtils.equals("1", getIs_stealth());
    }

    protected boolean isShowNoble() {
        return getNobleIndex() >= 0;
    }

    /**
     * Maps the 1-based noble_level to a 0-based index into ImageRes.imageNoble, or -1 when it
     * can't be used. For example "3" gives 2 when the array has more than 3 entries, while "0",
     * empty or "abc" give -1.
     */
    private int getNobleIndex() {
        String level = getNoble_level();
        if (TextUtils.isEmpty(level)) {
            return -1;
        }
        try {
            int index = Integer.parseInt(level) - 1;
            // Range check so that getNobleImgSpan can index the array directly whenever
            // isShowNoble is true.
            if (index >= 0 && index < ImageRes.imageNoble.length) {
                return index;
            }
        } catch (NumberFormatException e) {
            // not a numeric level
        }
        return -1;
    }

    /**
     * Hook that returns false here; the gender badge is added only when a subclass overrides it.
     */
    protected boolean isShowGender() {
        return false;
    }

    /**
     * Walks RoomController to the PK helper, stopping with false if the base helper or the PK
     * helper is absent, so outside a PK room no team badge is added.
     */
    protected boolean isShowPkTeam() {
        PkRoomHelper pkRoomHelper = null;
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null)
            pkRoomHelper = baseRoomHelper.getPkRoomHelper();
        if (pkRoomHelper == null) return false;
        return pkRoomHelper.isPKMode();
    }

    /**
     * Returns a badge kind rather than a boolean: 1 for the host badge "∞", 2 for any other
     * non-zero numeric level, 0 for null or "0". For example "5" gives 2. getFansClubImgSpan
     * branches on the same three cases.
     */
    protected int isShowFansClub() {
        String in_club_level = getIn_club_level();
        if (in_club_level != null && "∞".equals(in_club_level)) {
            return 1;
        } else if (in_club_level != null && Integer.valueOf(in_club_level) != 0) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Picks the shadow drawn under the sender name. Ward levels 1, 2 and 3 each get their own
     * colour resource, and with no ward badge the plain nickname colour is used.
     */
    public ShadowColorSpan getNameShadowColorSpan(Context context) {
        if (isShowWardLevel()) {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            if (TextUtils.equals("1", getWard_data().getLevel())) {
                shadowColorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color1));
            } else if (TextUtils.equals("2", getWard_data().getLevel())) {
                shadowColorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color2));
            } else if (TextUtils.equals("3", getWard_data().getLevel())) {
                shadowColorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color3));
            } else {
                // A ward level outside 1–3 yields null, and getSpannableString then adds no name
                // shadow at all.
                return null;
            }
            return shadowColorSpan;
        } else {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            shadowColorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_nickname_color));
            return shadowColorSpan;
        }
    }

    /**
     * Gives a new black30 shadow span in either branch, so the content always gets the same shadow
     * whether or not a ward badge shows.
     */
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        if (isShowWardLevel()) {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            shadowColorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.black30));
            return shadowColorSpan;
        } else {
            ShadowColorSpan shadowColorSpan = new ShadowColorSpan();
            shadowColorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.black30));
            return shadowColorSpan;
        }
    }

    /**
     * Layout kind for this message. It stays VIDEO unless the three-argument constructor supplies
     * another value.
     */
    protected UIType ui_type = UIType.VIDEO;
    protected String room_id;
    private long updated_at;
    private long send_time;
    private String grpSendName;
    private String content;
    private String type;
    private String avatar;
    private long uid;
    private int live_level;
    private int wealth_level;
    private int gender = 0;
    private String in_room;
    private String like_count;
    private String view_count;
    private Vip_data vip_data;
    private Ward_data ward_data;
    /**
     * Final-style list: setRole copies into it rather than replacing it, so a reference taken from
     * getRole stays live.
     */
    private List<String> role = new ArrayList<>();//直播间勋章
    private List<RoleExt> role_ext = new ArrayList<>();//直播间勋章
    private String is_stealth; // 是否隐身0-否1-是
    private String noble_level;
    private String in_club_level;//粉丝团等级
    private String in_club_name;//粉丝团名称
    /**
     * Filled by the constructor with fastjson getIntValue, so a payload without the key leaves it
     * at 0.
     */
    private int show_more_than_level;


    public String getLike_Count() {
        return like_count;
    }

    public void setLike_Count(String like_count) {
        this.like_count = like_count;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public CommonChatEntity() {

    }

    /**
     * Parses str as a JSON object. Sender details come from its nested "user" object, and
     * like_count, view_count and show_more_than_level come from the top level. Each optional user
     * key is set only when present, so absent keys keep the field defaults.
     */
    public CommonChatEntity(UIType uiType, String type, String str) {
        this.ui_type = uiType;
        setType(type);

        try {

            JSONObject json;
            // A malformed string makes this throw; the catch below prints the stack and leaves
            // only the type and ui_type set.
            json = JSONObject.parseObject(str);

            // Without a "user" object no sender fields are filled, and the name, uid and avatar
            // keep their defaults.
            if (json.getJSONObject("user") != null) {
                String name = json.getJSONObject("user").getString("nickname");
                long uid = json.getJSONObject("user").getLong("id");
                if (json.getJSONObject("user").get("avatar") != null)
                    setAvatar(json.getJSONObject("user").getString("avatar"));
                if (json.getJSONObject("user").get("wealth_level") != null)
                    setWealth_level(json.getJSONObject("user").getInteger("wealth_level"));
                if (json.getJSONObject("user").get("live_level") != null)
                    setLive_level(json.getJSONObject("user").getInteger("live_level"));
                if (json.getJSONObject("user").get("gender") != null)
                    setGender(json.getJSONObject("user").getIntValue("gender"));
                setUid(uid);
                setSenderName(name);
                if (json.getJSONObject("user").get("vip_data") != null)
                    setVip_data(JSONObject.parseObject(json.getJSONObject("user").getString("vip_data"), Vip_data.class));
                if (json.getJSONObject("user").get("ward_data") != null)
                    setWard_data(JSONObject.parseObject(json.getJSONObject("user").getString("ward_data"), Ward_data.class));
                if (json.getJSONObject("user").get("role") != null)
                    setRole(JSON.parseArray(json.getJSONObject("user").getString("role"), String.class));
                if (json.getJSONObject("user").get("role_ext") != null)
                    setRole_ext(JSON.parseArray(json.getJSONObject("user").getString("role_ext"), RoleExt.class));
                if (json.getJSONObject("user").get("is_stealth") != null)
                    setIs_stealth(json.getJSONObject("user").getString("is_stealth"));
                if (json.getJSONObject("user").get("in_club_level") != null)
                    setIn_club_level(json.getJSONObject("user").getString("in_club_level"));
                if (json.getJSONObject("user").get("noble_level") != null)
                    setNoble_level(json.getJSONObject("user").getString("noble_level"));
                if (json.getJSONObject("user").get("in_club_name") != null)
                    setIn_club_name(json.getJSONObject("user").getString("in_club_name"));
            }
            // Top-level counters are kept as strings exactly as the payload gives them.
            if (json.getString("like_count") != null)
                setLike_Count(json.getString("like_count"));
            if (json.getString("view_count") != null)
                setView_count(json.getString("view_count"));
            show_more_than_level=json.getIntValue("show_more_than_level");
        } catch (Exception e) {
            // Any failure part way through leaves the fields set before it in place, so the entity
            // may be partly filled.
            e.printStackTrace();
        }
    }

    public String getSenderName() {
        return grpSendName;
    }

    public void setSenderName(String SenderName) {
        this.grpSendName = SenderName;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int user_level) {
        this.wealth_level = user_level;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public List<String> getRole() {
        return role;
    }

    /**
     * Clears and refills the existing list, so callers holding the old reference see the new
     * contents.
     */
    public void setRole(List<String> role) {
        this.role.clear();
        this.role.addAll(role);
    }

    public List<RoleExt> getRole_ext() {
        return role_ext;
    }

    public void setRole_ext(List<RoleExt> role_ext) {
        this.role_ext.clear();
        this.role_ext.addAll(role_ext);
    }

    /**
     * Builds the message line. The text is placeholders, then a leading space, the name and ": ",
     * then the content. Spans are placed by advancing paddingLength over each placeholder in turn,
     * so every placeholder added to txt needs a matching span step of the same length.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Role names are written straight into the text; each name's length later sets the width
        // of its image span.
        StringBuilder stringBuilder = new StringBuilder();
        if (!getRole().isEmpty()) {
            for (String role : getRole()) {
                stringBuilder.append(role);
            }
        }
        // For role_ext only the type string is written, and its length sizes the span that draws
        // the badge with its label text.
        StringBuilder stringRoleBuilder = new StringBuilder();
        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                stringRoleBuilder.append(roleExt.getType());
            }
        }
        //team
        String PkTeamString = isShowPkTeam() ? "team" : "";
        //lv
        String levelTestString = showLevel() ? "lv" : "";
        //vip
        String vipLevelString = isShowVipLevel() ? "vip" : "";
        //stealth
        String stealthString = isShowStealth() ? "stealth" : "";
        //noble
        String nobleString = isShowNoble() ? "noble " : "";
        //ward
        String wardLevelString = isShowWardLevel() ? "ward" : "";
        //gender
        String genderString = isShowGender() ? "gender" : "";
        // The fansClub placeholder is added for either positive kind from isShowFansClub, host
        // badge or numbered level.
        String fansClubString = isShowFansClub() > 0 ? "fansClub" : "";
        //sendName:
        String senderName = getSenderNameLeftEmpty() + getSenderName() + ": ";
        //content
        String content = getContent();
        // Final plain text; for example a VIP sender with no other badges gives "vip" + " Name: "
        // + content.
        String txt = PkTeamString + levelTestString + stringBuilder + stringRoleBuilder + vipLevelString + stealthString + nobleString + wardLevelString + genderString + fansClubString + senderName + content;
        // Passes the assembled text to MoonUtil.identifyFaceExpression with arguments 1 and 0.35f,
        // and the SpannableString it returns is what the span steps below are laid onto.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext, txt, 1, 0.35f);
        int paddingLength = 0;
        int maxPadding = 0;
        //PK 模式下名字旁边加我方/对方标识
        if (isShowPkTeam()) {
            maxPadding = paddingLength + PkTeamString.length();
            spannableString.setSpan(getTeamImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }
        // The level slot is two characters wide, matching the length of "lv".
        maxPadding = paddingLength + 1 + 1;
        if (showLevel()) {
            spannableString.setSpan(getLevelImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }
        // Each role span covers exactly that role string's characters and then moves the offset
        // past it.
        if (!getRole().isEmpty()) {
            for (String role : getRole()) {
                maxPadding = paddingLength + role.length();
                spannableString.setSpan(getRoleImgSpan(context, role), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                paddingLength = maxPadding;
            }
        }
        // Same walk for custom roles, sized by the type string that was written into the text.
        if (!getRole_ext().isEmpty()) {
            for (RoleExt roleExt : getRole_ext()) {
                maxPadding = paddingLength + roleExt.getType().length();
                spannableString.setSpan(getRoleExtImgSpan(context, roleExt.getType(), roleExt.getText(), roleExt.getColor()), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                paddingLength = maxPadding;
            }
        }
        // Each remaining badge span covers the length of its own placeholder word and advances the
        // offset by that length.
        if (isShowVipLevel()) {
            maxPadding = paddingLength + vipLevelString.length();
            spannableString.setSpan(getVipLevelImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }
        if (isShowStealth()) {
            maxPadding = paddingLength + stealthString.length();
            spannableString.setSpan(getStealthImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }
        if (isShowWardLevel()) {
            maxPadding = paddingLength + wardLevelString.length();
            spannableString.setSpan(getWardLevelImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }
        if (isShowNoble()) {
            maxPadding = paddingLength + nobleString.length();
            spannableString.setSpan(getNobleImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }
        if (isShowGender()) {
            maxPadding = paddingLength + genderString.length();
            spannableString.setSpan(getGenderImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }
        if (isShowFansClub() > 0) {
            maxPadding = paddingLength + fansClubString.length();
            spannableString.setSpan(getFansClubImgSpan(context), paddingLength, maxPadding, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paddingLength = maxPadding;
        }

        // The name range runs from the leading space through the trailing ": ", so the colour,
        // bold and shadow apply to the separator too.
        int startLength = paddingLength;
        paddingLength = paddingLength + senderName.length();
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startLength, paddingLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Ward holders get a bold name in addition to the colour span.
        if (isShowWardLevel()) {
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startLength, paddingLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
        if (nameShadowColorSpan != null) {
            spannableString.setSpan(nameShadowColorSpan, startLength, paddingLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The content range starts right after the name and runs for content.length() characters.
        startLength = paddingLength;
        paddingLength = paddingLength + content.length();
        // Content colour from getTextColor is applied only when a ward badge is shown.
        if (isShowWardLevel()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), startLength, paddingLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ShadowColorSpan contentShadowColorSpan = getContentShadowColorSpan(context);
        if (contentShadowColorSpan != null) {
            spannableString.setSpan(contentShadowColorSpan, startLength, paddingLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Wrapped in a builder so callers can append further text.
        return new SpannableStringBuilder(spannableString);
    }

    /**
     * Returns a colour resource id, not a colour value; getSpannableString resolves it through the
     * context.
     */
    public int getNameColor() {
        return R.color.room_msg_nickname_color;
    }

    /**
     * Prefix written before the sender name; its single space is counted in the name range.
     */
    public String getSenderNameLeftEmpty() {
        return " ";
    }

    public int getSystemTextColor() {
        return R.color.system_notice_color;
    }

    public int getTextColor() {
        return R.color.white;
    }

    //=========================主播等级 用户/音视频等级
    protected CenterImageSpan getLevelImgSpan(Context context) {
        // Chooses between the live-level and the wealth-level badge. During a non-idle AV chat,
        // gender 2 gets the live level and everyone else gets wealth. Outside a call, the sender
        // whose uid equals the current room id gets the live level and others get wealth. A
        // ROOM_LEVEL_UP message always uses the live level.
        int live_level = getLive_level();
        int wealth_level = getWealth_level();
        Drawable roleDrawable = null;
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            if (getGender() == 2) {
                roleDrawable = AppDrawableBuilder.getLiveLevelDrawable(context, live_level, scale_height);
            } else {
                roleDrawable = AppDrawableBuilder.getWealthDrawable(context, wealth_level, scale_height);
            }
        } else if (getUid() == getRoomId()) {
            roleDrawable = AppDrawableBuilder.getLiveLevelDrawable(context, live_level, scale_height);
        } else {
            roleDrawable = AppDrawableBuilder.getWealthDrawable(context, wealth_level, scale_height);
        }
        if (getType().equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {
            roleDrawable = AppDrawableBuilder.getLiveLevelDrawable(context, live_level, scale_height);
        }
        Rect bounds=roleDrawable.getBounds();
        // Keeps the drawable's existing bounds but widens the right edge by 2dp to leave a gap
        // after the badge.
        roleDrawable.setBounds(0, 0, bounds.right+ OtherUtils.dpToPx(2), bounds.bottom);
        CenterImageSpan span = new CenterImageSpan(roleDrawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    //=========================勋章 可能有多个
    protected CenterImageSpan getRoleImgSpan(Context context, String type) {
        // Scales the role image to role_height and keeps its aspect ratio, shifted 2dp right.
        Drawable roleDrawable = context.getResources().getDrawable(ImageRes.getRoleDrawable(type));
        if (roleDrawable != null) {
            int width = roleDrawable.getIntrinsicHeight();
            // For example, a 40×20 intrinsic image with role_height 30 gives scale 1.5 and width
            // 60, so the bounds become (2dp, 0, 60+2dp, 30).
            float scale = 1.0f * role_height / width;
            width = (int) (scale * roleDrawable.getIntrinsicWidth());
            roleDrawable.setBounds(OtherUtils.dpToPx(2), 0, width + OtherUtils.dpToPx(2), role_height);
        }

        CenterImageSpan span = new CenterImageSpan(roleDrawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    //custom
    protected ImageTextSpan getRoleExtImgSpan(Context context, String type, String text, String color) {
        // Same aspect-ratio scaling to role_ext_height but with no left offset, and the span then
        // draws the role's text over the image.
        Drawable roleDrawable = context.getResources().getDrawable(ImageRes.getRoleDrawable(type));
        if (roleDrawable != null) {
            int width = roleDrawable.getIntrinsicHeight();
            float scale = 1.0f * role_ext_height / width;
            width = (int) (scale * roleDrawable.getIntrinsicWidth());
            roleDrawable.setBounds(0, 0, width, role_ext_height);
        }
        ImageTextSpan span = new ImageTextSpan(roleDrawable, ImageSpan.ALIGN_BASELINE);
        // The color string goes through Color.parseColor, so it must be a format that method
        // accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
        span.setText(text, role_ext_Size, Color.parseColor(color), OtherUtils.dpToPx(0));
        return span;
    }

    //========================== 性别
    protected CenterImageSpan getGenderImgSpan(Context context) {
        // Always uses the same drawable regardless of the gender field, sized by
        // getGenderDrawable.
        Drawable genderDrawable = context.getResources().getDrawable(R.drawable.user_home_zhuye_woman_icon);
        genderDrawable = getGenderDrawable(genderDrawable);
        CenterImageSpan span = new CenterImageSpan(genderDrawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    /**
     * Scales to scale_height with the aspect ratio kept and a 2dp left offset; getStealthImgSpan
     * uses it for the stealth icon.
     */
    protected Drawable getLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            int width = drawable.getIntrinsicHeight();
            float scale = 1.0f * scale_height / width;
            width = (int) (scale * drawable.getIntrinsicWidth());
            drawable.setBounds(OtherUtils.dpToPx(2), 0, width + OtherUtils.dpToPx(2), scale_height);
        }
        return drawable;
    }

    //PK 模式下的我方/对方标识
    protected CenterImageSpan getTeamImgSpan(Context context) {
        Drawable drawable;
        //区分红蓝pk
        if (getRoom_id().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            drawable = context.getResources().getDrawable(R.drawable.wofang);
            drawable = getPKTeamDrawable(drawable);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.fanfang);
            drawable = getPKTeamDrawable(drawable);
        }
        CenterImageSpan span = new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    //vip等级
    protected CenterImageSpan getVipLevelImgSpan(Context context) {
        // Looks up the VIP drawable from the level string; callers reach this only when
        // isShowVipLevel is true.
        Drawable vipLevelDrawable = context.getResources().getDrawable(ImageRes.getVipLevel(getVip_data().getLevel()));
        vipLevelDrawable = getVipLevelDrawable(vipLevelDrawable);
        CenterImageSpan span = new CenterImageSpan(vipLevelDrawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    protected Drawable getVipLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            // A square of vip_height on each side, starting 2dp from the left.
            drawable.setBounds(OtherUtils.dpToPx(2), 0, vip_height + OtherUtils.dpToPx(2), vip_height);
        }
        return drawable;
    }

    protected Drawable getGenderDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(OtherUtils.dpToPx(2), 0, gender_height + OtherUtils.dpToPx(2), gender_width);
        }
        return drawable;
    }

    protected Drawable getPKTeamDrawable(Drawable drawable) {
        if (drawable != null) {
            // The width is pk_team_width minus 20dp, and the image sits at the left edge with no
            // offset.
            drawable.setBounds(0, 0, pk_team_width - OtherUtils.dpToPx(20), pk_team_height);
        }
        return drawable;
    }

    //守护等级
    protected CenterImageSpan getWardLevelImgSpan(Context context) {
        // Looks up the ward drawable from the level string; reached only after isShowWardLevel
        // passed.
        Drawable wardLevelDrawable = context.getResources().getDrawable(ImageRes.getWardLevel(getWard_data().getLevel()));
        wardLevelDrawable = getWardLevelDrawable(wardLevelDrawable);
        CenterImageSpan span = new CenterImageSpan(wardLevelDrawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    protected Drawable getWardLevelDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(OtherUtils.dpToPx(2), 0, ward_width + OtherUtils.dpToPx(2), ward_height);
        }
        return drawable;
    }


    protected CenterImageSpan getNobleImgSpan(Context context) {
        // Precondition: isShowNoble must be true, because getNobleIndex returns -1 otherwise and
        // that index would be out of range.
        Drawable nobleDrawable = context.getResources().getDrawable(ImageRes.imageNoble[getNobleIndex()]);
        nobleDrawable = getNobleDrawable(nobleDrawable);
        CenterImageSpan span = new CenterImageSpan(nobleDrawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    protected Drawable getNobleDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(OtherUtils.dpToPx(2), 0, noble_width + OtherUtils.dpToPx(2), noble_height);
        }
        return drawable;
    }

    /**
     * Mirrors the three cases of isShowFansClub. For "∞" it draws the host badge with the club
     * name, for a non-zero level it draws the level badge with "name level", and anything else
     * gets an empty span.
     */
    protected ImageTextSpan getFansClubImgSpan(Context context) {
        Drawable fabsClubDrawable;
        String level = getIn_club_level();
        if (level != null && "∞".equals(level)) {
            fabsClubDrawable = context.getResources().getDrawable(R.drawable.icon_fensi_zhubopai);
            if (fabsClubDrawable != null) {
                fabsClubDrawable.setBounds(OtherUtils.dpToPx(2), 0, host_fans_club_width, host_fans_club_height);
            }
            ImageTextSpan span = new ImageTextSpan(fabsClubDrawable, ImageSpan.ALIGN_BASELINE);
            // The host badge text starts 15dp in, leaving room for the badge artwork before the
            // club name.
            span.setText(getIn_club_name(), fabsClubSize, Color.WHITE, OtherUtils.dpToPx(15));
            return span;
        } else if (level != null && Integer.valueOf(level) != 0) {
            fabsClubDrawable = context.getResources().getDrawable(ImageRes.getFransGroupLevel(Integer.valueOf(level)));
            if (fabsClubDrawable != null) {
                fabsClubDrawable.setBounds(OtherUtils.dpToPx(2), 0, fans_club_width, fans_club_height);
            }
            ImageTextSpan span = new ImageTextSpan(fabsClubDrawable, ImageSpan.ALIGN_BASELINE);
            // For example, club name "Stars" at level "7" draws the text "Stars 7" on the level-7
            // badge image.
            span.setText(getIn_club_name() + " " + getIn_club_level(), fabsClubSize, Color.WHITE, OtherUtils.dpToPx(2));
            return span;
        } else {
            // Fallback span with a null drawable, for levels that isShowFansClub reports as 0.
            ImageTextSpan span = new ImageTextSpan(null, ImageSpan.ALIGN_BASELINE);
            return span;
        }
    }

    /**
     * Parses the current room id as a long, giving 0 when no room manager exists; getLevelImgSpan
     * compares it with the sender uid.
     */
    protected long getRoomId() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null)
            return Long.valueOf(roomManager.getRoomId());
        return 0;
    }

    public String getIn_club_name() {
        return in_club_name;
    }

    public void setIn_club_name(String in_club_name) {
        this.in_club_name = in_club_name;
    }

    public String getIn_club_level() {
        return in_club_level;
    }

    public void setIn_club_level(String in_club_level) {
        this.in_club_level = in_club_level;
    }

    public String getIs_stealth() {
        return is_stealth;
    }

    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    protected CenterImageSpan getStealthImgSpan(Context context) {
        // Reuses getLevelDrawable so the stealth icon gets the level badge's height and 2dp
        // offset.
        Drawable stealthDrawable = context.getResources().getDrawable(R.drawable.icon_yinshen_vip);
        stealthDrawable = getLevelDrawable(stealthDrawable);
        CenterImageSpan span = new CenterImageSpan(stealthDrawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }
}
