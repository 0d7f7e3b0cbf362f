/*
 * Starts the game from a legacy config file and checks config migration, block entity type
 * registration and the server chunk refresher. It also checks that the debug key is absent when
 * its option was not on at start.
 */
package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;
import dev.ixdevan.swinginglanterns.client.debug.LanternDebugTracker;
import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;

import java.nio.file.Files;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the mod's start, from a legacy config file. */
class ModStartTest {
    @BeforeAll
    static void start() throws Exception {
        // The legacy file sits at the config root, outside the mod folder that the test later
        // reads from.
        TestGame.start("swinginglanterns.json", "{\"amplitudeX\": 7.5, \"windRaycastLength\": 100.0}");
    }

    @Test
    void startMigratesConfigRegistersTypeAndRefreshesServerChunks() throws Exception {
        // The migrated file keeps amplitude 7.5, brings the ray length of 100 down to 40, is
        // stamped with schema 22 and gains moving indoors set to on.
        JsonObject saved = JsonParser.parseString(Files.readString(TestGame.CONFIG_DIR.resolve("swinginglanterns.json"))).getAsJsonObject();
        assertEquals(7.5F, saved.get("amplitudeX").getAsFloat());
        assertEquals(40.0F, saved.get("windRaycastLength").getAsFloat());
        assertEquals(22, saved.get("schemaVersion").getAsInt());
        assertTrue(saved.get("windMoveIndoors").getAsBoolean());
        // Migration also writes the two list files.
        assertTrue(Files.exists(TestGame.CONFIG_DIR.resolve("lantern_overrides.json")));
        assertTrue(Files.exists(TestGame.CONFIG_DIR.resolve("raycast_ignored_blocks.json")));
        assertEquals("swinginglanterns:lantern", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(SwingingLanternBlockEntityTypes.LANTERN).toString());

        // On a server level, loading a chunk must create the block entity through the server chunk
        // event.
        ServerLevel level = new ServerLevel(Level.OVERWORLD, true, Biome.Precipitation.RAIN);
        BlockPos lantern = new BlockPos(3, 70, 3);
        LevelChunk chunk = TestGame.loadLantern(level, lantern);
        assertInstanceOf(SwingingLanternBlockEntity.class, chunk.getBlockEntities().get(lantern));
    }

    @Test
    void debugKeyIsMissingWhenOffAtStart() {
        // With the key never registered, F9 and a tick leave the overlay off.
        KeyMapping.click(InputConstants.KEY_F9);
        TestGame.client.tick();
        assertFalse(LanternDebugTracker.isOverlayEnabled());
    }
}
