// Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnInfoListener: playback info callback.
package com.pili.pldroid.player;

public interface PLOnInfoListener {

    /** The first video frame is shown (the app also tests for the plain value 3). */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    void onInfo(int what, int extra);
}
