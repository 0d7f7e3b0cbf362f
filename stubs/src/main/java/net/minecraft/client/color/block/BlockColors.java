package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's block tints: no block here is tinted. */
public class BlockColors {
    public int getColor(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) {
        return 0xFFFFFF;
    }
}
