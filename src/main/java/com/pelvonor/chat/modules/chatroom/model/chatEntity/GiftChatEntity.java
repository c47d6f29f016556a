/*
 * Turns a server gift message in JSON into a chat-room entry and renders it as a styled line of
 * text. Each constructor parses the message's "gift_log" and "coin_log" objects into one
 * GiftModel: the first handles a gift to one receiver, the second a gift to a group of receivers.
 * The constructors also copy role and noble fields into the inherited entity state. When the
 * sender is the logged-in user, they push the new wealth level, live level and coin balance into
 * the shared user object. getSpannableString later reads the model and the inherited display flags
 * to build badge image spans, colored names and the gift text, choosing the layout by isAllMic.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * A chat entry for a gift message; nearly every getter reads giftModel, so it is only usable after
 * a constructor parsed the message without throwing.
 */
public class GiftChatEntity extends CommonChatEntity {

    /**
     * Filled only at the end of a successful parse; if parsing throws, it stays null.
     */
    private GiftModel giftModel;
    /**
     * Chooses the rendering branch in getSpannableString: true joins the group receivers'
     * nicknames, false uses the single receiver's nickname.
     */
    private boolean isAllMic;
    /**
     * -1 means the message carried no balance; otherwise it holds the value read from coin_log
     * ("to_uid_has_coins" for single gifts, "has_coins" for group gifts).
     */
    private long to_uid_has_coins = -1;

    /**
     * Builds a single-receiver gift entry. isAllMic is forced to false and the message type is set
     * before parsing, so the entry has a type even if the JSON is malformed.
     */
    public GiftChatEntity(CommonChatEntity.UIType ui_type,String room_id,String message) {
        this.ui_type = ui_type;
        isAllMic = false;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_GIFT_MSG.getKey());

