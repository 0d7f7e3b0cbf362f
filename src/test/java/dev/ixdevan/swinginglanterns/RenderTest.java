/*
 * Checks how hanging lanterns are drawn swinging, and the wind rules behind it. Each test builds a
 * small scene in the shared test client, runs some ticks and a frame, then reads back the drawn
 * boxes and the debug HUD lines. Boxes are told apart by their x edge (6/16 for the lantern, 3/16
 * for a chain link), and tilt is measured in degrees from world up.
 */
package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixdevan.swinginglanterns.client.debug.LanternDebugTracker;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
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
        // CONFIG is static and the tests change it, so this reset stops settings leaking from one
        // test into the next.
        SwingingLanterns.CONFIG.resetToDefaults();
        // Off, so an enclosed lantern comes to rest; the indoor test switches it back on.
        SwingingLanterns.CONFIG.windMoveIndoors = false;
        level = TestGame.clientLevel();
    }

    /**
     * Centre of the top face, taken as corners 2, 3, 6 and 7.
     */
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
        // Corner 0 after five ticks; five ticks later the same corner must sit elsewhere, so the
        // lantern keeps moving.
        Vector3f first = TestGame.lanternBoxes().get(0).get(0);
        TestGame.frameAfter(5);
        List<List<Vector3f>> links = TestGame.boxes(3.0F / 16.0F);
        List<Vector3f> box = TestGame.lanternBoxes().get(0);

        // The ceiling is at y 73 and the upper link at y 72, so the link's top centre is pinned at
        // (8.5, 73, 8.5).
        assertTrue(topCentre(links.get(0)).distance(8.5F, 73.0F, 8.5F) < 1.0E-4F);
        // The lower link leans further, so the chain bends, and the lantern keeps the lower link's
        // angle.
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
        // Rotation about the pivot keeps this distance fixed: the top centre stays 13/32 block
        // from (20.5, 71, 8.5) while moving sideways.
        assertEquals(13.0F / 32.0F, top.distance(20.5F, 71.0F, 8.5F), 1.0E-4F);
        assertTrue(Math.hypot(top.x - 20.5F, top.z - 8.5F) > 1.0E-4);
    }

    private void wallIn(BlockPos lantern, Block wall) {
        for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            level.setBlockAndUpdate(lantern.relative(side), wall.defaultBlockState());
        }
    }

    /**
     * Walls plus the block one below (above(-1)); with the ceiling that hang places, all six sides
     * are stone.
     */
    private void closeInStone(BlockPos lantern) {
        wallIn(lantern, Blocks.STONE);
        level.setBlockAndUpdate(lantern.above(-1), Blocks.STONE.defaultBlockState());
    }

    @Test
    void aLanternWithoutSkyLightComesToRest() {
        BlockPos lantern = new BlockPos(32, 70, 8);
        closeInStone(lantern);
        GuiGraphics hud = weatherFrame(level, lantern, 1.0F, 0.0F);
        assertEquals("true", TestGame.hud(hud, "Skylight blocked: "));
        // With windMoveIndoors off, a lantern with its skylight blocked is expected at rest,
        // within 1.0E-4 degree.
        assertEquals(0.0, TestGame.tilt(TestGame.lanternBoxes().get(0)), 1.0E-4);
    }

    @Test
    void floorRaysLetAWalledLanternAboveOpenGroundSwing() {
        BlockPos lantern = new BlockPos(44, 70, 8);
        TestGame.hang(level, lantern, 0);
        wallIn(lantern, Blocks.STONE);
        // The floor sits four blocks down, leaving three air blocks under the lantern; that open
        // space is expected to let it swing despite the walls.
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

    private static GuiGraphics weatherFrame(ClientLevel weather, BlockPos lantern, float rain, float thunder) {
        // The overlay is toggled only while it is off, so repeated calls keep the HUD lines drawn.
        SwingingLanterns.CONFIG.windSmoothing = 0.0F;
        if (!LanternDebugTracker.isOverlayEnabled()) {
            LanternDebugTracker.toggle();
        }
        weather.setRainLevel(rain);
        weather.setThunderLevel(thunder);
        TestGame.hang(weather, lantern, 0);
        TestGame.lookAt(lantern);
        TestGame.frameAfter(1);
        return TestGame.frameAfter(5);
    }

    private static String boost(GuiGraphics hud) {
        return TestGame.hud(hud, "Weather boost multiplier: ");
    }

    @Test
    void rainThunderSnowAndNightBoostTheWindDifferently() {
        // Rain gives 1.60, adding thunder gives 2.20, a snowy biome gives 1.10, and night boost
        // gives 1.76, which is 1.60 × 1.10.
        assertEquals("1.60", boost(weatherFrame(level, new BlockPos(8, 70, 20), 1.0F, 0.0F)));
        assertEquals("2.20", boost(weatherFrame(TestGame.clientLevel(), new BlockPos(20, 70, 20), 1.0F, 1.0F)));
        ClientLevel snowy = TestGame.clientLevel(Level.OVERWORLD, Biome.Precipitation.SNOW);
        assertEquals("1.10", boost(weatherFrame(snowy, new BlockPos(32, 70, 20), 1.0F, 1.0F)));
        SwingingLanterns.CONFIG.windNightBoost = true;
        ClientLevel night = TestGame.clientLevel();
        night.setDayTime(14000L);
        assertEquals("1.76", boost(weatherFrame(night, new BlockPos(44, 70, 20), 1.0F, 0.0F)));
    }

    @Test
    void indoorSettingsKeepAnEnclosedLanternSwingingGently() {
        SwingingLanterns.CONFIG.windMoveIndoors = true;
        BlockPos lantern = new BlockPos(8, 70, 56);
        closeInStone(lantern);
        GuiGraphics hud = weatherFrame(level, lantern, 1.0F, 0.0F);
        // Enclosed but with windMoveIndoors on, exposure targets 0.200, weather adds no boost
        // (1.00), and the lantern still tilts a little.
        assertEquals("0.200", TestGame.hud(hud, "Exposure target: "));
        assertEquals("1.00", boost(hud));
        assertTrue(TestGame.tilt(TestGame.lanternBoxes().get(0)) > 0.01);
        // With the indoor weather boost on, the next tick's HUD shows the outdoor rain value of
        // 1.60.
        SwingingLanterns.CONFIG.windWeatherBoostIndoors = true;
        assertEquals("1.60", boost(TestGame.frameAfter(1)));
    }

    @Test
    void rainLeansALanternTowardItsOpenSideButSnowDoesNot() {
        // The test relies on speed 0 keeping the lantern still apart from the lean, so only
        // dropping the lean from 1.7 to 0 moves corner 0.
        SwingingLanterns.CONFIG.speed = 0.0F;
        for (Biome.Precipitation weather : new Biome.Precipitation[] {Biome.Precipitation.RAIN, Biome.Precipitation.SNOW}) {
            ClientLevel weatherLevel = TestGame.clientLevel(Level.OVERWORLD, weather);
            BlockPos lantern = new BlockPos(weather == Biome.Precipitation.RAIN ? 8 : 20, 70, 68);
            for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST}) {
                weatherLevel.setBlockAndUpdate(lantern.relative(side), Blocks.STONE.defaultBlockState());
            }
            SwingingLanterns.CONFIG.windDirectionalLean = 1.7F;
            weatherFrame(weatherLevel, lantern, 1.0F, 0.0F);
            Vector3f leaning = new Vector3f(TestGame.lanternBoxes().get(0).get(0));
            SwingingLanterns.CONFIG.windDirectionalLean = 0.0F;
            TestGame.frameAfter(1);
            float moved = leaning.distance(TestGame.lanternBoxes().get(0).get(0));
            // Rain must shift the corner by more than 0.01 block, and snow by less than 1.0E-5.
            assertTrue(weather == Biome.Precipitation.RAIN ? moved > 0.01F : moved < 1.0E-5F, weather + " moved " + moved);
        }
    }

    @Test
    void moreChainsSwingLess() {
        SwingingLanterns.CONFIG.speed = 0.0F;
        BlockPos lantern = new BlockPos(8, 70, 32);
        TestGame.hang(level, lantern, 1);
        double oneChain = lanternTiltAfter(1);
        // Re-hanging with four chains puts chains at y 71 to 74 and the ceiling at 75, turning the
        // old ceiling at 72 into a chain.
        TestGame.hang(level, lantern, 4);
        double fourChains = lanternTiltAfter(1);
        // Four chains must tilt less than 90% of one chain's angle after one tick.
        assertTrue(fourChains < oneChain * 0.9, oneChain + " vs " + fourChains);
    }

    @Test
    void crumblingOverlayAndCrackParticlesFollowTheBreaking() {
        BlockPos lantern = new BlockPos(8, 70, 44);
        TestGame.hang(level, lantern, 0);
        // A live list of the particle engine's cracks, so its size grows as cracks are added.
        List<BlockPos> cracks = TestGame.client.particleEngine.getCracks();
        TestGame.client.levelRenderer.destroyBlockProgress(1, lantern, 5);
        TestGame.frameAfter(1);
        assertEquals(8, TestGame.drawn(ModelBakery.DESTROY_TYPES.get(5)).size());
        assertEquals(1, cracks.size());
        TestGame.frameAfter(0);
        assertEquals(1, cracks.size());
        TestGame.frameAfter(4);
        // Four more ticks add only one crack, so cracks come at intervals rather than every tick.
        assertEquals(2, cracks.size());
        TestGame.client.levelRenderer.destroyBlockProgress(1, lantern, 6);
        TestGame.frameAfter(0);
        // Moving to stage 6 adds a crack at once, before any tick.
        assertEquals(3, cracks.size());
        assertEquals(8, TestGame.drawn(ModelBakery.DESTROY_TYPES.get(6)).size());
        // Progress -1 ends the breaking, and the stage-6 overlay is no longer drawn.
        TestGame.client.levelRenderer.destroyBlockProgress(1, lantern, -1);
        TestGame.frameAfter(1);
        assertTrue(TestGame.drawn(ModelBakery.DESTROY_TYPES.get(6)).isEmpty());
    }
}
