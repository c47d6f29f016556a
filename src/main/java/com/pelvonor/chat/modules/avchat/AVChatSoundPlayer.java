package com.pelvonor.chat.modules.avchat;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.common.log.Log;

/**
 * The sounds of a call: the ringing of an incoming call (RING), the waiting tone of an outgoing
 * one (CONNECTING), both repeated until stopped, and the one-off coin sound (MONEY). The device's
 * ringtone and notification sounds are played on the chosen audio stream.
 */
public class AVChatSoundPlayer {
    private static final String TAG = "AVChatSoundPlayer";

    public enum RingerTypeEnum {
        CONNECTING,
        RING,
        MONEY
    }

    private static AVChatSoundPlayer instance;

    private MediaPlayer mediaPlayer;
    private int streamType = AudioManager.STREAM_RING;

    public static synchronized AVChatSoundPlayer instance() {
        if (instance == null) {
            instance = new AVChatSoundPlayer();
        }
        return instance;
    }

    private AVChatSoundPlayer() {
    }

    /**
     * Audio stream of the next sound played (an AudioManager.STREAM_ constant).
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Plays the sound of this type, replacing any sound still playing.
     */
    public synchronized void play(RingerTypeEnum type) {
        stop();
        Uri uri;
        boolean loop;
        switch (type) {
            case RING:
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                loop = true;
                break;
            case CONNECTING:
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                loop = true;
                break;
            default:
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                loop = false;
                break;
        }
        if (uri == null) {
            return;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
            player.setDataSource(MyApplication.applicationContext, uri);
            player.setLooping(loop);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!mp.isLooping()) {
                        synchronized (AVChatSoundPlayer.this) {
                            if (mediaPlayer == mp) {
                                mediaPlayer = null;
                            }
                        }
                        mp.release();
                    }
                }
            });
            player.prepare();
            player.start();
            mediaPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "play " + type + " failed: " + e);
            if (player != null) {
                player.release();
            }
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop failed: " + e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
