/*
 * Checks that chain blocks above a hanging lantern are read as air by the vanilla chunk region and
 * by several Sodium slice classes, so they stay out of the static mesh, and that they come back
 * once chain swinging is off or the lantern is gone. Each test starts with chain swinging on and a
 * lantern hung under three chains, then draws client frames so the meshes rebuild. The client
 * hidden-chain cache is the state that the level, the meshers and these checks all share.
 */
package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixdevan.swinginglanterns.client.util.ClientLanternChainCache;
import dev.ixdevan.swinginglanterns.util.LanternChainHelper;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J7: chains above a swinging lantern leave the static chunk mesh, vanilla and Sodium. */
class ChainHidingTest {
    /**
     * The lantern at x 8, z 8 lies in chunk 0,0, and CHAIN is two blocks up, the middle of the
     * three hung chains.
     */
    private static final BlockPos LANTERN = new BlockPos(8, 70, 8);
    private static final BlockPos CHAIN = LANTERN.above(2);
    private ClientLevel level;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    /**
     * The config is a static shared with the other tests, so chain swinging is switched back on
     * before each test.
     */
    @BeforeEach
    void lanternUnderChains() {
        SwingingLanterns.CONFIG.windSwingChains = true;
        level = TestGame.clientLevel();
        TestGame.hang(level, LANTERN, 3);
    }

    private static Block meshed(BlockPos pos) {
        return TestGame.client.levelRenderer.getMeshedState(pos).getBlock();
    }

    @Test
    void chainsLeaveTheVanillaMeshUntilChainSwingingIsTurnedOff() {
        // One frame lets the hidden set fill and the section rebuild before the mesh is read.
        TestGame.frameAfter(1);
        assertEquals(Blocks.AIR, meshed(CHAIN));
        // The block four above the lantern is expected to be stone above the third chain, and it
        // must stay meshed because only chains are hidden.
        assertEquals(Blocks.STONE, meshed(LANTERN.above(4)));

        // Turning the option off must unhide the chains on the next frame, with no block change at
        // all.
        SwingingLanterns.CONFIG.windSwingChains = false;
        TestGame.frameAfter(1);
        assertEquals(Blocks.CHAIN, meshed(CHAIN));
    }

    @Test
    void sodiumSlicesReadHiddenChainsAsAirAndItsRenderersSkipThem() {
        TestGame.frameAfter(1);
        // Two Sodium package names and both lookup forms, by BlockPos and by coordinates, are each
        // checked, since a mesher may call either one.
        List<Function<BlockPos, Block>> slices = List.of(
            pos -> new net.caffeinemc.mods.sodium.client.world.LevelSlice(level).getBlockState(pos).getBlock(),
            pos -> new net.caffeinemc.mods.sodium.client.world.WorldSlice(level).getBlockState(pos.getX(), pos.getY(), pos.getZ()).getBlock(),
            pos -> new me.jellysquid.mods.sodium.client.world.WorldSlice(level).getBlockState(pos).getBlock(),
            pos -> new me.jellysquid.mods.sodium.client.world.WorldSlice(level).getBlockState(pos.getX(), pos.getY(), pos.getZ()).getBlock());
        slices.forEach(slice -> assertEquals(Blocks.AIR, slice.apply(CHAIN)));
        slices.forEach(slice -> assertEquals(Blocks.STONE, slice.apply(LANTERN.above(4))));
        var renderer = new net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer();
        var legacyRenderer = new me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer();
        // Rendering the chain state at a hidden position must emit nothing through either
        // renderer, even when it is called directly.
        renderer.renderModel(null, Blocks.CHAIN.defaultBlockState(), CHAIN, CHAIN);
        legacyRenderer.renderModel(null, Blocks.CHAIN.defaultBlockState(), CHAIN, CHAIN);
        assertTrue(renderer.getMeshed().isEmpty() && legacyRenderer.getMeshed().isEmpty());

        // Removing the lantern breaks the chain's link, so after a frame every slice reads the
        // chain again and the renderer meshes it.
        level.setBlockAndUpdate(LANTERN, Blocks.AIR.defaultBlockState());
        TestGame.frameAfter(1);
        slices.forEach(slice -> assertEquals(Blocks.CHAIN, slice.apply(CHAIN)));
        renderer.renderModel(null, Blocks.CHAIN.defaultBlockState(), CHAIN, CHAIN);
        assertEquals(List.of(CHAIN), renderer.getMeshed());
    }

    @Test
    void aChangedHiddenSetRebuildsSectionsFarFromTheChange() {
        // Chunk 1,0 covers x 16 to 31, so x 24 lies in it, and the loop fills every block from one
        // above low up to top, MAX_CHAIN_SEGMENTS chains in all.
        BlockPos low = new BlockPos(24, 64, 8);
        BlockPos top = low.above(LanternChainHelper.MAX_CHAIN_SEGMENTS);
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(1, 0));
        for (int y = low.getY() + 1; y <= top.getY(); y++) {
            chunk.setBlockState(new BlockPos(low.getX(), y, low.getZ()), Blocks.CHAIN.defaultBlockState());
        }
        level.loadChunk(chunk);
        TestGame.frameAfter(1);
        // Before any lantern hangs there, the top chain is ordinary and meshed.
        assertEquals(Blocks.CHAIN, meshed(top));

        // Placing a lantern at the bottom changes the hidden set for a chain many blocks up, so
        // the rebuild must reach past the section of the changed block.
        level.setBlockAndUpdate(low, TestGame.hanging());
        TestGame.frameAfter(1);
        assertTrue(ClientLanternChainCache.shouldHide(top));
        assertEquals(Blocks.AIR, meshed(top));
    }

    @Test
    void theHiddenSetEmptiesWithNoLevel() {
        TestGame.frameAfter(1);
        assertTrue(ClientLanternChainCache.shouldHide(CHAIN));
        // With no level, one client tick is expected to clear the hidden set, so a stale position
        // no longer hides anything.
        TestGame.client.level = null;
        TestGame.client.tick();
        assertFalse(ClientLanternChainCache.shouldHide(CHAIN));
    }
}
