/*
 * Starts the game with the debug key enabled and checks the client hooks together: lantern block
 * entities made on chunk load, chain hiding, the F9 overlay with its HUD lines, and debug ray
 * lines in the world. The overlay state is static and shared across tests, so it is switched off
 * before each one. pressF9 clicks the key and draws a frame, returning the graphics recorder whose
 * strings and draw buffers the tests inspect.
 */
package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;
import dev.ixdevan.swinginglanterns.client.debug.LanternDebugTracker;
import dev.ixdevan.swinginglanterns.client.util.ClientLanternChainCache;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J4 and J8: the client start with the debug key on, and the debug overlay. */
class DebugOverlayTest {
    /**
     * The key binding is only expected to exist when this option is on at start; ModStartTest
     * checks the opposite case.
     */
    @BeforeAll
    static void start() throws Exception {
        TestGame.start("swinginglanterns/swinginglanterns.json", "{\"debugOverlayKeybindEnabled\": true}");
    }

    @BeforeEach
    void overlayOff() {
        if (LanternDebugTracker.isOverlayEnabled()) {
            LanternDebugTracker.toggle();
        }
    }

    /**
     * The frame after the click is needed for the toggle to be handled and the HUD to be drawn.
     */
    private static GuiGraphics pressF9() {
        KeyMapping.click(InputConstants.KEY_F9);
        return TestGame.frameAfter(1);
    }

    @Test
    void clientStartHooksRendererRefresherKeyChainCacheHudAndWorldDebug() {
        ClientLevel level = TestGame.clientLevel();
        BlockPos lantern = new BlockPos(8, 70, 8);
        // Loading the chunk must run the refresher, which gives the lantern its block entity.
        LevelChunk chunk = TestGame.loadLantern(level, lantern);
        assertInstanceOf(SwingingLanternBlockEntity.class, chunk.getBlockEntities().get(lantern));
        // Stone two blocks up gives the single chain one block up an anchor, so that chain is
        // hidden.
        level.setBlockAndUpdate(lantern.above(2), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(lantern.above(1), Blocks.CHAIN.defaultBlockState());

        GuiGraphics hud = pressF9();
        assertTrue(ClientLanternChainCache.shouldHide(lantern.above(1)));
        assertEquals(16, TestGame.drawn(RenderType.cutout()).size());
        // The HUD line after "Position: " shows the lantern's coordinates.
        assertEquals("8 70 8", TestGame.hud(hud, "Position: "));
        // Line draws that are not empty show the debug rays in the world.
        assertFalse(TestGame.drawn(RenderType.lines()).isEmpty());
    }

    @Test
    void f9TogglesTheOverlayWithAnActionBarMessage() {
        TestGame.clientLevel();
        GuiGraphics on = pressF9();
        // The action bar text differs for on and off, and once the overlay is off the HUD draws no
        // strings.
        assertEquals("Lantern debug overlay attivo", TestGame.client.player.getActionBar().getString());
        assertFalse(on.strings().isEmpty());
        GuiGraphics off = pressF9();
        assertEquals("Lantern debug overlay disattivato", TestGame.client.player.getActionBar().getString());
        assertTrue(off.strings().isEmpty());
    }

    @Test
    void theLookedAtLanternWinsOverTheLastOneDrawn() {
        ClientLevel level = TestGame.clientLevel();
        BlockPos looked = new BlockPos(4, 80, 4);
        // Two lanterns hang with no chains, and the one being looked at must be reported even
        // though another is drawn too.
        TestGame.hang(level, looked, 0);
        TestGame.hang(level, new BlockPos(12, 80, 12), 0);
        TestGame.lookAt(looked);
        GuiGraphics hud = pressF9();
        assertEquals("(target: looking)", TestGame.hud(hud, "Lantern Debug "));
        assertEquals("4 80 4", TestGame.hud(hud, "Position: "));
    }

    @Test
    void raysAreDrawnOnlyInTheSampledDimensionAndSamplesGoWithTheLantern() {
        ClientLevel overworld = TestGame.clientLevel();
        BlockPos lantern = new BlockPos(4, 90, 4);
        TestGame.hang(overworld, lantern, 0);
        TestGame.lookAt(lantern);
        pressF9();
        // With the overlay on, rays for the looked-at lantern are drawn as lines.
        assertEquals(10, TestGame.drawn(RenderType.lines()).size());

        // Switching the client to a Nether level must stop drawing the rays sampled in the
        // overworld.
        TestGame.clientLevel(Level.NETHER, Biome.Precipitation.NONE);
        TestGame.frameAfter(1);
        assertTrue(TestGame.drawn(RenderType.lines()).isEmpty());

        // Back in the overworld, removing the lantern must drop its samples, so the overlay's
        // first line says there is no data.
        TestGame.client.level = overworld;
        overworld.setBlockAndUpdate(lantern, Blocks.AIR.defaultBlockState());
        assertEquals("Lantern Debug: no data (get closer / look at a lantern)", TestGame.frameAfter(1).strings().get(0).text());
    }
}
