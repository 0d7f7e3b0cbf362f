package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's block shape: one box inside the block (0..1 on each axis), or none. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(new double[3], new double[3]);

    private final double[] min;
    private final double[] max;

    private VoxelShape(double[] min, double[] max) {
        this.min = min;
        this.max = max;
    }

    /** A box given in sixteenths of a block, as block models are. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(new double[] {x0 / 16, y0 / 16, z0 / 16}, new double[] {x1 / 16, y1 / 16, z1 / 16});
    }

    public boolean isEmpty() {
        return max[0] <= min[0] || max[1] <= min[1] || max[2] <= min[2];
    }

    public double min(Direction.Axis axis) {
        return min[axis.ordinal()];
    }

    public double max(Direction.Axis axis) {
        return max[axis.ordinal()];
    }

    /** Where the segment from-to first enters this box placed at pos, or null (slab test). */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) {
            return null;
        }
        // Starting inside, Minecraft reports a point 0.001 of the way along and the face opposite
        // the travel direction; here it is from, with the face of the latest-entered axis.
        // Minecraft also gives null for near-zero segments.
        double[] origin = {from.x - pos.getX(), from.y - pos.getY(), from.z - pos.getZ()};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        int enterAxis = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-12) {
                if (origin[axis] < min[axis] || origin[axis] > max[axis]) {
                    return null;
                }
                continue;
            }
            double t1 = (min[axis] - origin[axis]) / delta[axis];
            double t2 = (max[axis] - origin[axis]) / delta[axis];
            if (Math.min(t1, t2) > enter) {
                enter = Math.min(t1, t2);
                enterAxis = axis;
            }
            exit = Math.min(exit, Math.max(t1, t2));
        }
        if (enter > exit || exit < 0.0 || enter > 1.0) {
            return null;
        }
        double t = Math.max(0.0, enter);
        Vec3 point = from.add(delta[0] * t, delta[1] * t, delta[2] * t);
        Direction face = Direction.fromAxis(Direction.Axis.values()[enterAxis], delta[enterAxis] < 0.0);
        return new BlockHitResult(point, face, pos, enter < 0.0);
    }
}
