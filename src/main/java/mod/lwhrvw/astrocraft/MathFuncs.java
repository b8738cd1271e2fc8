/*
 * Wraps java.lang.Math so callers work in degrees throughout: the forward trigonometric functions
 * convert their input from degrees, the inverse ones convert their result back, and the remaining
 * helpers pass straight through.
 */
package mod.lwhrvw.astrocraft;

/**
 * Math helpers shared by Planet and Star. Angles are in degrees: sin, cos and tan take them and the
 * inverse functions return them.
 */
public class MathFuncs {

    public static double sin(double angle) {
        return Math.sin(Math.toRadians(angle));
    }

    public static double cos(double angle) {
        return Math.cos(Math.toRadians(angle));
    }

    public static double tan(double angle) {
        return Math.tan(Math.toRadians(angle));
    }

    public static double asin(double value) {
        // Gives NaN for values outside [-1, 1]; the result lies in [-90, 90].
        return Math.toDegrees(Math.asin(value));
    }

    public static double acos(double value) {
        // Gives NaN for values outside [-1, 1]; the result lies in [0, 180].
        return Math.toDegrees(Math.acos(value));
    }

    public static double atan(double value) {
        return Math.toDegrees(Math.atan(value));
    }

    /**
     * Takes y before x, as Math.atan2 does; the result lies in (-180, 180], e.g. atan2(1, -1)
     * gives 135.
     */
    public static double atan2(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * With a negative b the result lies in (b, 0] instead, and b of 0 gives NaN.
     */
    public static double mod(double a, double b) {
        // Never negative, e.g. mod(-90, 360) gives 270
        return ((a % b) + b) % b;
    }

    public static double clamp(double value, double min, double max) {
        // If min exceeds max, min is returned, because Math.max is applied last.
        return Math.max(min, Math.min(max, value));
    }

    public static double abs(double value) {
        return Math.abs(value);
    }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static double sqrt(double value) {
        return Math.sqrt(value);
    }

    public static double log10(double value) {
        return Math.log10(value);
    }
}
