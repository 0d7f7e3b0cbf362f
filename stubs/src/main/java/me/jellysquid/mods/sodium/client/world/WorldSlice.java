package me.jellysquid.mods.sodium.client.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for older Sodium's WorldSlice: the view of a level that its chunk meshing reads blocks through. */
public class WorldSlice implements BlockGetter {
    private final Level level;

    public WorldSlice(Level level) {
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }
}
