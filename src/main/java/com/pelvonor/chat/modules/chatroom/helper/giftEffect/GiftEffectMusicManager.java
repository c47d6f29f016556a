/*
 * Plays one gift-effect sound at a time through a single lazily created MyMediaPlayer, held by a
 * process-wide singleton, and repeats it a chosen number of times. Both start methods store the
 * repeat count under the path, then call load, which resets the player and starts playback. When
 * playback completes, the completion callback compares that count with the player's replay counter
 * and restarts the sound if more repeats are due. stop halts the current sound but keeps the
 * player; stopAll also releases the underlying MediaPlayer and drops it, so the next start builds
 * a new one.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import com.tencent.qcloud.timchat.utils.MediaUtil;

import java.util.HashMap;

public class GiftEffectMusicManager {

    private static GiftEffectMusicManager instance = null;

    private GiftEffectMusicManager() {
    }

    /**
     * 取得单例
     */
    public static GiftEffectMusicManager getInstance() {
        // 双重检测，使线程更安全
        if (instance == null) {
            synchronized (GiftEffectMusicManager.class) {
                // The second null check inside the lock keeps two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new GiftEffectMusicManager();
                }
            }
        }
        return instance;
    }

    /**
     * Repeat count per path or URL; a later start with the same key overwrites the entry, and
     * entries are never removed.
     */
    private HashMap<String, Integer> musicLoop = new HashMap<>();//播放音频循环设置

    private MyMediaPlayer myMediaPlayer;

    private MyMediaPlayer getMyMediaPlayer() {
        if (myMediaPlayer != null) {
            return myMediaPlayer;
        } else {
            myMediaPlayer = new MyMediaPlayer();
            myMediaPlayer.setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    try {
                        // Trace for num = 2: load sets time to 0; the first completion sees 2 > 0
                        // and replays (time 1); the second sees 2 > 1 and replays (time 2); the
                        // third sees 2 > 2 and stops, so the sound plays num + 1 times. A path
                        // with no entry makes the unboxing throw, and the catch then leaves it
                        // unreplayed.
                        if (musicLoop.get(myMediaPlayer.getPath()) > myMediaPlayer.getTime()) {
                            myMediaPlayer.playAgain();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return myMediaPlayer;
        }
    }

    /**
     * 播放音频，给定一个网络音频链接
     *
     * @param url //音频链接
     * @param num //循环次数
     */
    public void StartMusic(String url, int num) {
        musicLoop.put(url, num);
        getMyMediaPlayer().load(url);
    }

    /**
     * 播放音频，给定一个本地音频文件路径
     *
     * @param path //音频链接
     * @param num  //循环次数
     */
    public void startLocalMusic(String path, int num) {
        musicLoop.put(path, num);
        getMyMediaPlayer().load(path);
    }

    public void stopAll() {
        if (myMediaPlayer != null) {
            myMediaPlayer.stop();
            myMediaPlayer.getPlayer().release();
        }

        // Clearing the reference makes getMyMediaPlayer create and wire a fresh player on the next
        // start.
        myMediaPlayer = null;
    }

    public void stop() {
        if (myMediaPlayer != null) {
            myMediaPlayer.stop();
        }
    }
}
