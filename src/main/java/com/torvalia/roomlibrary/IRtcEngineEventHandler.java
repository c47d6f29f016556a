package com.torvalia.roomlibrary;

/**
 * The room library's channel event handler: the events and the AudioVolumeInfo type of
 * com.torvalia.agoralibrary.IRtcEngineEventHandler, which the engine implementations forward to it.
 */
public abstract class IRtcEngineEventHandler extends com.torvalia.agoralibrary.IRtcEngineEventHandler {
}
