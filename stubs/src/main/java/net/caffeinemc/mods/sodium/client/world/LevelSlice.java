package net.caffeinemc.mods.sodium.client.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Sodium's LevelSlice: the view of a level that its chunk meshing reads blocks through. */
public class LevelSlice implements BlockGetter {
    private final Level level;

    public LevelSlice(Level level) {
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
