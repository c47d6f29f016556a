package com.tencent.qcloud.timchat.utils;

import android.media.MediaPlayer;

import com.pelvonor.common.log.Log;

/**
 * Plays one voice file at a time for the chat screens. Starting a new file stops the one before,
 * and its listener hears onStop so its animation can reset.
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";

    private static MediaUtil instance;

    private MediaPlayer player;

    private EventListener eventListener;

    private MediaUtil() {
        player = new MediaPlayer();
    }

    public static synchronized MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
        }
        return instance;
    }

    /**
     * Callers set their listener right after play(). A listener set while the file is playing
     * hears onStart at once; the end of the file or stop() gives onStop.
     */
    public void setEventListener(final EventListener eventListener) {
        this.eventListener = eventListener;
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (eventListener != null) {
                        eventListener.onStop();
                    }
                }
            });
        }
        if (eventListener != null && isPlaying()) {
            eventListener.onStart();
        }
    }

    /**
     * Plays the local file at path from the start. Failures to open or prepare the file are thrown
     * to the caller.
     */
    public void play(String path) throws Exception {
        stop();
        // The previous file's listener must not hear about this one.
        eventListener = null;
        if (player == null) {
            player = new MediaPlayer();
        }
        player.reset();
        player.setDataSource(path);
        player.prepare();
        player.start();
        Log.d(TAG, "play " + path);
    }

    /**
     * Stops the current file, if one plays, and tells its listener.
     */
    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
            if (eventListener != null) {
                eventListener.onStop();
            }
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public interface EventListener {
        /**
         * 开始播放
         */
        void onStart();

        /**
         * 播放完成/停止
         */
        void onStop();
    }
}
