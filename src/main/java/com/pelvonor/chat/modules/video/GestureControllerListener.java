/*
 * Turns vertical drags over the video into changes of media volume or window brightness. onDown
 * clears a carried remainder of volume steps. Each onScroll divides the vertical move by the decor
 * view's height and hands it to one of two changers, chosen by where the drag began. Volume moves
 * only in whole steps, with the fraction carried between scroll events, while brightness is set on
 * this activity's window attributes and so affects only that window.
 */
package com.pelvonor.chat.modules.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Gestures over the playing video: dragging up or down on the right half changes the media
 * volume, on the left half the screen brightness of the activity's window.
 */
public class GestureControllerListener extends GestureDetector.SimpleOnGestureListener {

    private final Activity activity;
    private final AudioManager audioManager;
    /**
     * The part of a volume step not yet applied, carried from one onScroll to the next within a
     * drag and reset by onDown.
     */
    private float pendingVolume;

    public GestureControllerListener(Activity activity) {
        this.activity = activity;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        pendingVolume = 0;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags that are more horizontal than vertical, or that have no start event, are not
        // handled here and return false.
        if (e1 == null || e2 == null || Math.abs(distanceY) <= Math.abs(distanceX)) {
            return false;
        }
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        // Before layout the decor view has zero size, and dividing by it would give an infinite
        // delta.
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Moving the finger up (distanceY > 0) raises the value; the full height is the full range.
        float delta = distanceY / height;
        // The side is taken from the start point e1, so a drag that crosses the middle keeps
        // changing the same setting.
        if (e1.getX() > width / 2f) {
            changeVolume(delta);
        } else {
            changeBrightness(delta);
        }
        return true;
    }

    private void changeVolume(float delta) {
        if (audioManager == null) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example with max 15: a delta of 0.05 adds 0.75, so step is 0 and 0.75 is carried; the
        // next 0.05 makes 1.5, which sets step 1 and leaves 0.5. The cast truncates toward zero,
        // so downward drags carry their fractions the same way.
        pendingVolume += delta * max;
        int step = (int) pendingVolume;
        pendingVolume -= step;
        if (step == 0) {
            return;
        }
        // Flags of 0 set the volume without asking the system to show its volume panel.
        int volume = Math.max(0, Math.min(max, current + step));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void changeBrightness(float delta) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // A negative screenBrightness means the window follows the system brightness, so the first
        // drag starts from 0.5; the floor of 0.01 keeps the window from going fully dark.
        float brightness = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
        params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + delta));
        activity.getWindow().setAttributes(params);
    }
}
