/*
 * Draws falling, spinning coins, using an endlessly repeating animator only as a frame tick. Each
 * tick measures the real time since the last one, moves every coin by its own speed and spin times
 * that time, sends coins that have dropped below the view back above it, and asks for a redraw.
 * onDraw then paints each coin as a circle squeezed by its spin. addFlakes seeds coins above the
 * top edge, and resume() restarts the clock so the first tick moves nothing.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Gold coins raining down over a prize animation: each coin falls at its own speed and spin and
 * starts again at the top when it has left the view. Runs between resume() and pause().
 */
public class FlakeView extends View {

    private static class Flake {
        float x, y, size, speed, rotation, rotationSpeed;
    }

    private final List<Flake> flakes = new ArrayList<>();
    private final Random random = new Random();
    private final Paint coinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private long lastFrame;

    public FlakeView(Context context) {
        super(context);
        coinPaint.setColor(Color.parseColor("#FFD54F"));
        rimPaint.setColor(Color.parseColor("#FFA000"));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Elapsed seconds since the previous tick; zero on the first tick after resume(),
                // so a long pause causes no jump. At 16 ms per frame a coin falling 200 px/s moves
                // 3.2 px.
                float secs = lastFrame == 0 ? 0 : (now - lastFrame) / 1000f;
                lastFrame = now;
                step(secs);
                invalidate();
            }
        });
    }

    /**
     * Adds this many coins, spread over the view (or above it, before it has a size).
     */
    public void addFlakes(int quantity) {
        for (int i = 0; i < quantity; i++) {
            Flake flake = new Flake();
            reset(flake, true);
            flakes.add(flake);
        }
    }

    private void reset(Flake flake, boolean anywhere) {
        float density = getResources().getDisplayMetrics().density;
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        flake.size = (8 + random.nextFloat() * 10) * density;
        flake.x = random.nextFloat() * width;
        // Seeded coins start between one view height above the top and the top edge; recycled ones
        // start two sizes above it, out of sight.
        flake.y = anywhere ? random.nextFloat() * height - height : -flake.size * 2;
        flake.speed = (60 + random.nextFloat() * 140) * density;
        flake.rotation = random.nextFloat() * 360;
        // Spin between -90 and 90 degrees per second, so coins turn either way.
        flake.rotationSpeed = random.nextFloat() * 180 - 90;
    }

    private void step(float secs) {
        for (Flake flake : flakes) {
            flake.y += flake.speed * secs;
            flake.rotation += flake.rotationSpeed * secs;
            // The drawn radius is half the size, so this fires only once the coin has fully left
            // the bottom.
            if (flake.y - flake.size > getHeight()) {
                reset(flake, false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Flake flake : flakes) {
            canvas.save();
            canvas.translate(flake.x, flake.y);
            canvas.rotate(flake.rotation);
            // A coin seen turning: its width follows the rotation.
            float half = flake.size / 2;
            // The cosine is 1 flat-on and 0 edge-on, so at 60 degrees the coin is half as wide.
            // The 0.2 floor keeps it from vanishing.
            float squeeze = Math.abs((float) Math.cos(Math.toRadians(flake.rotation)));
            canvas.scale(Math.max(0.2f, squeeze), 1f);
            canvas.drawCircle(0, 0, half, coinPaint);
            canvas.drawCircle(0, 0, half, rimPaint);
            canvas.restore();
        }
    }

    public void resume() {
        // Zeroed so the paused time is not counted as elapsed time on the next tick.
        lastFrame = 0;
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pause() {
        animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }
}
