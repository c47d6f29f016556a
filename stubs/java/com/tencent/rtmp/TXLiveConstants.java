// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLiveConstants (the real SDK is native, ARM only): the player event
// codes and render mode the app compares with.
package com.tencent.rtmp;

public class TXLiveConstants {

    public static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    public static final int PLAY_EVT_RENDER_BEGIN = 2009;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
}
