package com.pelvonor.chat.common.im.model;

/**
 * A notice pushed to the user over MQTT. Its arrival only tells the conversation list to refresh
 * the notice unread count; no field of it is read.
 */
public class LKNoticeMessage {
}
