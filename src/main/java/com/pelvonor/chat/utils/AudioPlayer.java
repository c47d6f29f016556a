/*
 * Plays audio through one reused MediaPlayer, either a looping raw resource or a single file. For
 * a file, the prepared listener records the track length, reports it once through the event's
 * onPrepared and starts a one-second timer. Each tick computes the remaining time and posts it to
 * a handler, which passes it back through that same onPrepared callback. stop releases the player
 * and cancels the timer, and it also runs on completion. The timer task and stop both lock on this
 * instance, so the player is not released while a tick is reading its position.
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class AudioPlayer {
    /**
     * Track length in milliseconds, set when preparation finishes; each timer tick subtracts the
     * current position from it.
     */
    private int mMusicDuration = 0;
    private MediaPlayer mMediaPlayer;
    private Timer mTimer;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this player, and ticks from the Timer thread are delivered there.
     */
    private MyHandler mHandler = new MyHandler(this);
    private AudioPlayerEvent mAudioPlayerEvent;

    public interface AudioPlayerEvent {
        void onPrepared(String play_time);

        void onCompleted();
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (AudioPlayer.this) {
                if (mMediaPlayer != null) {
                    // Remaining time is clamped at zero; for example, a 65000 ms track at position
                    // 20000 gives 45000 ms, which is passed on as 45 seconds.
                    int duration = (mMusicDuration - mMediaPlayer.getCurrentPosition());
                    if (duration <= 0)
                        duration = 0;
                    Message msg = mHandler.obtainMessage();
                    msg.obj = OtherUtils.getTimeStr2(duration / 1000);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued progress messages do not keep the player
     * alive; if it has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<AudioPlayer> weak;

        public MyHandler(AudioPlayer audioPlayer) {
            weak = new WeakReference<>(audioPlayer);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (weak.get() != null)
                weak.get().setPlayProgress(msg.obj.toString());
        }
    }

    private void startTimer() {
        if (mTimer == null)
            mTimer = new Timer();
        // The first tick runs immediately and later ticks follow every 1000 ms.
        mTimer.schedule(new MyTimerTask(), 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next
            // startTimer builds a new one.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    public synchronized void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopTimer();
    }

    /**
     * Plays a raw resource on a loop with no progress timer and no callbacks, reusing the existing
     * player if there is one.
     */
    public void play(Context context, int musicId) {
        if (mMediaPlayer == null)
            mMediaPlayer = MediaPlayer.create(context, musicId);
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the old timer stops first, and an existing player is reset so it will accept
     * setDataSource again. Both listeners are attached before the synchronous prepare, which can
     * fire onPrepared.
     */
    public void play(Context context, String filePath, final AudioPlayerEvent audioPlayerEvent) {
        mAudioPlayerEvent = audioPlayerEvent;
        stopTimer();
        if (mMediaPlayer != null)
            mMediaPlayer.reset();
        if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before the caller is notified, so getAudioSessionId
                    // returns -1 inside onCompleted.
                    stop();
                    if (audioPlayerEvent != null)
                        audioPlayerEvent.onCompleted();
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMusicDuration = mp.getDuration();
                    // Only a positive duration is reported to the caller, but the timer starts in
                    // either case.
                    if (mMusicDuration > 0 && audioPlayerEvent != null)
                        audioPlayerEvent.onPrepared(OtherUtils.getTimeStr2(mMusicDuration / 1000));
                    startTimer();
                }
            });
            // If setDataSource or prepare throws, the exception is only printed and nothing is
            // reported to the event.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the duration in milliseconds from metadata; parseInt throws NumberFormatException if
     * the duration key is missing or not numeric.
     */
    private int getDurationInMilliseconds(String filePath) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        retriever.setDataSource(filePath);
        String val = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
        int time = Integer.parseInt(val);
        retriever.release();
        return time;
    }

    /**
     * Returns -1 whenever no player exists, that is before the first play and after stop.
     */
    public int getAudioSessionId() {
        if (mMediaPlayer == null)
            return -1;
        else
            return mMediaPlayer.getAudioSessionId();
    }

    /**
     * Progress arrives through onPrepared, so that callback receives the total length once and
     * then the remaining time every second.
     */
    private void setPlayProgress(String progress) {
        if (mAudioPlayerEvent != null)
            mAudioPlayerEvent.onPrepared(progress);
    }
}
