package net.minecraft.core;

import java.util.Random;

/** Stand-in for Minecraft's six directions and three axes. */
public enum Direction {
    DOWN(Axis.Y, -1),
    UP(Axis.Y, 1),
    NORTH(Axis.Z, -1),
    SOUTH(Axis.Z, 1),
    WEST(Axis.X, -1),
    EAST(Axis.X, 1);

    private final Axis axis;
    private final int step;

    Direction(Axis axis, int step) {
        this.axis = axis;
        this.step = step;
    }

    /**
     * Draws from java.util.Random, where Minecraft's version takes its own RandomSource.
     */
    public static Direction getRandom(Random random) {
        return values()[random.nextInt(values().length)];
    }

    /** The direction along the axis whose sign matches positive. */
    public static Direction fromAxis(Axis axis, boolean positive) {
        for (Direction direction : values()) {
            if (direction.axis == axis && (direction.step > 0) == positive) {
                return direction;
            }
        }
        throw new IllegalArgumentException(axis.name());
    }

    public int getStepX() {
        return axis == Axis.X ? step : 0;
    }

    public int getStepY() {
        return axis == Axis.Y ? step : 0;
    }

    public int getStepZ() {
        return axis == Axis.Z ? step : 0;
    }

    public enum Axis {
        X,
        Y,
        Z
    }
}
