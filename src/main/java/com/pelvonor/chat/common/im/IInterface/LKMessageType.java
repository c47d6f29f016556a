package com.pelvonor.chat.common.im.IInterface;

/**
 * The int codes 0 to 25 must stay distinct. chat_up is a String constant, so it cannot be compared
 * with the int codes.
 */
public interface LKMessageType {
    int  typing= 0;
    int text = 1;
    int gift= 2;
    int av_chat= 3;
    int private_photo= 4;
    int private_video= 5;
    int tip= 6;
    int user_gift_log= 7;
    int photo_pay= 8;
    int video_pay= 9;
    int user_block= 10;
    int user_relation= 11;
    int user_bag_new_item= 12;
    int notice= 13;
    int private_pay= 14;
    int audio = 15;
    int gif_face = 16;
    int custom = 17;
    int picture = 18;
    int video = 19;
    int video_chat_tips = 20;
    int share_dating = 21;
    int user_card_info = 22;
    String  chat_up = "strike_up_text";
    int accost = 23;
    int transfer = 24;
    int egg_gift = 25;

}
