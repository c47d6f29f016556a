// Stand-in for Leonids (com.leonids.ParticleSystem): fires a burst of drawable particles from the
// centre of an emitter view over a parent ViewGroup. Each particle gets a random drawable, scale,
// speed, direction and spin within the set ranges, is pulled by the set acceleration, fades over
// its last moments and is gone when its time to live ends. Speeds are in dp per millisecond,
// angles in degrees (0 points right, 90 down), rotation speeds in degrees per second.
package com.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final ViewGroup mParent;
    private final int mMaxParticles;
    private final long mTimeToLive;
    private final Drawable[] mDrawables;
    private final float mDpToPx;
    private final Random mRandom = new Random();

    private float mScaleMin = 1f, mScaleMax = 1f;
    private float mSpeedMin, mSpeedMax;
    private int mAngleMin, mAngleMax;
    private float mAccelerationX, mAccelerationY;
    private float mRotationSpeedMin, mRotationSpeedMax;
    private long mFadeOutDuration;
    private Interpolator mFadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(ViewGroup parent, Resources res, int maxParticles, int[] drawableIds, long timeToLive) {
        mParent = parent;
        mMaxParticles = maxParticles;
        mTimeToLive = timeToLive;
        mDpToPx = res.getDisplayMetrics().density;
        mDrawables = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            mDrawables[i] = res.getDrawable(drawableIds[i], null).mutate();
        }
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mScaleMin = minScale;
        mScaleMax = maxScale;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        mAngleMin = minAngle;
        mAngleMax = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        mAccelerationX = (float) (acceleration * Math.cos(radians));
        mAccelerationY = (float) (acceleration * Math.sin(radians));
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        mRotationSpeedMin = minRotationSpeed;
        mRotationSpeedMax = maxRotationSpeed;
        return this;
    }

    /** Particles fade from opaque to clear over the last milliseconds of their life. */
    public ParticleSystem setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        mFadeOutDuration = millisecondsBeforeEnd;
        mFadeOutInterpolator = interpolator;
        return this;
    }

    /** Fires numParticles particles at once from the centre of emitter; time runs through interpolator. */
    public void oneShot(View emitter, int numParticles, Interpolator interpolator) {
        if (mDrawables.length == 0) return;
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        mParent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float originX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float originY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        final List<Particle> particles = new ArrayList<>();
        int count = Math.min(numParticles, mMaxParticles);
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particle.drawable = mDrawables[mRandom.nextInt(mDrawables.length)];
            particle.startX = originX;
            particle.startY = originY;
            particle.scale = between(mScaleMin, mScaleMax);
            float speed = between(mSpeedMin, mSpeedMax) * mDpToPx;
            double angle = Math.toRadians(mAngleMin == mAngleMax ? mAngleMin
                    : mAngleMin + mRandom.nextInt(mAngleMax - mAngleMin + 1));
            particle.speedX = (float) (speed * Math.cos(angle));
            particle.speedY = (float) (speed * Math.sin(angle));
            particle.rotationSpeed = between(mRotationSpeedMin, mRotationSpeedMax);
            particles.add(particle);
        }

        final ParticleField field = new ParticleField(mParent.getContext(), particles);
        mParent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, mTimeToLive);
        animator.setDuration(mTimeToLive);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                field.setTime((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mParent.removeView(field);
            }
        });
        animator.start();
    }

    private float between(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private static class Particle {
        Drawable drawable;
        float startX, startY;
        float speedX, speedY;
        float scale;
        float rotationSpeed;
    }

    private class ParticleField extends View {
        private final List<Particle> mParticles;
        private float mTime;

        ParticleField(Context context, List<Particle> particles) {
            super(context);
            mParticles = particles;
        }

        void setTime(float time) {
            mTime = time;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float t = mTime;
            int alpha = 255;
            if (mFadeOutDuration > 0 && t > mTimeToLive - mFadeOutDuration) {
                float fraction = (t - (mTimeToLive - mFadeOutDuration)) / mFadeOutDuration;
                alpha = (int) (255 * (1f - mFadeOutInterpolator.getInterpolation(Math.min(1f, fraction))));
            }
            float accelerationX = mAccelerationX * mDpToPx;
            float accelerationY = mAccelerationY * mDpToPx;
            for (Particle p : mParticles) {
                float x = p.startX + p.speedX * t + 0.5f * accelerationX * t * t;
                float y = p.startY + p.speedY * t + 0.5f * accelerationY * t * t;
                Drawable d = p.drawable;
                int halfWidth = Math.max(1, d.getIntrinsicWidth()) / 2;
                int halfHeight = Math.max(1, d.getIntrinsicHeight()) / 2;
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(p.rotationSpeed * t / 1000f);
                canvas.scale(p.scale, p.scale);
                d.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                d.setAlpha(alpha);
                d.draw(canvas);
                canvas.restore();
            }
        }
    }
}
