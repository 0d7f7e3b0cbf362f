package net.minecraft.util;

/** Stand-in for Minecraft's math helpers, computed with java.lang.Math. */
public final class Mth {
    private Mth() {
    }

    /**
     * Exact, unlike Minecraft's table lookup; cos likewise.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** A stable hash of a block position. */
    public static long getSeed(int x, int y, int z) {
        // Not Minecraft's getSeed formula, so the seeds differ from the game's.
        long hash = x * 0x9E3779B97F4A7C15L + y * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L;
        return hash ^ (hash >>> 29);
    }
}
