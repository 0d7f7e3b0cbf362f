/*
 * Checks which block states get the swinging lantern block entity, and the chain rules that rest
 * on the same lantern check. The game starts with overrides that force on every block in the
 * testmod namespace and force off the soul lantern, so one test registers a testmod block to show
 * the namespace rule reaching it. Hanging lanterns get the block entity and an invisible render
 * shape, while standing ones keep their model. Chain counting and chain linking use the same
 * check, so an overridden lantern also decides whether it ends a chain.
 */
package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;
import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;
import dev.ixdevan.swinginglanterns.util.LanternChainHelper;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2 and J3: which blocks carry the lantern block entity, and the chain rules. */
class LanternTest {
    @BeforeAll
    static void start() throws Exception {
        // The override file is written before start so that the first load reads it.
        TestGame.start("swinginglanterns/lantern_overrides.json",
            "{\"forceEnable\": [\"testmod\"], \"forceDisable\": [\"minecraft:soul_lantern\"]}");
    }

    @Test
    void hangingLanternsCarryTheBlockEntityAndDrawNoBlockModel() {
        ClientLevel level = TestGame.clientLevel();
        BlockPos hanging = new BlockPos(2, 70, 2);
        BlockPos standing = new BlockPos(4, 70, 2);
        level.setBlockAndUpdate(hanging, TestGame.hanging());
        level.setBlockAndUpdate(standing, Blocks.LANTERN.defaultBlockState());
        // Only the hanging form counts: the standing lantern gets no block entity and keeps its
        // normal model.
        assertInstanceOf(SwingingLanternBlockEntity.class, level.getBlockEntity(hanging));
        assertNull(level.getBlockEntity(standing));
        // INVISIBLE keeps the hanging lantern out of the block mesh.
        assertEquals(RenderShape.INVISIBLE, level.getBlockState(hanging).getRenderShape());
        assertEquals(RenderShape.MODEL, level.getBlockState(standing).getRenderShape());

        BlockPos loaded = new BlockPos(20, 70, 2);
        // A chunk loaded with a lantern already in it must get the block entity from the
        // refresher, not only from placement.
        LevelChunk chunk = TestGame.loadLantern(level, loaded);
        assertInstanceOf(SwingingLanternBlockEntity.class, chunk.getBlockEntities().get(loaded));
    }

    @Test
    void clientLookupCreatesTheBlockEntityWhateverTheCreationType() {
        LevelChunk chunk = new LevelChunk(TestGame.clientLevel(), new ChunkPos(0, 0));
        BlockPos lantern = new BlockPos(5, 70, 5);
        chunk.setBlockState(lantern, TestGame.hanging());
        // Even with CHECK rather than IMMEDIATE, the lookup on a client chunk must return the
        // block entity and store it in the chunk's map.
        assertInstanceOf(SwingingLanternBlockEntity.class, chunk.getBlockEntity(lantern, LevelChunk.EntityCreationType.CHECK));
        assertTrue(chunk.getBlockEntities().containsKey(lantern));
    }

    @Test
    void overridesDecideWhichBlocksAreLanterns() {
        // The hanging soul lantern is forced off by the start overrides, so both the type check
        // and the lantern check reject it, and placing it gives no block entity.
        BlockState soul = Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        assertFalse(SwingingLanternBlockEntityTypes.LANTERN.isValid(soul));
        assertFalse(LanternChainHelper.isSupportedHangingLantern(soul));
        ClientLevel level = TestGame.clientLevel();
        level.setBlockAndUpdate(new BlockPos(1, 70, 1), soul);
        assertNull(level.getBlockEntity(new BlockPos(1, 70, 1)));
        assertTrue(LanternChainHelper.isSupportedHangingLantern(TestGame.hanging()));

        // This block is in the testmod namespace and has a hanging property, so the namespace
        // override turns it on, while its non-hanging state is still rejected.
        Block hook = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("testmod", "hook"),
            new Block(new BlockBehaviour.Properties(VoxelShape.box(4, 0, 4, 12, 8, 12))) {
                {
                    registerDefaultState(BlockStateProperties.HANGING, true);
                }
            });
        assertTrue(LanternChainHelper.isSupportedHangingLantern(hook.defaultBlockState()));
        assertTrue(SwingingLanternBlockEntityTypes.LANTERN.isValid(hook.defaultBlockState()));
        assertFalse(SwingingLanternBlockEntityTypes.LANTERN.isValid(hook.defaultBlockState().setValue(BlockStateProperties.HANGING, false)));
    }

    @Test
    void chainsCountUpToTheFirstGapAndTheSegmentLimit() {
        ClientLevel level = TestGame.clientLevel();
        BlockPos lantern = new BlockPos(6, 0, 6);
        // A lantern at y 0 hung under three chains counts 3.
        TestGame.hang(level, lantern, 3);
        assertEquals(3, LanternChainHelper.countChainAbove(level, lantern));

        BlockPos tall = new BlockPos(9, 0, 9);
        // With two more chains than the limit, counting stops at MAX_CHAIN_SEGMENTS.
        TestGame.hang(level, tall, LanternChainHelper.MAX_CHAIN_SEGMENTS + 2);
        assertEquals(LanternChainHelper.MAX_CHAIN_SEGMENTS, LanternChainHelper.countChainAbove(level, tall));
    }

    @Test
    void aChainIsConnectedOnlyWhenASupportedLanternEndsIt() {
        ClientLevel level = TestGame.clientLevel();
        BlockPos lantern = new BlockPos(6, 70, 6);
        TestGame.hang(level, lantern, 2);
        assertTrue(LanternChainHelper.isChainConnectedToLantern(level, lantern.above(2)));
        // Swapping in a soul lantern that is forced off, or stone, breaks the link, since only a
        // supported lantern ends a chain.
        level.setBlockAndUpdate(lantern, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        assertFalse(LanternChainHelper.isChainConnectedToLantern(level, lantern.above(2)));
        level.setBlockAndUpdate(lantern, Blocks.STONE.defaultBlockState());
        assertFalse(LanternChainHelper.isChainConnectedToLantern(level, lantern.above(2)));
    }
}
