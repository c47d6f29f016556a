package com.torvalia.roomlibrary.entity;

/**
 * One stream in a room: its stream id and the name of the user who publishes it.
 */
public class ZegoStreamInfo {

    public String streamID;
    public String userName;
}
