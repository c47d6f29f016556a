package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * A SoundPool that remembers which sample id each sound was loaded under (a url or a name), so a
 * sound is loaded once and found again by its key.
 */
public class MySoundPool extends SoundPool {

    /**
     * Sample id of each loaded sound, by key.
     */
    public final HashMap<String, Integer> mCachedMusicId = new HashMap<>();

    @SuppressWarnings("deprecation")
    public MySoundPool(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
    }

    /**
     * Loads the sound file at path and files it under key.
     */
    public int load(String path, int priority, String key) {
        int id = load(path, priority);
        if (id > 0) {
            mCachedMusicId.put(key, id);
        }
        return id;
    }

    /**
     * Loads the raw resource resId and files it under key.
     */
    public int load(Context context, String key, int resId, int priority) {
        int id = load(context, resId, priority);
        if (id > 0) {
            mCachedMusicId.put(key, id);
        }
        return id;
    }
}
