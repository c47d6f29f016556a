package com.torvalia.roomlibrary.trtc;

/**
 * The room library's name for a TRTC user entry (userId, streamId); see
 * com.torvalia.trtclibrary.trtc.TRTCUserInfo.
 */
public class TRTCUserInfo extends com.torvalia.trtclibrary.trtc.TRTCUserInfo {
}
