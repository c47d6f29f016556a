package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.ZegoPlayStreamQuality;

/**
 * Events of a stream this user plays.
 */
public interface IZegoLivePlayerCallback {
    /** stateCode 0: playing started; anything else: it failed or stopped. */
    void onPlayStateUpdate(int stateCode, String streamID);

    void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality playQuality);

    void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId);

    void onVideoSizeChangedTo(String streamID, int width, int height);
}
