/*
 * Turns a gift-award, egg-draw or box-draw JSON payload into a chat-room entry and renders it as
 * plain or colored text. The constructor picks the message type from the isEgg and isBox flags and
 * copies the JSON fields into a GiftModel. It also copies the sender uid, nickname, room and
 * wealth level onto the base entity. The model is stored in giftModel only after those reads
 * succeed, so a failed parse leaves getAwardModel null. In that case getContent returns "" and
 * getSpannableString returns null. ChatEntityFactory checks getAwardModel for null and drops such
 * entries.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.OtherUtils;

public class AwardChatEntity extends CommonChatEntity {
    /**
     * Null until the constructor has read every award field; stays null if the parse throws before
     * the assignment.
     */
    private GiftModel giftModel;

    public AwardChatEntity(CommonChatEntity.UIType _ui_type, String roomId, String json, boolean isEgg, boolean isBox) {
        ui_type = _ui_type;
        this.room_id = roomId;
        // isEgg is checked first, so with both flags true the type is EGG_DRAW_LOG; with both
        // false it is ROOM_GIFT_AWARD.
        String msg_type = isEgg ? MsgTypeEnum.EGG_DRAW_LOG.getKey() : isBox ? MsgTypeEnum.BOX_DRAW_LOG.getKey() : MsgTypeEnum.ROOM_GIFT_AWARD.getKey();
        this.setType(msg_type);
        try {
            // Any exception from here on lands in the outer catch. Fields already set on this
            // entity (room, sender, uid) stay set, but giftModel may not be.
            JSONObject jsonObject = JSONObject.parseObject(json);
            GiftModel temp = new GiftModel();
            // Display type defaults to 1 and stays 1 when draw_effect is absent. Matching trims
            // and ignores case: "long_time_award_banner" gives 2, "full_screen" gives 3, and any
            // other value gives 1.
            temp.setType(1);
            // The inner try keeps a failure in this lookup from aborting the rest of the parse;
            // the default type is kept.
            try {
                String draw_effect = jsonObject.getString("draw_effect");
                if (draw_effect != null) {
                    if (draw_effect.trim().equalsIgnoreCase("long_time_award_banner")) {
                        temp.setType(2);
                    } else if (draw_effect.trim().equalsIgnoreCase("full_screen")) {
                        temp.setType(3);
                    } else {
                        temp.setType(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // When all_draw_effect is absent the model's effect is left unset. Any
                // unrecognised non-null value falls back to DRAW_EFFECT_AWARD_BANNER; for example
                // " Full_Screen " maps to DRAW_EFFECT_FULL_SCREEN after trim and case folding.
                String all_draw_effect = jsonObject.getString("all_draw_effect");
                if (all_draw_effect != null) {
                    if (all_draw_effect.trim().equalsIgnoreCase("small_full_screen_no_audio")) {
                        temp.setAll_draw_effect(GiftModel.DRAW_EFFECT_SMALL_FULL_SCREEN_NO_AUDIO);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("small_full_screen")) {
                        temp.setAll_draw_effect(GiftModel.DRAW_EFFECT_SMALL_FULL_SCREEN);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("full_screen")) {
                        temp.setAll_draw_effect(GiftModel.DRAW_EFFECT_FULL_SCREEN);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("long_time_award_banner")) {
                        temp.setAll_draw_effect(GiftModel.DRAW_EFFECT_LONG_TIME_AWARD_BANNER);
                    } else {
                        temp.setAll_draw_effect(GiftModel.DRAW_EFFECT_AWARD_BANNER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fastjson's getIntValue yields 0 for a missing key, so show_more_than_level defaults
            // to 0.
            temp.setShow_more_than_level(jsonObject.getIntValue("show_more_than_level"));
            temp.setEffect_audio(jsonObject.getString("effect_audio"));
            temp.setFrom_uid(jsonObject.getLong("uid"));
            temp.setGift_img(jsonObject.getString("gift_filename"));
            temp.setGift_name(jsonObject.getString("gift_name"));
            temp.setFrom_avatar(jsonObject.getString("user_avatar"));
            temp.setFrom_nickname(jsonObject.getString("user_nickname"));
            temp.setUser_wealth_level(jsonObject.getInteger("user_wealth_level"));
            temp.setTo_nickname(jsonObject.getString("to_user_nickname"));
            // user_vip_data is read back as a string and parsed again into a Vip_data object.
            temp.setUser_vip_data(JSONObject.parseObject(jsonObject.getString("user_vip_data"), Vip_data.class));
            temp.setLike_Count(jsonObject.getString("like_count"));
            Long roomid = jsonObject.getLong("roomid");
            temp.setEgg(isEgg);
            temp.setBox(isBox);
            temp.setRoomid(roomid);
            temp.setTo_uid(jsonObject.getLong("to_uid"));
            temp.setPk_lucky_text(jsonObject.getString("pk_lucky_text"));
            // String.valueOf on a null Long gives the text "null", so a payload without roomid
            // stores "null" as the room.
            setIn_room(String.valueOf(roomid));
            // These copy sender data onto the base entity for shared list code. getSenderName is
            // overridden below, so it does not return the nickname stored here.
            setSenderName(temp.getFrom_nickname());
            setWealth_level(temp.getUser_wealth_level());
            setUid(temp.getFrom_uid());
            if (jsonObject.containsKey("show_text")) {
                temp.setShow_text(jsonObject.getString("show_text"));
            }
            // The presence of ball_type gates the whole ball group; when it is absent, -1 marks
            // the entry as having no ball data and the other ball fields are not set.
            if (jsonObject.containsKey("ball_type")) {
                temp.setBall_type(jsonObject.getIntValue("ball_type"));
                temp.setBall_percent(jsonObject.getIntValue("ball_percent"));
                temp.setUser_nickname(jsonObject.getString("user_nickname"));
                temp.setCoin(jsonObject.getString("coin"));
                temp.setBall_dragon_img(jsonObject.getString("ball_dragon_img"));
                temp.setBall_wave_img(jsonObject.getString("ball_wave_img"));
            } else {
                temp.setBall_type(-1);
            }
            // Optional fields are set only when present, so GiftModel's own defaults remain for
            // missing keys.
            if (jsonObject.get("gift_id") != null) {
                temp.setGift_id(jsonObject.getInteger("gift_id"));
            }
            if (jsonObject.get("egg_id") != null) {
                temp.setEgg_id(jsonObject.getInteger("egg_id"));
            }
            if (jsonObject.get("msg_text") != null) {
                temp.setMsg_text(jsonObject.getString("msg_text"));
            }
            if (jsonObject.get("user_coins") != null) {
                temp.setUser_coins(jsonObject.getLong("user_coins"));
            }
            if (jsonObject.get("win_coin") != null) {
                temp.setWin_coin(jsonObject.getLong("win_coin"));
            }
            if (jsonObject.getString("gift_number") != null) {
                temp.setGift_number(jsonObject.getString("gift_number"));
            }

            // The model is published before updated_at and send_time are read, so a failure in
            // those two steps still leaves a usable giftModel.
            giftModel = temp;
            if (jsonObject.get("updated_at") != null) {
                this.setUpdated_at(jsonObject.getLong("updated_at"));
            }
            if (jsonObject.get("send_time") != null) {
                this.setSend_time(jsonObject.getLong("send_time"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the base value, which the constructor filled from the JSON "uid".
     */
    @Override
    public long getUid() {
        return super.getUid();
    }

    /**
     * Returns the localized system-messages label from the top activity for every award entry,
     * whatever nickname the JSON carried.
     */
    @Override
    public String getSenderName() {
        return MyApplication.getInstance().getTopAct().getString(R.string.system_messages);
    }


    /**
     * Egg entries get a fixed localized line. Other entries, box ones included, use msg_text when
     * it is non-empty. Otherwise they fill a template with sender, receiver, gift name and
     * win_coin formatted by format3Num. Without a model the result is "".
     */
    @Override
    public String getContent() {
        if (getAwardModel() != null) {
            if (getAwardModel().isEgg()) {
                return MyApplication.getInstance().getTopAct().getString(R.string.room_egg_draw_log);
            } else {
                if (TextUtils.isEmpty(getAwardModel().getMsg_text())) {
                    return String.format("%s送%s的%s,喜获%s金币!", getAwardModel().getFrom_nickname(), getAwardModel().getTo_nickname(), getAwardModel().getGift_name(),
                            OtherUtils.format3Num(getAwardModel().getWin_coin()));
                } else {
                    return getAwardModel().getMsg_text();
                }
            }
        }
        return "";
    }

    /**
     * Returns null when the constructor's parse failed.
     */
    public GiftModel getAwardModel() {
        return giftModel;
    }


    /**
     * Has three branches: egg, box, and plain gift award. The egg and box branches build the same
     * line from room_box_draw_log, filling [nickname], [box], [gift] and [to_nickname]. In both,
     * the box name comes from getEggName on egg_id.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        if (getAwardModel() == null) {
            return null;
        }
        SpannableStringBuilder stringBuilder = null;
        if (getAwardModel().isEgg()) {
            String gift = OtherUtils.getGiftName(String.valueOf(getAwardModel().getGift_id()));
            String box = OtherUtils.getEggName(String.valueOf(getAwardModel().getEgg_id()));
            String result = context.getString(R.string.room_box_draw_log).replace("[nickname]", getAwardModel().getFrom_nickname()).replace("[box]", box).replace("[gift]", gift).replace("[to_nickname]", getAwardModel().getTo_nickname());
            String content = String.format("%s: %s", context.getString(R.string.system_messages), result);
            SpannableString spannableString = new SpannableString(content);
            int start = 0;
            int end = content.length();
            // First the whole line gets the system color; the name span set afterwards is layered
            // over it.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor()));
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // indexOf finds the first occurrence of the nickname in the full line, so if the
            // system label or template text contains the same characters earlier, that earlier
            // spot is colored instead.
            int name_start = content.indexOf(getAwardModel().getFrom_nickname());
            int name_end = name_start + getAwardModel().getFrom_nickname().length();
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(context.getResources().getColor(getNameColor()));
            spannableString.setSpan(foregroundColorSpan1, name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder = new SpannableStringBuilder(spannableString);

        } else if (getAwardModel().isBox()) {
            String gift = OtherUtils.getGiftName(String.valueOf(getAwardModel().getGift_id()));
            String box = OtherUtils.getEggName(String.valueOf(getAwardModel().getEgg_id()));
            String result = context.getString(R.string.room_box_draw_log).replace("[nickname]", getAwardModel().getFrom_nickname()).replace("[box]", box).replace("[gift]", gift).replace("[to_nickname]", getAwardModel().getTo_nickname());
            String content = String.format("%s: %s", context.getString(R.string.system_messages), result);
            SpannableString spannableString = new SpannableString(content);
            int start = 0;
            int end = content.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor()));
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int name_start = content.indexOf(getAwardModel().getFrom_nickname());
            int name_end = name_start + getAwardModel().getFrom_nickname().length();
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(context.getResources().getColor(getNameColor()));
            spannableString.setSpan(foregroundColorSpan1, name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder = new SpannableStringBuilder(spannableString);
        } else {
            String senderName = "";
            String content;
            String senderContent;
            String giftContent;
            String giftWinCoin;
            String returnGift;
            String rightGift;
            String winSign;
            GiftModel giftModel = getAwardModel();
            if (giftModel != null) {
                // A non-empty msg_text replaces the composed sentence: getContent returns that
                // text and the whole line is white, with no name coloring.
                if (!TextUtils.isEmpty(getAwardModel().getMsg_text())) {
                    String content1 = getSenderName() + ": " + getContent();
                    SpannableString spannableString1 = new SpannableString(content1);
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
                    spannableString1.setSpan(foregroundColorSpan2, 0, content1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return new SpannableStringBuilder(spannableString1);
                }
                senderName = getAwardModel().getFrom_nickname();
                senderContent = getAwardModel().getTo_nickname();
                giftContent = getAwardModel().getGift_name();
                giftWinCoin = OtherUtils.format3Num(getAwardModel().getWin_coin()) + "金币!";
                winSign = " 送 ";
                returnGift = " 的 ";
                rightGift = " ，喜获";
            } else {
                senderContent = "";
                giftContent = "";
                giftWinCoin = "";
                returnGift = "";
                rightGift = "";
                winSign = "";
            }
            String systemName = getSenderName();
            // The span offsets below follow this exact concatenation order, so reordering or
            // changing pieces here means changing the index arithmetic too.
            content = systemName + ": " + senderName + winSign + senderContent + returnGift + giftContent + rightGift + giftWinCoin;
            SpannableString spannableString = new SpannableString(content);
            int index = 0;
            // skip the system name and the ": " separator
            index += systemName.length() + 2;
            int start = index;
            index += senderName.length();
            int end = index;
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_name_color_sys));
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            new ShadowColorSpan();
            index += winSign.length();
            start = index;
            index += senderContent.length();
            end = index;
            ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_name_color_sys));
            spannableString.setSpan(foregroundColorSpan3, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            new ShadowColorSpan();
            stringBuilder = new SpannableStringBuilder(spannableString);
        }

        return stringBuilder;
    }

    /**
     * Returns a color resource id, not a resolved color, like the ids passed to getColor above.
     */
    @Override
    public int getTextColor() {
        return R.color.white;
    }
}
