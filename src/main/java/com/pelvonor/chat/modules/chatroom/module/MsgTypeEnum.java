/*
 * Enumerates room message types, each paired with an int value and a string key. Values are not
 * contiguous: 47 and 50 are absent and one value is 310. So ordinal() differs from getValue();
 * TEXT_TYPE, for example, has ordinal 1 and value 0.
 */
package com.pelvonor.chat.modules.chatroom.module;

public enum MsgTypeEnum {
    /**
     * UNKNOWN, MEMBER_ENTER, MEMBER_EXIT, HOST_LEAVE and HOST_BACK all have an empty key. A lookup
     * by key alone cannot tell these five apart.
     */
    UNKNOWN(-1,""),

    TEXT_TYPE(0, "room_text"),

    MEMBER_ENTER(1,""),

    MEMBER_EXIT(2,""),

    HOST_LEAVE(3,""),

    HOST_BACK(4,""),

    ROOM_ANN(5,"room_ann"),

    ROOM_GIFT_AWARD(6,"draw_log"),

    ROOM_GIFT_MSG(7,"gift_log"),

    ROOM_SYS_MSG(8,"text"),

    ROOM_IN(9,"room_in"),

    ROOM_FAV(10,"user_fav"),

    ROOM_SHARE(11,"room_shared"),

    ROOM_USERLIST(12,"room_user_list"),

    ROOM_SET_ADMIN(13,"room_set_admin"),

    ROOM_UNSET_ADMIN(14,"room_unset_admin"),

    ROOM_SET_SHUT_UP(15,"room_set_shut_up"),

    ROOM_UNSET_SHUT_UP(16,"room_unset_shut_up"),

    ROOM_KICK(17,"room_kick"),

    ROOM_END_LIVE(18,"room_end_live"),

    ROOM_BULLET(19,"bullet"),

    ROOM_LEVEL_UP(20,"room_user_level_up"),

    ROOM_PRAISE(21,"room_user_praise"),

    ROOM_START_LIVE(22,"start_live"),

    ROOM_DELAY_END_LIVE(23,"delay_end_live"),

    ROOM_ROAD(24,"room_road"),

    ROOM_FIREWORK_DATA(25,"firework_data"),

    ROOM_SPEAKER(26,"room_speaker"),

    ROOM_ALERT(27,"alert"),

    ROOM_USER_AT(28,"room_user_at"),

    ROOM_INVITE_MIC(29,"room_invite_mic"),

    ROOM_MIC_AGREE(30,"room_mic_agree"),

    ROOM_MIC_FORCE_OFF(31,"end_talk"),

    /**
     * Its value breaks the sequence between 31 and 32 but is still distinct from every other
     * value.
     */
    ROOM_MIC_FORCE_VIDEO_OFF(310,"end_talk_video"),

    ROOM_INVITE_MIC_REFUSE(32,"room_invite_mic_refuse"),

    ROOM_MIC_LIST(33,"room_talk_user_list"),

    END_DATING(34,"end_dating"),

    ROOM_MOTION(35,"motion"),

    ROOM_OPEN_QUEUE(36,"open_queue"),

    ROOM_CLOSE_QUEUE(37,"close_queue"),

    ROOM_INFO(38,"info"),

    ROOM_RANK_TOP(39,"room_rank_top"),

    ROOM_GROUP_GIFT_MSG(40,"group_gift_log"),

    ROOM_OPEN(41,"open"),

    PK_APPLY(42,"pk_apply"),

    PK_REFUSE(43,"pk_refuse"),

    PK_PUNISH(44,"pk_punish"),

    PK_QUIT(45,"pk_quit"),

    PK_INFO(46,"pk_info"),

    WISH_CHANGED(48,"re_wishing"),

    WISH_PROGRESS_CHANGED(49,"wishing"),

    USER_WEALTH_LEVEL_UP(51,"user_wealth_level_up"),

    ROOM_UPDATE(52,"room_update"),

    GRADE(53,"grade"),

    EGG_DRAW_LOG(54,"egg_draw_log"),

    BOX_DRAW_LOG(55,"box_draw_log"),

    REVIEW_CLUB_STATUS(56,"club_info"),

    JOIN_CLUB(57,"join_club"),

    PK_CONN(58,"pk_conn"),

    ROOM_WARNING(59,"room_warning"),

    MATCH_ROOM_USER_LIST(60,"match_room_user_list"),

    ROOM_MIC_REJECT_WHEAT(61,"reject_wheat"),

    ROOM_JOIN_BLOCK(62,"user_join_block")

    ;

    /**
     * Both fields are set only by the constructor; value is the numeric code and key the string
     * form.
     */
    int value;
    String key;

    MsgTypeEnum(int value,String key){
        this.value = value;
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
