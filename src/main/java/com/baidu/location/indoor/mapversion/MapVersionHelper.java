package com.baidu.location.indoor.mapversion;

/**
 * Smoothed device orientation for the indoor heading: orientation readings (azimuth, pitch, roll
 * in degrees) are low-pass filtered, the azimuth the short way round the circle. It is enabled as
 * soon as it has a reading; reset drops the state until the next one.
 */
public class MapVersionHelper {

    private static final float SMOOTHING = 0.25f;
    private static final Object LOCK = new Object();
    private static double[] sOrientation;

    public static boolean isEnabled() {
        synchronized (LOCK) {
            return sOrientation != null;
        }
    }

    /**
     * A copy of the smoothed azimuth, pitch and roll; NaN values while there is none.
     */
    public static double[] getOrientation() {
        synchronized (LOCK) {
            if (sOrientation == null) {
                return new double[]{Double.NaN, Double.NaN, Double.NaN};
            }
            return sOrientation.clone();
        }
    }

    public static void update(float[] values) {
        if (values == null || values.length < 3) {
            return;
        }
        synchronized (LOCK) {
            if (sOrientation == null) {
                sOrientation = new double[]{normalize(values[0]), values[1], values[2]};
                return;
            }
            double delta = values[0] - sOrientation[0];
            if (delta > 180) delta -= 360;
            else if (delta < -180) delta += 360;
            sOrientation[0] = normalize(sOrientation[0] + SMOOTHING * delta);
            sOrientation[1] += SMOOTHING * (values[1] - sOrientation[1]);
            sOrientation[2] += SMOOTHING * (values[2] - sOrientation[2]);
        }
    }

    public static void reset() {
        synchronized (LOCK) {
            sOrientation = null;
        }
    }

    private static double normalize(double degrees) {
        double d = degrees % 360;
        return d < 0 ? d + 360 : d;
    }
}
