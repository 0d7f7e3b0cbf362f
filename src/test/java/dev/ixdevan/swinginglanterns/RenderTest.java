package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixdevan.swinginglanterns.client.debug.LanternDebugTracker;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J5 and J6: how a lantern is drawn swinging, and the wind rules it rests on. */
class RenderTest {
    private ClientLevel level;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    @BeforeEach
    void outdoorsByRays() {
        SwingingLanterns.CONFIG.resetToDefaults();
        // The stand-in's sky light only looks straight up: with the check off the rays decide.
        SwingingLanterns.CONFIG.windSkylightCheck = false;
        SwingingLanterns.CONFIG.windMoveIndoors = false;
        level = TestGame.clientLevel();
    }

    private static Vector3f topCentre(List<Vector3f> box) {
        return new Vector3f(box.get(2)).add(box.get(3)).add(box.get(6)).add(box.get(7)).div(4.0F);
    }

    private double lanternTiltAfter(int ticks) {
        TestGame.frameAfter(ticks);
        return TestGame.tilt(TestGame.lanternBoxes().get(0));
    }

    @Test
    void lanternSwingsFromTheTopOfItsChainWhoseLinksBend() {
        BlockPos lantern = new BlockPos(8, 70, 8);
        TestGame.hang(level, lantern, 2);
        TestGame.frameAfter(5);
        Vector3f first = TestGame.lanternBoxes().get(0).get(0);
        TestGame.frameAfter(5);
        List<List<Vector3f>> links = TestGame.boxes(3.0F / 16.0F);
        List<Vector3f> box = TestGame.lanternBoxes().get(0);

        assertTrue(topCentre(links.get(0)).distance(8.5F, 73.0F, 8.5F) < 1.0E-4F);
        assertTrue(TestGame.tilt(links.get(0)) < TestGame.tilt(links.get(1)));
        assertEquals(TestGame.tilt(links.get(1)), TestGame.tilt(box), 1.0E-3);
        assertTrue(TestGame.tilt(box) > 0.1);
        assertNotEquals(first, box.get(0));
    }

    @Test
    void aLanternWithoutChainsTiltsAboutTheTopOfItsBlock() {
        BlockPos lantern = new BlockPos(20, 70, 8);
        TestGame.hang(level, lantern, 0);
        double tilt = lanternTiltAfter(5);
        Vector3f top = topCentre(TestGame.lanternBoxes().get(0));
        assertTrue(tilt > 0.1);
        assertEquals(13.0F / 32.0F, top.distance(20.5F, 71.0F, 8.5F), 1.0E-4F);
        assertTrue(Math.hypot(top.x - 20.5F, top.z - 8.5F) > 1.0E-4);
    }

    @Test
    void aLanternWithoutSkyLightComesToRest() {
        SwingingLanterns.CONFIG.windSkylightCheck = true;
        TestGame.hang(level, new BlockPos(32, 70, 8), 0);
        assertEquals(0.0, lanternTiltAfter(5), 1.0E-4);
    }

    private void wallIn(BlockPos lantern, Block wall) {
        for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            level.setBlockAndUpdate(lantern.relative(side), wall.defaultBlockState());
        }
    }

    @Test
    void floorRaysLetAWalledLanternAboveOpenGroundSwing() {
        BlockPos lantern = new BlockPos(44, 70, 8);
        TestGame.hang(level, lantern, 0);
        wallIn(lantern, Blocks.STONE);
        level.setBlockAndUpdate(lantern.above(-4), Blocks.STONE.defaultBlockState());
        assertTrue(lanternTiltAfter(5) > 0.1);
    }

    @Test
    void windRaysPassThroughIgnoredBlocks() {
        BlockPos lantern = new BlockPos(56, 70, 8);
        TestGame.hang(level, lantern, 0);
        wallIn(lantern, Blocks.OAK_LEAVES);
        assertTrue(lanternTiltAfter(5) > 0.1);
    }

    private String weatherBoost(ClientLevel weather, BlockPos lantern, float rain, float thunder) {
        weather.setRainLevel(rain);
        weather.setThunderLevel(thunder);
        TestGame.hang(weather, lantern, 0);
        TestGame.lookAt(lantern);
        TestGame.frameAfter(1);
        return TestGame.hud(TestGame.frameAfter(5), "Weather boost multiplier: ");
    }

    @Test
    void rainThunderAndSnowBoostTheWindDifferently() {
        SwingingLanterns.CONFIG.windSmoothing = 0.0F;
        if (!LanternDebugTracker.isOverlayEnabled()) {
            LanternDebugTracker.toggle();
        }
        assertEquals("1.60", weatherBoost(level, new BlockPos(8, 70, 20), 1.0F, 0.0F));
        assertEquals("2.20", weatherBoost(TestGame.clientLevel(), new BlockPos(20, 70, 20), 1.0F, 1.0F));
        ClientLevel snowy = TestGame.clientLevel(Level.OVERWORLD, Biome.Precipitation.SNOW);
        assertEquals("1.10", weatherBoost(snowy, new BlockPos(32, 70, 20), 1.0F, 1.0F));
    }

    @Test
    void moreChainsSwingLess() {
        TestGame.hang(level, new BlockPos(8, 70, 32), 1);
        TestGame.hang(level, new BlockPos(20, 70, 32), 4);
        double[] maxTilt = new double[2];
        for (int tick = 0; tick < 100; tick++) {
            TestGame.frameAfter(1);
            for (List<Vector3f> box : TestGame.lanternBoxes()) {
                int lantern = box.get(0).x < 14.0F ? 0 : 1;
                maxTilt[lantern] = Math.max(maxTilt[lantern], TestGame.tilt(box));
            }
        }
        assertTrue(maxTilt[1] < maxTilt[0] * 0.9, maxTilt[0] + " vs " + maxTilt[1]);
    }

    @Test
    void crumblingOverlayAndCrackParticlesFollowTheBreaking() {
        BlockPos lantern = new BlockPos(8, 70, 44);
        TestGame.hang(level, lantern, 0);
        List<BlockPos> cracks = TestGame.client.particleEngine.getCracks();
        TestGame.client.levelRenderer.destroyBlockProgress(1, lantern, 5);
        TestGame.frameAfter(1);
        assertEquals(8, TestGame.drawn(ModelBakery.DESTROY_TYPES.get(5)).size());
        assertEquals(1, cracks.size());
        TestGame.frameAfter(0);
        assertEquals(1, cracks.size());
        TestGame.frameAfter(4);
        assertEquals(2, cracks.size());
        TestGame.client.levelRenderer.destroyBlockProgress(1, lantern, 6);
        TestGame.frameAfter(0);
        assertEquals(3, cracks.size());
        assertEquals(8, TestGame.drawn(ModelBakery.DESTROY_TYPES.get(6)).size());
        TestGame.client.levelRenderer.destroyBlockProgress(1, lantern, -1);
        TestGame.frameAfter(1);
        assertTrue(TestGame.drawn(ModelBakery.DESTROY_TYPES.get(6)).isEmpty());
    }
}
