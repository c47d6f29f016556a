/*
 * Maps a message type key and its JSON payload to a concrete ChatEntity, or to null when the
 * message should not be shown. Keys are compared case-insensitively against MsgTypeEnum keys in
 * chain order, and the first match wins. Several branches filter: gifts whose from_uid equals the
 * current user id are dropped, award entries whose parse failed are dropped, room-in events whose
 * user id equals the room id are dropped, and fireworks with a zero award are dropped. Any
 * exception turns into a fallback entry showing the raw type and payload.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class ChatEntityFactory {

    /**
     * A null type throws at the first comparison and ends in the catch, giving a fallback entry
     * with a null sender name.
     */
    public static ChatEntity createChatEntity(CommonChatEntity.UIType _ui_type, String type, String room_id, String json) {
        try {
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                GiftChatEntity giftChatEntity = new GiftChatEntity(_ui_type, room_id, json);
                // A null gift model means the payload could not be turned into a gift, so nothing
                // is shown.
                if(giftChatEntity.getGiftModel() == null){
                    return null;
                }
                // When the sender is the current user, this branch returns nothing and control
                // falls to the final return null.
                if (giftChatEntity.getGiftModel().getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
                    return giftChatEntity;
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {

                // Group gifts use the same class with the extra true argument and follow the same
                // filtering.
                GiftChatEntity giftChatEntity = new GiftChatEntity(_ui_type, room_id, json, true);
                if(giftChatEntity.getGiftModel() == null){
                    return null;
                }
                if (giftChatEntity.getGiftModel().getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
                    return giftChatEntity;
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                return new RoomSystemEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey())) {
                return new RoomFavEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                // The flag pairs select the award kind: (false,false) for a gift award,
                // (true,false) for an egg draw and (false,true) for a box draw.
                AwardChatEntity awardChatEntity = new AwardChatEntity(_ui_type, room_id, json, false, false);
                // A null award model means AwardChatEntity's parse threw before storing the model.
                if(awardChatEntity.getAwardModel() == null){
                    return null;
                }
                return awardChatEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey())) {
                AwardChatEntity awardChatEntity = new AwardChatEntity(_ui_type, room_id, json, true, false);
                if(awardChatEntity.getAwardModel() == null){
                    return null;
                }
                return awardChatEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
                AwardChatEntity awardChatEntity = new AwardChatEntity(_ui_type, room_id, json, false, true);
                if(awardChatEntity.getAwardModel() == null){
                    return null;
                }
                return awardChatEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                return new RoomEndLiveEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())) {
                return new RoomBulletEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())) {
                return new RoomTextEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                // Long.valueOf throws for a non-numeric room_id, and a payload without a "user"
                // object throws on getLong. Both cases end in the catch and yield the fallback
                // entry, not null.
                if(Long.valueOf(room_id).equals(JSONObject.parseObject(json).getJSONObject("user").getLong("id"))){
                    return null;
                }
                return new RoomInEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                return new RoomStartLiveEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey())) {
                RoomFireworkEntity roomFireworkEntity = new RoomFireworkEntity(_ui_type, room_id, json);
                // Firework events with a zero award produce no chat line.
                if (roomFireworkEntity.getAward() == 0) {
                    return null;
                }
                return roomFireworkEntity;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SHARE.getKey())) {
                return new RoomOperaEntity(_ui_type, type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {
                return new RoomUserLevelUpEntity(_ui_type, type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey())) {
                return new RoomKickEntity(_ui_type, type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_JOIN_BLOCK.getKey())) {
                return new RoomAnchorBlockUserEntity(_ui_type, type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_UNSET_SHUT_UP.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_SET_SHUT_UP.getKey())) {
                return new RoomMuteEntity(_ui_type, type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SET_ADMIN.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_UNSET_ADMIN.getKey())) {
                return new RoomSetManagerEntity(_ui_type, type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey())) {
                return new DelayEndLiveEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ROAD.getKey())) {
                return new RoomRoadEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                return new RoomHornEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                return new RoomAlertEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_AT.getKey())) {
                return new RoomUserAtEntity(_ui_type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey()) || type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_VIDEO_OFF.getKey())) {
                return new RoomEndTalkEntity(_ui_type, type, room_id, json);
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
                return new RoomMotionEntity(_ui_type, room_id, json);
            }else if(type.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN.getKey())){
                return new OpenEntity(_ui_type,room_id,json);
            }else if(type.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())){
                return new PKApplyEntity(_ui_type, room_id, json);
            }else if(type.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())){
                return new PKRefuseEntity(_ui_type, room_id, json);
            }else if(type.equalsIgnoreCase(MsgTypeEnum.PK_QUIT.getKey())){
                return new PKQuitEntity(_ui_type, room_id, json);
            }else if(type.equalsIgnoreCase(MsgTypeEnum.PK_PUNISH.getKey())){
                return new PKPunishEntity(_ui_type, room_id, json);
            }else if(type.equalsIgnoreCase(MsgTypeEnum.PK_INFO.getKey())){
                return new PKInfoEntity(_ui_type, room_id, json);
            }else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_WARNING.getKey())){
                return new RoomBulletEntity(_ui_type, room_id, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback makes a failed message appear as raw text: the type as sender, the
            // unparsed JSON as content and an empty avatar.
            CommonChatEntity chatEntity = new CommonChatEntity();
            chatEntity.setSenderName(type);
            chatEntity.setAvatar("");
            chatEntity.setContent(json);
            return chatEntity;
        }
        // Reached for unmatched type keys and for gifts sent by the current user.
        return null;
    }
}
