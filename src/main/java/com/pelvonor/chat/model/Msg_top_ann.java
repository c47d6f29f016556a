package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The msg_top_ann object (the ad at the top of the message list) of the user info response.
 * The app reads none of its fields.
 */
public class Msg_top_ann implements Serializable {
}
