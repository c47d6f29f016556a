package com.torvalia.trtclibrary.trtc;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * One CDN player kept per user: whose stream it plays, from which url, and the live or vod player
 * with the view it draws into.
 */
public class PlayerItem {

    public String userId;
    public String playUrl;
    public TXLivePlayer livePlayer;
    public TXVodPlayer vodPlayer;
    public TXCloudVideoView videoView;
}
