// Stand-in for Minecraft's Mth (net.minecraft.util): plain math helpers computed with java.lang.Math.
package net.minecraft.util;

import java.util.UUID;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float EPSILON = 1.0E-5F;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    private Mth() {
    }

    /**
     * These sin and cos overloads call Math directly. Minecraft's Mth reads both from a
     * precomputed table of 65536 samples per turn, so its values are coarser and can differ
     * slightly from these.
     */
    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
    public static float sin(double value) { return (float) Math.sin(value); }
    public static float cos(double value) { return (float) Math.cos(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(float value) { return (int) Math.floor(value); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static long lfloor(double value) { return (long) Math.floor(value); }
    public static int ceil(float value) { return (int) Math.ceil(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static long lceil(double value) { return (long) Math.ceil(value); }
    public static float abs(float value) { return Math.abs(value); }
    public static int abs(int value) { return Math.abs(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static double clampedLerp(double start, double end, double delta) {
        if (delta < 0.0) return start;
        return delta > 1.0 ? end : lerp(delta, start, end);
    }

    public static float clampedLerp(float start, float end, float delta) {
        if (delta < 0.0F) return start;
        return delta > 1.0F ? end : lerp(delta, start, end);
    }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static int lerpInt(float delta, int start, int end) { return start + floor(delta * (end - start)); }

    public static double lerp2(double dx, double dy, double x0y0, double x1y0, double x0y1, double x1y1) {
        return lerp(dy, lerp(dx, x0y0, x1y0), lerp(dx, x0y1, x1y1));
    }

    public static double inverseLerp(double value, double start, double end) { return (value - start) / (end - start); }
    public static float inverseLerp(float value, float start, float end) { return (value - start) / (end - start); }

    public static double map(double value, double fromStart, double fromEnd, double toStart, double toEnd) {
        return lerp(inverseLerp(value, fromStart, fromEnd), toStart, toEnd);
    }

    public static float map(float value, float fromStart, float fromEnd, float toStart, float toEnd) {
        return lerp(inverseLerp(value, fromStart, fromEnd), toStart, toEnd);
    }

    public static double clampedMap(double value, double fromStart, double fromEnd, double toStart, double toEnd) {
        return clampedLerp(toStart, toEnd, inverseLerp(value, fromStart, fromEnd));
    }

    public static float clampedMap(float value, float fromStart, float fromEnd, float toStart, float toEnd) {
        return clampedLerp(toStart, toEnd, inverseLerp(value, fromStart, fromEnd));
    }

    /** Cubic ease 3t^2 - 2t^3 for t in [0, 1]. */
    public static double smoothstep(double t) {
        // Minecraft's Mth.smoothstep is the quintic 6t^5 - 15t^4 + 10t^3 rather than this cubic.
        // The two agree at 0, 0.5 and 1 but differ in between: at t = 0.25 this gives 0.15625,
        // while the quintic gives about 0.1035.
        return t * t * (3.0 - 2.0 * t);
    }

    public static float wrapDegrees(float degrees) {
        float result = degrees % 360.0F;
        if (result >= 180.0F) result -= 360.0F;
        if (result < -180.0F) result += 360.0F;
        return result;
    }

    public static double wrapDegrees(double degrees) {
        double result = degrees % 360.0;
        if (result >= 180.0) result -= 360.0;
        if (result < -180.0) result += 360.0;
        return result;
    }

    public static int wrapDegrees(int degrees) {
        int result = degrees % 360;
        if (result >= 180) result -= 360;
        if (result < -180) result += 360;
        return result;
    }

    public static float degreesDifference(float from, float to) { return wrapDegrees(to - from); }
    public static float degreesDifferenceAbs(float from, float to) { return Math.abs(degreesDifference(from, to)); }

    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static float approach(float value, float target, float maxDelta) {
        maxDelta = Math.abs(maxDelta);
        return value < target ? clamp(value + maxDelta, value, target) : clamp(value - maxDelta, target, value);
    }

    public static float approachDegrees(float current, float target, float maxDelta) {
        float difference = degreesDifference(current, target);
        return approach(current, current + difference, maxDelta);
    }

    public static float rotateIfNecessary(float value, float target, float max) {
        float difference = degreesDifference(value, target);
        float clamped = clamp(difference, -max, max);
        return target - clamped;
    }

    public static boolean equal(float a, float b) { return Math.abs(b - a) < EPSILON; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < EPSILON; }

    public static int positiveModulo(int value, int mod) { return Math.floorMod(value, mod); }
    public static float positiveModulo(float value, float mod) { return (value % mod + mod) % mod; }
    public static double positiveModulo(double value, double mod) { return (value % mod + mod) % mod; }

    public static float frac(float value) { return value - floor(value); }
    public static double frac(double value) { return value - lfloor(value); }
    public static int sign(double value) { return value == 0.0 ? 0 : value > 0.0 ? 1 : -1; }
    public static double square(double value) { return value * value; }
    public static float square(float value) { return value * value; }
    public static int square(int value) { return value * value; }
    public static long square(long value) { return value * value; }

    public static double length(double x, double y) { return Math.sqrt(x * x + y * y); }
    public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }
    public static double lengthSquared(double x, double y) { return x * x + y * y; }
    public static double lengthSquared(double x, double y, double z) { return x * x + y * y + z * z; }

    public static double absMax(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }

    public static int smallestEncompassingPowerOfTwo(int value) {
        int result = value - 1;
        result |= result >> 1;
        result |= result >> 2;
        result |= result >> 4;
        result |= result >> 8;
        result |= result >> 16;
        return result + 1;
    }

    public static boolean isPowerOfTwo(int value) { return value != 0 && (value & value - 1) == 0; }
    public static int log2(int value) { return 31 - Integer.numberOfLeadingZeros(value); }

    public static float invSqrt(float value) { return 1.0F / (float) Math.sqrt(value); }
    public static double invSqrt(double value) { return 1.0 / Math.sqrt(value); }
    /**
     * Math.cbrt gives the exact reciprocal cube root here. Minecraft approximates it from a
     * bit-level first guess refined by Newton steps, so its results carry a small error.
     */
    public static float fastInvCubeRoot(float value) { return 1.0F / (float) Math.cbrt(value); }

    public static int roundToward(int value, int factor) { return positiveCeilDiv(value, factor) * factor; }
    public static int positiveCeilDiv(int value, int divisor) { return -Math.floorDiv(-value, divisor); }

    public static int randomBetweenInclusive(RandomSource random, int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    public static int nextInt(RandomSource random, int min, int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

    public static float nextFloat(RandomSource random, float min, float max) {
        return min >= max ? min : random.nextFloat() * (max - min) + min;
    }

    public static double nextDouble(RandomSource random, double min, double max) {
        return min >= max ? min : random.nextDouble() * (max - min) + min;
    }

    public static float randomBetween(RandomSource random, float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    public static UUID createInsecureUUID(RandomSource random) {
        long most = random.nextLong() & -61441L | 16384L;
        long least = random.nextLong() & 4611686018427387903L | Long.MIN_VALUE;
        return new UUID(most, least);
    }

    public static long getSeed(int x, int y, int z) {
        long seed = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        seed = seed * seed * 42317861L + seed * 11L;
        return seed >> 16;
    }

    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        switch (Math.floorMod(sector, 6)) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            // The default arm covers sector 5 and, through floorMod, also hues at or below -1/6.
            // Minecraft's hsvToRgb throws a RuntimeException when the sector falls outside 0 to 5,
            // which such negative hues cause.
            default -> { r = value; g = p; b = q; }
        }
        return color(r, g, b);
    }

    public static int color(float r, float g, float b) {
        return (Math.round(r * 255.0F) & 0xFF) << 16 | (Math.round(g * 255.0F) & 0xFF) << 8 | Math.round(b * 255.0F) & 0xFF;
    }
}
