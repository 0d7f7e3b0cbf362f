/*
 * Decides whether a vertical chain block should be left out of rendering while chain-swing mode is
 * on. It first asks ClientLanternChainCache. On a miss, it falls back to a direct connectivity
 * check through LanternChainHelper, unwrapping a RenderChunkRegion to the level it holds through a
 * mixin accessor. A per-thread flag keeps that fallback from re-entering itself on the same
 * thread. shouldHideChainCached answers from the cache alone.
 */
package dev.ixdevan.swinginglanterns.client.util;

import dev.ixdevan.swinginglanterns.mixin.client.ChunkRendererRegionAccessor;
import dev.ixdevan.swinginglanterns.util.LanternChainHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Helper methods for rendering logic.
 * Uses {@link ClientLanternChainCache} to quickly hide chains connected to a lantern in client worlds.
 */
@Environment(EnvType.CLIENT)
public final class ClientLanternChainHelper {

    /**
     * Per-thread flag, so a lookup running on one thread does not block lookups on other threads.
     */
    private static final ThreadLocal<Boolean> CHAIN_LOOKUP_ACTIVE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private ClientLanternChainHelper() {
    }

    public static boolean shouldHideChain(BlockGetter view, BlockPos pos, BlockState state) {
        // Uses the same getter both for the null check and for the connectivity lookup.
        return shouldHideChain(view, pos, state, view);
    }

    public static boolean shouldHideChain(BlockGetter view, BlockPos pos, BlockState state, BlockGetter lookupView) {
        if (!LanternChainHelper.isChainSwingEnabled()) return false;
        if (!LanternChainHelper.isVerticalChain(state)) return false;
        if (pos == null) return false;

        // A cache hit answers without walking any blocks.
        if (ClientLanternChainCache.shouldHide(pos)) {
            return true;
        }

        // Fallback: direct lookup if cache missed.
        if (view == null || lookupView == null) return false;
        BlockGetter resolvedLookup = lookupView;
        // Inside a chunk-build region the walk reads from the level the region holds, taken
        // through the accessor, rather than from the region itself.
        if (lookupView instanceof RenderChunkRegion region) {
            resolvedLookup = ((ChunkRendererRegionAccessor) region).swinginglanterns$getWorld();
        }

        return isChainConnectedToLanternSafe(resolvedLookup, pos);
    }

    /**
     * Never falls back to a block walk, so it returns false for chains the cache has not yet
     * collected.
     */
    public static boolean shouldHideChainCached(BlockPos pos, BlockState state) {
        if (!LanternChainHelper.isChainSwingEnabled()) return false;
        if (!LanternChainHelper.isVerticalChain(state)) return false;
        if (pos == null) return false;
        return ClientLanternChainCache.shouldHide(pos);
    }

    private static boolean isChainConnectedToLanternSafe(BlockGetter view, BlockPos pos) {
        // A nested call on the same thread returns false instead of starting another walk.
        if (Boolean.TRUE.equals(CHAIN_LOOKUP_ACTIVE.get())) return false;
        CHAIN_LOOKUP_ACTIVE.set(Boolean.TRUE);
        try {
            return LanternChainHelper.isChainConnectedToLantern(view, pos);
        } finally {
            // Runs even if the lookup throws, so the flag cannot stay set and turn off later
            // lookups on this thread.
            CHAIN_LOOKUP_ACTIVE.set(Boolean.FALSE);
        }
    }
}
