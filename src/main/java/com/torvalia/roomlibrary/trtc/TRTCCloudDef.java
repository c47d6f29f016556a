package com.torvalia.roomlibrary.trtc;

/**
 * The room library's name for the TRTC data types; the nested types are those of
 * com.torvalia.trtclibrary.trtc.TRTCCloudDef.
 */
public class TRTCCloudDef extends com.torvalia.trtclibrary.trtc.TRTCCloudDef {
}
