// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXVodPlayConfig: the on-demand player's settings (the app sets none).
package com.tencent.rtmp;

public class TXVodPlayConfig {
}
