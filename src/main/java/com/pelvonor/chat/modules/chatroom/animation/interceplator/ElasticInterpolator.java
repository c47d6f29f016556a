/*
 * getInterpolation clamps t, fixes up period and amplitude, then picks one of three static curves
 * by type. The fields are final, so one instance can serve any number of animations.
 */
package com.pelvonor.chat.modules.chatroom.animation.interceplator;

import android.view.animation.Interpolator;

/**
 * Elastic easing: the value overshoots and swings back like a spring, with the given amplitude
 * (at least 1) and period (as a fraction of the animation), at the start, the end or both.
 */
public class ElasticInterpolator implements Interpolator {
    private static final double TWO_PI = 2 * Math.PI;

    private final EasingType.Type type;
    private final float amplitude;
    private final float period;

    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float t) {
        // The ends are returned exactly, because the formulas alone give only near 0 at t=0 and
        // near 1 at t=1.
        if (t <= 0f) {
            return 0f;
        }
        if (t >= 1f) {
            return 1f;
        }
        double p = period > 0 ? period : 0.3;
        double a = amplitude;
        // s is the phase shift. With a=1 the else branch gives p/(2π)·asin(1)=p/4, the same as the
        // a<1 branch, so the two branches agree at the boundary.
        double s;
        if (a < 1) {
            a = 1;
            s = p / 4;
        } else {
            s = p / TWO_PI * Math.asin(1 / a);
        }
        switch (type) {
            case IN:
                return (float) in(t, a, p, s);
            case OUT:
                return (float) out(t, a, p, s);
            // The default case serves INOUT.
            default:
                return (float) inOut(t, a, p, s);
        }
    }

    private static double in(double t, double a, double p, double s) {
        t -= 1;
        return -(a * Math.pow(2, 10 * t) * Math.sin((t - s) * TWO_PI / p));
    }

    private static double out(double t, double a, double p, double s) {
        return a * Math.pow(2, -10 * t) * Math.sin((t - s) * TWO_PI / p) + 1;
    }

    /**
     * At t=0.5 the shifted t is 0, and both halves give 0.5 for any a, since sin(−asin(1/a))=−1/a,
     * so the curve has no jump at the middle.
     */
    private static double inOut(double t, double a, double p, double s) {
        t = t * 2 - 1;
        if (t < 0) {
            return -0.5 * (a * Math.pow(2, 10 * t) * Math.sin((t - s) * TWO_PI / p));
        }
        return a * Math.pow(2, -10 * t) * Math.sin((t - s) * TWO_PI / p) * 0.5 + 1;
    }
}
