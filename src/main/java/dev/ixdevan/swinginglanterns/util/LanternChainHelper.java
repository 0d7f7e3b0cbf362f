/*
 * Classifies block states as vertical chains or hanging lanterns, and walks straight up or down a
 * column of chain blocks to measure a lantern's chain or to find whether a chain ends in a
 * supported lantern. Both walks stop at a segment cap. The support check asks the override config
 * first, then falls back to the lantern block type and the block entity type's validity.
 */
package dev.ixdevan.swinginglanterns.util;

import dev.ixdevan.swinginglanterns.SwingingLanterns;
import dev.ixdevan.swinginglanterns.config.LanternConfig;
import dev.ixdevan.swinginglanterns.config.LanternOverrideConfig;
import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class LanternChainHelper {
    /**
     * Default cap for both walks, so a column of more than 32 chains counts as 32 and reads as not
     * connected.
     */
    public static final int MAX_CHAIN_SEGMENTS = 32;

    private LanternChainHelper() {
    }

    public static boolean isVerticalChain(BlockState state) {
        return state.getBlock() instanceof ChainBlock && state.getValue(ChainBlock.AXIS) == Direction.Axis.Y;
    }

    public static boolean isHangingLantern(BlockState state) {
        return state.getBlock() instanceof LanternBlock && state.getValue(LanternBlock.HANGING);
    }

    /**
     * A FORCE_ENABLE decision accepts any block whose HANGING property is true, even if it is not
     * a LanternBlock. FORCE_DISABLE rejects, and any other decision or a null override config
     * falls through to the usual checks.
     */
    public static boolean isSupportedHangingLantern(BlockState state) {
        if (state == null) {
            return false;
        }

        LanternOverrideConfig overrides = SwingingLanterns.LANTERN_OVERRIDE_CONFIG;
        if (overrides != null) {
            LanternOverrideConfig.Decision decision = overrides.getDecision(state);
            if (decision == LanternOverrideConfig.Decision.FORCE_DISABLE) {
                return false;
            }
            if (decision == LanternOverrideConfig.Decision.FORCE_ENABLE) {
                return state.hasProperty(BlockStateProperties.HANGING) && state.getValue(BlockStateProperties.HANGING);
            }
        }

        if (!isHangingLantern(state)) {
            return false;
        }

        return SwingingLanternBlockEntityTypes.LANTERN.isValid(state);
    }

    public static int countChainAbove(BlockGetter world, BlockPos lanternPos) {
        return countChainAbove(world, lanternPos, MAX_CHAIN_SEGMENTS);
    }

    /**
     * Counts only an unbroken run of Y-axis chains directly above, so chain, chain, air gives 2. A
     * null world or a non-positive cap gives 0.
     */
    public static int countChainAbove(BlockGetter world, BlockPos lanternPos, int maxSegments) {
        if (world == null || maxSegments <= 0) {
            return 0;
        }

        // The mutable cursor is moved in place rather than allocating a new position for each
        // step.
        BlockPos.MutableBlockPos cursor = lanternPos.mutable();
        int count = 0;
        for (int i = 0; i < maxSegments; i++) {
            cursor.move(Direction.UP);
            BlockState state = world.getBlockState(cursor);
            if (!isVerticalChain(state)) {
                break;
            }
            ++count;
        }
        return count;
    }

    public static boolean isChainConnectedToLantern(BlockGetter world, BlockPos chainPos) {
        return isChainConnectedToLantern(world, chainPos, MAX_CHAIN_SEGMENTS);
    }

    public static boolean isChainConnectedToLantern(BlockGetter world, BlockPos chainPos, int maxSegments) {
        if (world == null || maxSegments <= 0) {
            return false;
        }

        // The start block must itself be a vertical chain, or there is nothing to trace.
        if (!isVerticalChain(world.getBlockState(chainPos))) {
            return false;
        }

        BlockPos.MutableBlockPos cursor = chainPos.mutable();
        for (int i = 0; i < maxSegments; i++) {
            cursor.move(Direction.DOWN);
            BlockState state = world.getBlockState(cursor);
            // The first non-chain block below decides the result. If every block within the cap is
            // a chain, the loop ends and the method returns false.
            if (!isVerticalChain(state)) {
                return isSupportedHangingLantern(state);
            }
        }
        return false;
    }

    public static boolean isChainSwingEnabled() {
        LanternConfig cfg = SwingingLanterns.CONFIG;
        // A null config leaves chain swinging enabled.
        return cfg == null || cfg.windSwingChains;
    }
}
