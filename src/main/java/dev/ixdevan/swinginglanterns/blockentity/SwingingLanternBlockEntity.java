/*
 * Block entity for lanterns that fixes a swing phase offset from its position when it is
 * constructed and reports whether its block state is hanging.
 */
package dev.ixdevan.swinginglanterns.blockentity;

import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SwingingLanternBlockEntity extends BlockEntity {
    private final float phaseOffset;

    public SwingingLanternBlockEntity(BlockPos pos, BlockState state) {
        super(SwingingLanternBlockEntityTypes.LANTERN, pos, state);
        this.phaseOffset = computePhaseOffset(pos);
    }

    public boolean isHanging() {
        BlockState state = getBlockState();
        // Blocks whose state lacks the HANGING property are reported as not hanging rather than
        // failing.
        return state.getOptionalValue(LanternBlock.HANGING).orElse(false);
    }

    public float getPhaseOffset() {
        return phaseOffset;
    }

    // Hashes the position into a stable angle in [0, 2π] so neighbouring lanterns swing out of sync.
    private static float computePhaseOffset(BlockPos pos) {
        long seed = Mth.getSeed(pos.getX(), pos.getY(), pos.getZ());
        // Folding the upper bits into the lower ones lets them affect the 10 bits kept on the next
        // line.
        seed ^= (seed >> 16);
        // Masking keeps 0..1023, and dividing scales that to 0..1; for example 511 gives about
        // 0.4995, which becomes roughly 3.14 radians.
        float value = (seed & 1023L) / 1023.0F;
        return value * (float) (Math.PI * 2.0);
    }
}