        try {
            // Any parse error or a missing "gift_log"/"coin_log" object throws here or on a later
            // read; the catch below swallows it and leaves giftModel null.
            JSONObject jsonObject = JSONObject.parseObject(message);
            JSONObject gift_log = jsonObject.getJSONObject("gift_log");
            JSONObject coin_log = jsonObject.getJSONObject("coin_log");
            GiftModel giftModel = new GiftModel();
            giftModel.setType(0);
            giftModel.setRoomid(gift_log.getLong("roomid"));
            // The receiving room comes from the constructor argument, while roomid comes from the
            // payload, so the two may differ.
            giftModel.setFrom_roomid(room_id);
            // combo, combo_number and combo_change_number feed the count shown later: combo == 1
            // selects the combo_number value (seq) instead of the change number.
            giftModel.setCombo(gift_log.getInteger("combo"));
            giftModel.setSeq(gift_log.getInteger("combo_number"));
            giftModel.setNumber(gift_log.getInteger("combo_change_number"));
            giftModel.setGift_id(gift_log.getInteger("gift_id"));
            giftModel.setGift_name(gift_log.getString("name"));
            giftModel.setGift_img(gift_log.getString("filename"));
            giftModel.setGift_price(gift_log.getString("price"));
            giftModel.setTo_uid(gift_log.getLong("to_uid"));
            giftModel.setId(gift_log.getLong("id"));
            giftModel.setFrom_uid(gift_log.getLong("created_by"));
            giftModel.setFrom_avatar(gift_log.getString("user_avatar"));
            giftModel.setTo_avatar(gift_log.getString("to_user_avatar"));
            giftModel.setFrom_nickname(gift_log.getString("user_nickname"));
            giftModel.setTo_nickname(gift_log.getString("to_nickname"));
            giftModel.setCreated_at(gift_log.getLong("created_at"));
            giftModel.setLuxury(gift_log.getInteger("luxury"));
            giftModel.setVideo_effect(gift_log.getInteger("video_effect"));

            giftModel.setCombo_new(gift_log.getString("combo_new"));
            giftModel.setIs_group(gift_log.getString("is_group"));
            giftModel.setLike_Count(gift_log.getString("like_count"));
            giftModel.setEffect_pic(gift_log.getString("effect_pic"));
            giftModel.setEffect_audio(gift_log.getString("effect_audio"));
            giftModel.setEffect_length(gift_log.getLong("effect_length"));
            // Room rank and experience text come from coin_log rather than gift_log, so both
            // objects must be present.
            giftModel.setRoom_rank(coin_log.getString("room_rank"));
            giftModel.setRoom_exp_text(coin_log.getString("room_exp_text"));
            giftModel.setPk_lucky_text(gift_log.getString("pk_lucky_text"));
            // Optional keys are null-checked first so the model keeps its own defaults instead of
            // a value filled in by fastjson.
            if (coin_log.get("to_uid_income") != null) {
                giftModel.setRoom_money(coin_log.getString("to_uid_income"));
            }
            // getLongValue would yield 0 for a missing key; the null check keeps the -1 "not
            // provided" marker instead.
            if(coin_log.get("to_uid_has_coins") != null) {
                to_uid_has_coins = coin_log.getLongValue("to_uid_has_coins");
            }
            if (gift_log.get("effect") !=null){
                giftModel.setEffect(gift_log.getString("effect"));
            }
            if (gift_log.get("user_gender") !=null){
                giftModel.setUser_gender(gift_log.getIntValue("user_gender"));
            }
            // Read from the top-level object, not from gift_log.
            if (jsonObject.containsKey("show_more_than_level")){
                giftModel.setShow_more_than_level(jsonObject.getIntValue("show_more_than_level"));
            }
            if (gift_log.get("user_vip_data") !=null){
                // VIP and ward data arrive as nested JSON and are re-parsed from their string form
                // into typed objects.
                giftModel.setUser_vip_data(JSONObject.parseObject(gift_log.getString("user_vip_data"), Vip_data.class));
            }
            if (gift_log.get("user_ward_data") !=null){
                giftModel.setUser_ward_data(JSONObject.parseObject(gift_log.getString("user_ward_data"), Ward_data.class));
            }

            if (gift_log.get("user_role") !=null){
                // Roles go into the inherited entity state, not into GiftModel; getSpannableString
                // later turns each role string into a badge span.
                setRole(JSON.parseArray(gift_log.getString("user_role"), String.class));
            }

            if (gift_log.get("user_role_ext") !=null){
                setRole_ext(JSON.parseArray(gift_log.getString("user_role_ext"), RoleExt.class));
            }

            if (gift_log.get("is_stealth") !=null){
                setIs_stealth(gift_log.getString("is_stealth"));
            }
            if (gift_log.get("noble_level") !=null){
                setNoble_level(gift_log.getString("noble_level"));
            }

            if (gift_log.get("user_live_level") !=null){
                giftModel.setUser_live_level(gift_log.getIntValue("user_live_level"));
            }
            if (gift_log.get("user_wealth_level") !=null){
                giftModel.setUser_wealth_level(gift_log.getIntValue("user_wealth_level"));
            }
            if (gift_log.get("user_wealth_next_level") !=null){
                giftModel.setUser_wealth_next_level(gift_log.getIntValue("user_wealth_next_level"));
            }
            if (gift_log.get("user_wealth_level_percent") !=null){
                giftModel.setUser_wealth_level_percent(gift_log.getString("user_wealth_level_percent"));
            }
            if (gift_log.get("to_user_live_level") !=null){
                giftModel.setTo_user_live_level(gift_log.getIntValue("to_user_live_level"));
            }
            if (gift_log.get("to_user_live_next_level") !=null){
                giftModel.setTo_user_live_next_level(gift_log.getIntValue("to_user_live_next_level"));
            }
            if (gift_log.get("to_user_live_level_percent") !=null){
                giftModel.setTo_user_live_level_percent(gift_log.getString("to_user_live_level_percent"));
            }
            // Sender matches the stored local user id, so the local user's profile is updated from
            // this message.
            if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()){
                // Set without a presence check: if "user_wealth_level" was absent, the model's
                // unset value is written to the user.
                UserHelper.getInstance().getUser().setWealth_level(giftModel.getUser_wealth_level());
                if (gift_log.get("user_live_level") !=null){
                    UserHelper.getInstance().getUser().setLive_level(giftModel.getUser_live_level());
                }
                if (coin_log.get("has_coins") != null) {
                    UserHelper.getInstance().getUser().setCoins(coin_log.getLong("has_coins"));
                }
            }
            if (gift_log.get("msg_show") !=null){
                giftModel.setMsg_show(gift_log.getString("msg_show"));
            }
            if (gift_log.get("pack") !=null){
                giftModel.setPack(gift_log.getString("pack"));
            }

