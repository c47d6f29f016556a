package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The wish object of a room's state (RoomStateInfo.wish) and of the wish-progress message.
 * The app reads none of its fields.
 */
public class Wish implements Serializable {
}
