package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.AuxData;
import com.torvalia.roomlibrary.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

/**
 * Events of the stream this user publishes.
 */
public interface IZegoLivePublisherCallback {
    /** stateCode 0: publishing started; anything else: it failed or stopped. */
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality);

    /** Audio to mix into the published stream; null for none. */
    AuxData onAuxCallback(int dataLen);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> info);
}
