/*
 * Wraps one MediaPlayer that loads and starts a sound in a single call, counts how many times the
 * sound has been replayed, and forwards playback completion to a MediaUtil.EventListener. The
 * owner calls setEventListener on a new instance to hear completions, and reads getPath and
 * getTime to decide whether to replay.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.media.MediaPlayer;
import android.net.Uri;

import com.pelvonor.chat.MyApplication;
import com.tencent.qcloud.timchat.utils.MediaUtil;

public class MyMediaPlayer {
    private MediaPlayer player;
    private MediaUtil.EventListener eventListener;
    private int time = 0;
    private String path;

    public MyMediaPlayer() {
        player = new MediaPlayer();
    }

    /**
     * 取得播放器
     */
    public MediaPlayer getPlayer() {
        return player;
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * 获取指定音频的时长
     */
    public long getDuration(String path) {
        // Measures path with a temporary player that is released afterwards; the held player and
        // its listener stay as they are.
        MediaPlayer probe = MediaPlayer.create(MyApplication.applicationContext, Uri.parse(path));
        // create returns null when the source cannot be opened, so -1 marks an unknown length;
        // otherwise the value is in milliseconds.
        if (probe == null) {
            return -1;
        }
        long duration = probe.getDuration();
        probe.release();
        return duration;
    }

    /**
     * 加载并播放音频文件
     */
    public void load(String path) {
        try {
            this.path = path;
            // The replay counter restarts at 0 for each new source; reset returns the player to
            // the idle state, where setDataSource is accepted.
            time = 0;
            player.reset();
            player.setDataSource(path);
            // prepare blocks the calling thread until the source is ready; any failure in these
            // steps is printed and leaves the player silent.
            player.prepare();
            player.start();
            player.setVolume(0.3f, 0.3f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling start on a player that has completed plays from the beginning, at the volume set in
     * load.
     */
    public void playAgain() {
        time++;
        player.start();
    }

    public void setEventListener(final MediaUtil.EventListener eventListener) {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    eventListener.onStop();
                }
            });
        }
        this.eventListener = eventListener;
    }

    public interface EventListener {
        /**
         * 播放完成/停止回调
         */
        public void onStop();
    }

    public int getTime() {
        return time;
    }

    public String getPath(){
        return path;
    }
}
