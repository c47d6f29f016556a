/*
 * Plays gift-effect sound samples through a lazily created MySoundPool, held by a process-wide
 * singleton, with per-key repeat counts and a global mute toggle. If the requested path or URL is
 * already in the pool's mCachedMusicId, the sound plays at once. Otherwise the repeat count is
 * stored and MusicLoader loads the sound; the load-complete listener then maps the finished sample
 * back to its key and starts it. The latest stream ID of each sample is kept so that stream can be
 * paused, resumed and re-volumed. stopAll releases the pool and forgets the stream IDs, so the
 * next request builds a new pool.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class MusicManager {
    /**
     * The maximum number of streams for the pool.
     */
    private int musci_len = 13;//声音池音乐长度，可按音乐播放数量而定
    private boolean is_close = false;//关闭播放
    /**
     * Maps a sample ID to the stream ID returned by the latest play of that sample; a missing
     * value or 0 means there is no stream to pause or resume.
     */
    private HashMap<Integer, Integer> musicStreamIdArr = new HashMap<Integer, Integer>();//播放音频的音频池ID
    private HashMap<String, Integer> musicLoop = new HashMap<>();//播放音频循环设置

    private static MusicManager instance = null;

    private MusicLoader musicLoader = null;

    private MySoundPool soundPool;

    private MusicManager() {
        musicLoader = new MusicLoader();
    }

    /**
     * 取得单例
     */
    public static MusicManager getInstance() {
        // 双重检测，使线程更安全
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    private MySoundPool getSoundPool() {
        if (soundPool != null) {
            return soundPool;
        } else {
            soundPool = new MySoundPool(musci_len, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
                    // stopAll may have released and cleared the pool before a pending load
                    // finishes.
                    if (soundPool == null) {
                        return;
                    }
                    String music_path = "";
                    // Looks up which cached key holds this sample ID. If none matches, music_path
                    // stays empty, musicLoop has no entry for it, and the sample plays once with
                    // loop 0.
                    for (HashMap.Entry<String, Integer> entry : soundPool.mCachedMusicId.entrySet()) {
                        if (entry.getValue() == arg1) {
                            music_path = entry.getKey();
                            break;
                        }
                    }

                    if (musicLoop.containsKey(music_path)) {
                        start(arg1, musicLoop.get(music_path));
                    } else {
                        start(arg1, 0);
                    }
                }
            });

            return soundPool;
        }
    }

    /**
     * 播放音频，给定一个网络音频链接
     * @param url  //音频链接
     * @param num  //循环次数
     */
    public void StartMusic(String url, int num) {
        // A key the pool already holds starts directly without storing the count, so musicLoop
        // keeps whatever an earlier request put there.
        if (getSoundPool().mCachedMusicId.containsKey(url)) {
            start(getSoundPool().mCachedMusicId.get(url), num);
        } else {
            musicLoop.put(url, num);
            musicLoader.LoadSound(url, getSoundPool(), false);
        }
    }

    /**
     * 播放音频，给定一个本地音频文件路径
     *
     * @param path //音频链接
     * @param num  //循环次数
     */
    public void startLocalMusic(String path, int num) {
        if (getSoundPool().mCachedMusicId.containsKey(path)) {
            start(getSoundPool().mCachedMusicId.get(path), num);
        } else {
            musicLoop.put(path, num);
            musicLoader.LoadSound(path, getSoundPool(),true);
        }
    }

    /**
     * 播放本地音频，可指定音频文件id
     */
    public void startLocalMusic(Context context, String path, int music_id, int num) {
        if (getSoundPool().mCachedMusicId.containsKey(path)) {
            start(getSoundPool().mCachedMusicId.get(path), num);
        } else {
            musicLoop.put(path, num);
            musicLoader.LoadSound(context,path,getSoundPool(),music_id);
        }
    }

    /**
     * Volume is 0 on both channels while muted and 1 otherwise. Priority is 100 minus the sample
     * ID, so sample 3 gets 97. The count is passed to SoundPool as the loop value, where -1 loops
     * forever and n adds n repeats.
     */
    private void start(int music_id, int num) {
        if (musicStreamIdArr.get(music_id) != null && musicStreamIdArr.get(music_id) > 0) {
            // With a live stream, -1 resumes the paused stream instead of starting a second one;
            // any other count starts a new stream and replaces the stored ID.
            if (num == -1) {
                getSoundPool().resume(musicStreamIdArr.get(music_id));
            } else {
                musicStreamIdArr.put(music_id, getSoundPool().play(music_id, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - music_id, num, 1));
            }
        } else {
            if (num == -1) {
                musicStreamIdArr.put(music_id, getSoundPool().play(music_id, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - music_id, -1, 1));
            } else {
                musicStreamIdArr.put(music_id, getSoundPool().play(music_id, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - music_id, num, 1));
            }
        }
    }

    /**
     * 暂停指定链接的音频
     */
    public void StopMusic(String url) {
        if (getSoundPool().mCachedMusicId.containsKey(url)) {
            stop(getSoundPool().mCachedMusicId.get(url));
        }
    }

    /**
     * Pauses rather than stops, so a later start with -1 can resume the same stream.
     */
    public void stop(int music_id) {
        if (musicStreamIdArr.get(music_id) != null && musicStreamIdArr.get(music_id) > 0) {
            getSoundPool().pause(musicStreamIdArr.get(music_id));
        }
    }

    public void stopAll() {
        if(soundPool!=null){
            soundPool.release();
        }
        soundPool = null;
        musicStreamIdArr.clear();
    }

    /**
     * 关音频声音，或开启播放声音
     */
    public void closeMusic() {
        // Toggles mute and applies it to the recorded streams of all samples.
        is_close = musicIsClose() ? false : true;
        // Changes only the streams recorded in musicStreamIdArr; later plays pick up the new state
        // through the volume chosen in start.
        if (musicStreamIdArr != null && musicStreamIdArr.size() > 0) {
            for (Integer i : musicStreamIdArr.keySet()) {
                if (musicStreamIdArr.get(i) != null) {
                    if (is_close) {
                        getSoundPool().setVolume(musicStreamIdArr.get(i), 0f, 0f);
                    } else {
                        getSoundPool().setVolume(musicStreamIdArr.get(i), 1f, 1f);
                    }
                }
            }
        }
    }

    /**
     * 当前播放音频是否关闭声音
     */
    public boolean musicIsClose() {
        return is_close;
    }
}