            // getIntValue returns 0 for missing keys, so ball fields default to 0 without null
            // checks.
            giftModel.setBall_type(gift_log.getIntValue("ball_type"));
            giftModel.setBall_percent(gift_log.getIntValue("ball_percent"));
            giftModel.setBall_dragon_img(gift_log.getString("ball_dragon_img"));
            giftModel.setBall_wave_img(gift_log.getString("ball_wave_img"));
            giftModel.setSkill_content(gift_log.getString("skill_content"));

            // Assigned only after every read above succeeded, so a half-filled model is never
            // exposed.
            this.giftModel = giftModel;

            // Timestamps come from coin_log here; the group constructor takes updated_at from
            // gift_log's "at" key instead.
            if (coin_log.get("updated_at") != null) {
                setUpdated_at(coin_log.getLongValue("updated_at"));
            }
            if (coin_log.get("send_time") != null) {
                setSend_time(coin_log.getLongValue("send_time"));
            }
        }catch (Exception e){
            // Errors are only printed; the object is still constructed, with giftModel possibly
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Builds a group-gift entry. The type is always the group gift type, but the rendering layout
     * follows allmic, so passing false renders it like a single gift.
     */
    public GiftChatEntity(CommonChatEntity.UIType ui_type,String room_id,String message, boolean allmic) {
        this.ui_type = ui_type;
        isAllMic = allmic;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(message);
            JSONObject gift_log = jsonObject.getJSONObject("gift_log");
            JSONObject coin_log = jsonObject.getJSONObject("coin_log");
            GiftModel giftModel = new GiftModel();
            giftModel.setType(0);
            // roomid is filled from gift_log's "id" here, not from a "roomid" key as in the
            // single-receiver constructor.
            giftModel.setRoomid(gift_log.getLong("id"));
            giftModel.setCombo(gift_log.getInteger("combo"));
            giftModel.setSeq(gift_log.getInteger("combo_number"));
            // The count comes from the "number" key, unlike the single-receiver constructor's
            // combo_change_number.
            giftModel.setNumber(gift_log.getInteger("number"));
            giftModel.setGift_id(gift_log.getInteger("gift_id"));

            giftModel.setCombo_new(gift_log.getString("combo_new"));
            giftModel.setIs_group(gift_log.getString("is_group"));
            giftModel.setGift_name(gift_log.getString("name"));
            giftModel.setGift_img(gift_log.getString("filename"));
            // Receivers come from the top-level "group" array; if it is absent, toString throws
            // and the catch leaves giftModel null. The later rendering relies on this list being
            // non-null.
            giftModel.setGroup(JSON.parseArray(jsonObject.getJSONArray("group").toString(), Group.class));

            giftModel.setFrom_uid(gift_log.getLong("created_by"));
            giftModel.setFrom_nickname(gift_log.getString("user_nickname"));
            giftModel.setRoom_rank(coin_log.getString("room_rank"));
            giftModel.setRoom_exp_text(coin_log.getString("room_exp_text"));
            giftModel.setEffect_pic(gift_log.getString("effect_pic"));
            if(gift_log.get("extra_msg") != null){
                giftModel.setExtra_msg(gift_log.getString("extra_msg"));
            }
            // Here the stored balance is coin_log's "has_coins", the same key used below for the
            // local user's coins.
            if(coin_log.get("has_coins") != null) {
                to_uid_has_coins = coin_log.getLongValue("has_coins");
            }
            if (gift_log.get("user_gender") !=null){
                giftModel.setUser_gender(gift_log.getIntValue("user_gender"));
            }
            giftModel.setFrom_avatar(gift_log.getString("user_avatar"));
            if (gift_log.get("user_live_level") !=null){
                giftModel.setUser_live_level(gift_log.getIntValue("user_live_level"));
            }
            if (gift_log.get("msg_show") !=null){
                giftModel.setMsg_show(gift_log.getString("msg_show"));
            }

            if (gift_log.get("user_role") !=null){
                setRole(JSON.parseArray(gift_log.getString("user_role"), String.class));
            }

            if (gift_log.get("user_role_ext") !=null){
                setRole_ext(JSON.parseArray(gift_log.getString("user_role_ext"), RoleExt.class));
            }

            if (gift_log.get("noble_level") !=null){
                setNoble_level(gift_log.getString("noble_level"));
            }
            if (jsonObject.containsKey("show_more_than_level")){
                giftModel.setShow_more_than_level(jsonObject.getIntValue("show_more_than_level"));
            }
            // Room-level income and live level are mapped onto the receiver-side fields (room
            // money and to_user levels) that the single-gift constructor fills from per-user keys.
            if (coin_log.get("room_income") !=null){
                giftModel.setRoom_money(coin_log.getString("room_income"));
            }
            if (coin_log.get("room_live_level") !=null){
                giftModel.setTo_user_live_level(coin_log.getIntValue("room_live_level"));
            }
            if (coin_log.get("room_live_next_level") !=null){
                giftModel.setTo_user_live_next_level(coin_log.getIntValue("room_live_next_level"));
            }
            if (coin_log.get("room_live_level_percent") !=null){
                giftModel.setTo_user_live_level_percent(coin_log.getString("room_live_level_percent"));
            }
            if (gift_log.get("user_wealth_level") !=null){
                giftModel.setUser_wealth_level(gift_log.getIntValue("user_wealth_level"));
            }
            if (gift_log.get("user_wealth_next_level") !=null){
                giftModel.setUser_wealth_next_level(gift_log.getIntValue("user_wealth_next_level"));
            }
            if (gift_log.get("user_wealth_level_percent") !=null){
                giftModel.setUser_wealth_level_percent(gift_log.getString("user_wealth_level_percent"));
            }
            // Sender identity is compared against the cached user's uid here, not against the
            // preference-stored user id. Wealth and live levels are copied unconditionally.
            if (giftModel.getFrom_uid() == UserHelper.getInstance().getUser().getUid()){
                UserHelper.getInstance().getUser().setWealth_level(giftModel.getUser_wealth_level());
                UserHelper.getInstance().getUser().setLive_level(giftModel.getUser_live_level());
                if (coin_log.get("has_coins") != null) {
                    UserHelper.getInstance().getUser().setCoins(coin_log.getLongValue("has_coins"));
                }
            }

            // As in the other constructor, the model becomes visible only after parsing finishes.
            this.giftModel = giftModel;
            // getLong returns a boxed value; the null check above guarantees it is present before
            // unboxing into setUpdated_at.
            if (gift_log.get("at") != null) {
                setUpdated_at(gift_log.getLong("at"));
            }
            if (coin_log.get("send_time") != null) {
                setSend_time(coin_log.getLongValue("send_time"));
            }
        }catch (Exception e){
            // Parse failures are printed and swallowed, leaving giftModel null.
            e.printStackTrace();
        }
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * The sender's id, name, levels, gender, VIP and ward data are all served from giftModel
     * rather than from inherited fields.
     */
    @Override
    public long getUid() {
        return giftModel.getFrom_uid();
    }

    @Override
    public String getSenderName() {
        return giftModel.getFrom_nickname();
    }

    @Override
    public String getContent() {
        // Plain-text form: localized "send" word, receiver nickname, raw number (not the combo
        // count), a fixed literal, then the server gift name.
        return MyApplication.getInstance().getString(R.string.send) + giftModel.getTo_nickname() + giftModel.getNumber() + "个" + giftModel.getGift_name();
    }

    @Override
    public int getWealth_level() {
        return  giftModel.getUser_wealth_level();
    }

    @Override
    public int getLive_level() {
        return  giftModel.getUser_live_level();
    }

    @Override
    public int getGender() {
        return  giftModel.getUser_gender();
    }

    @Override
    public Vip_data getVip_data() {
        return giftModel.getUser_vip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return giftModel.getUser_ward_data();
    }

    /**
     * Builds the styled line: a prefix of placeholder tokens, each later covered by an image span,
     * then the sender name's blank padding, then the localized gift sentence. Spans are set by
     * character offsets, so the token order in showString must match the span order below exactly.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        SpannableString spannableString ;
        SpannableStringBuilder spannableStringBuilder ;
        // Example: number = 1, combo = 1, seq = 5 gives "x5"; with combo = 0 it gives "x1".
        int count = getGiftModel().getNumber();

        // combo gifts show the running combo count instead of the single batch size
        if (getGiftModel().getCombo() == 1) {
            count = giftModel.getSeq();
        }

        // Group layout: lists every receiver and has no PK team badge.
        if (isAllMic){
            StringBuilder roleStringBuilder = new StringBuilder();
            // Each role string is appended verbatim; its length decides how many characters its
            // badge span covers.
            if (!getRole().isEmpty()) {
                for (String role : getRole()) {
                    roleStringBuilder.append(role);
                }
            }

            StringBuilder roleExtStringBuilder = new StringBuilder();
            if (!getRole_ext().isEmpty()) {
                for (RoleExt role : getRole_ext()) {
                    roleExtStringBuilder.append(role.getType());
                }
            }
            // Each badge token is a literal that exists only to be replaced by an image span; the
            // empty string when hidden keeps the offsets consistent.
            String vip_level_string = isShowVipLevel() ? "vip" : "";

            String stealth_string = "";
            if (isShowStealth()) {
                stealth_string = "stealth";
            }
            String ward_string = "";
            if (isShowWardLevel()) {
                ward_string = "ward";
            }
            String gender = "";
            if (isShowGender()){
                gender = "gender";
            }
            String fansClubLevel = "";
            if (isShowFansClub() > 0) {
                fansClubLevel = "fansClub";
            }
            // Padding from the base entity, placed between the badges and the sentence; no span is
            // applied to it.
            String senderNameLeftEmpty = getSenderNameLeftEmpty();

            // Nicknames are joined with commas and no spaces, e.g. A, B, C becomes "A,B,C".
            StringBuilder group_string = new StringBuilder();
            for (int i = 0; i < giftModel.getGroup().size(); i++) {
                group_string.append(giftModel.getGroup().get(i).getNickname());
                if(i != (giftModel.getGroup().size() - 1))
                    group_string.append(",");
            }


            String receiver = group_string.toString();

            // A gift name looked up locally by id wins; the server-sent name is used only when the
            // lookup returns empty.
            String gift_string = OtherUtils.getGiftName(String.valueOf(giftModel.getGift_id()));

            String nickname = getSenderName();
            String giftname = TextUtils.isEmpty(gift_string) ? giftModel.getGift_name() : gift_string;
            String c = "x" + count;

            // The localized template carries [nickname], [to_nickname], [gift] and [gift_num]
            // placeholders, each replaced with plain String.replace.
            String gift = context.getString(R.string.room_send_user);
            gift = gift.replace("[nickname]", nickname);
            gift = gift.replace("[to_nickname]", receiver);
            gift = gift.replace("[gift]", giftname);
            gift = gift.replace("[gift_num]", c);

            // Example: level shown, role "admin", VIP shown gives "lv" + "admin" + "vip" + padding
            // + sentence. The badge spans then cover [0,2), [2,7) and [7,10).
            String showString = (showLevel() ? "lv" : "") + roleStringBuilder + roleExtStringBuilder + vip_level_string + stealth_string + ward_string + gender + fansClubLevel + senderNameLeftEmpty + gift;
            spannableString = new SpannableString(showString);

            // Running offset: each setSpan call below passes the current value as start and
            // advances it by the token's length as the end.
            int indexOrigin = 0;
            if (showLevel()) {
                // The "lv" token is exactly 2 characters, hence the fixed +2.
                spannableString.setSpan(getLevelImgSpan(context), indexOrigin, indexOrigin += 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!getRole().isEmpty()) {
                for (String role : getRole()) {
                    // Advancing by role.length() matches the text appended for the same role in
                    // the builder above; both loops walk getRole() in the same order.
                    spannableString.setSpan(getRoleImgSpan(context, role), indexOrigin, indexOrigin += role.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            if (!getRole_ext().isEmpty()) {
                for (RoleExt role_ext : getRole_ext()) {
                    spannableString.setSpan(getRoleExtImgSpan(context,role_ext.getType(),role_ext.getText(),role_ext.getColor()), indexOrigin, indexOrigin += role_ext.getType().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            if (isShowVipLevel()) {
                spannableString.setSpan(getVipLevelImgSpan(context), indexOrigin, indexOrigin += vip_level_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (isShowStealth()) {
                spannableString.setSpan(getStealthImgSpan(context), indexOrigin, indexOrigin += stealth_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (isShowWardLevel()) {
                spannableString.setSpan(getWardLevelImgSpan(context), indexOrigin, indexOrigin += ward_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isShowGender()){
                spannableString.setSpan(getGenderImgSpan(context), indexOrigin, indexOrigin += gender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (isShowFansClub() > 0) {
                spannableString.setSpan(getFansClubImgSpan(context), indexOrigin, indexOrigin += fansClubLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // indexOf takes the first match, so the name is assumed not to appear inside the badge
            // tokens before it.
            int startSenderName = showString.indexOf(getSenderName());
            int endSenderName = startSenderName + getSenderName().length();

            // Sender name gets the name color, plus bold when the ward badge is shown, plus an
            // optional shadow.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startSenderName, endSenderName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startSenderName, endSenderName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
            if (nameShadowColorSpan != null) spannableString.setSpan(nameShadowColorSpan, startSenderName, endSenderName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The joined receiver list is located the same way and styled like the sender name.
            int startReceiver = showString.indexOf(String.valueOf(group_string));
            int endReceiver = startReceiver + group_string.length();
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startReceiver, endReceiver, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startReceiver, endReceiver, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan nameShadowColorSpan1 = getNameShadowColorSpan(context);
            if (nameShadowColorSpan1 != null) spannableString.setSpan(nameShadowColorSpan1, startReceiver, endReceiver, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Copied into a builder so callers can append to the returned text.
            spannableStringBuilder = new SpannableStringBuilder(spannableString);

        }else {
            StringBuilder roleStringBuilder = new StringBuilder();
            if (!getRole().isEmpty()) {
                for (String role : getRole()) {
                    roleStringBuilder.append(role);
                }
            }

            StringBuilder roleExtStringBuilder = new StringBuilder();
            if (!getRole_ext().isEmpty()) {
                for (RoleExt role : getRole_ext()) {
                    roleExtStringBuilder.append(role.getType());
                }
            }
            // Single layout: an optional PK team token comes first, before the level token, so the
            // team span starts at 0.
            String pk_team_string = isShowPkTeam() ? "team" : "";
            String vip_level_string = isShowVipLevel() ? "vip" : "";
            String stealth_string = isShowStealth() ? "stealth" : "";
            String ward_string = isShowWardLevel() ? "ward" : "";
            String gender = "";
            if (isShowGender()){
                gender = "gender";
            }
            String fansClubLevel = isShowFansClub() > 0 ? "fansClub" : "";
            String senderNameLeftEmpty = getSenderNameLeftEmpty();
            // In this branch the receiver text is the single recipient's nickname.
            String receiver = giftModel.getTo_nickname();

            String gift = OtherUtils.getGiftName(String.valueOf(giftModel.getGift_id()));
            String giftname = TextUtils.isEmpty(gift) ? giftModel.getGift_name() : gift;
            String c = "x" + count;

            String giftStr = context.getString(R.string.room_send_user);
            giftStr = giftStr.replace("[nickname]", getSenderName());
            giftStr = giftStr.replace("[to_nickname]", giftModel.getTo_nickname());
            giftStr = giftStr.replace("[gift]", giftname);
            giftStr = giftStr.replace("[gift_num]", c);

            // Same structure as the group line, with the team token prepended.
            String showString = pk_team_string + (showLevel() ? "lv" : "") + roleStringBuilder + roleExtStringBuilder + vip_level_string + stealth_string + ward_string + gender + fansClubLevel + senderNameLeftEmpty + giftStr;
            spannableString = new SpannableString(showString);

            // Same running-offset scheme as the group branch, starting with the team token.
            int startOrigin = 0;
            if (isShowPkTeam()) {
                spannableString.setSpan(getTeamImgSpan(context), startOrigin, startOrigin += pk_team_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (showLevel()) {
                spannableString.setSpan(getLevelImgSpan(context), startOrigin, startOrigin += 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!getRole().isEmpty()) {
                for (String role : getRole()) {
                    spannableString.setSpan(getRoleImgSpan(context, role), startOrigin, startOrigin += role.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            if (!getRole_ext().isEmpty()) {
                for (RoleExt role_ext : getRole_ext()) {
                    spannableString.setSpan(getRoleExtImgSpan(context,role_ext.getType(),role_ext.getText(),role_ext.getColor()), startOrigin, startOrigin += role_ext.getType().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            if (isShowVipLevel()) {
                spannableString.setSpan(getVipLevelImgSpan(context), startOrigin, startOrigin += vip_level_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isShowStealth()) {
                spannableString.setSpan(getStealthImgSpan(context), startOrigin, startOrigin += stealth_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isShowWardLevel()) {
                spannableString.setSpan(getWardLevelImgSpan(context), startOrigin, startOrigin += ward_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (isShowGender()){
                spannableString.setSpan(getGenderImgSpan(context), startOrigin, startOrigin += gender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (isShowFansClub() > 0) {
                spannableString.setSpan(getFansClubImgSpan(context), startOrigin, startOrigin += fansClubLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Sender name located by first occurrence, as in the group branch.
            int startSenderName = showString.indexOf(getSenderName());
            int endSenderName = startSenderName + getSenderName().length();
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startSenderName, endSenderName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isShowWardLevel()) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startSenderName, endSenderName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ShadowColorSpan nameShadowColorSpan = getNameShadowColorSpan(context);
            if (nameShadowColorSpan != null) spannableString.setSpan(nameShadowColorSpan, startSenderName, endSenderName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The receiver here gets only the name color, with no bold or shadow span.
            int startReceiver = showString.indexOf(receiver);
            int endReceiver = startReceiver + receiver.length();
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), startReceiver, endReceiver, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder = new SpannableStringBuilder(spannableString);

        }
        return spannableStringBuilder;
    }

    /**
     * The shadow is skipped (null) when the ward badge is shown; otherwise it uses radius 2,
     * x-offset 0, y-offset 2 in the gift-text shadow color.
     */
    @Override
    public ShadowColorSpan getContentShadowColorSpan(Context context) {
        if (isShowWardLevel()) return null;
        ShadowColorSpan contentShadowColorSpan = new ShadowColorSpan();
        contentShadowColorSpan.setShadowLayer(2, 0, 2, context.getResources().getColor(R.color.room_msg_gift_text_shadow_color));
        return  contentShadowColorSpan;
    }

    /**
     * Returns -1 when the message carried no balance key.
     */
    public long getTo_uid_has_coins() {
        return to_uid_has_coins;
    }

    /**
     * Returns a color resource id, not a resolved color value.
     */
    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_text_color;
    }
}
