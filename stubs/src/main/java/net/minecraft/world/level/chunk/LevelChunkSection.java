package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's 16x16x16 chunk section; null entries are air. */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAirCount;

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states[index(x, y, z)];
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        int index = index(x, y, z);
        nonAirCount += (state.isAir() ? 0 : 1) - (states[index] == null ? 0 : 1);
        states[index] = state.isAir() ? null : state;
    }

    public boolean hasOnlyAir() {
        return nonAirCount == 0;
    }

    /**
     * Exact here, unlike Minecraft, whose palette check can report states no longer present.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState state : states) {
            if (state != null && predicate.test(state)) {
                return true;
            }
        }
        return false;
    }
}
