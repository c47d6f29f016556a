// Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnVideoSizeChangedListener: the decoded video size.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
