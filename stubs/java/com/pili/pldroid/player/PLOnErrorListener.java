// Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLOnErrorListener: playback error callback (true = handled).
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
