/*
 * Declares static native methods taking min and max bounds for int, long, float and double, plus a
 * no-argument boolean one; the float and double variants are private.
 */
package team.luxinfine.mcsplitter.api;

public class CompileRandom {

    public static native boolean randBool();

    public static native int randInt(int min, int max);

    public static native long randLong(long min, long max);

    private static native float randFloat(float min, float max);

    private static native double randDouble(double min, double max);

}
