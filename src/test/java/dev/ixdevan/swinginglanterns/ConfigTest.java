/*
 * Loads each of the three config files from written text and checks how bad, legacy or odd entries
 * are read and what is written back. The override and ignore lists follow different rules:
 * overrides ignore case and accept bare namespaces, while ignore entries take tags and refuse
 * uppercase. Each test writes its file and then calls the matching load, so nothing carries over
 * between tests.
 */
package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.ixdevan.swinginglanterns.config.LanternConfig;
import dev.ixdevan.swinginglanterns.config.LanternOverrideConfig;
import dev.ixdevan.swinginglanterns.config.LanternOverrideConfig.Decision;
import dev.ixdevan.swinginglanterns.config.RaycastIgnoreConfig;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rules the config files are read by. */
class ConfigTest {
    /**
     * These paths are relative to the config root, and the mod keeps its files in its own folder
     * there.
     */
    private static final String MAIN = "swinginglanterns/swinginglanterns.json";
    private static final String OVERRIDES = "swinginglanterns/lantern_overrides.json";
    private static final String IGNORED = "swinginglanterns/raycast_ignored_blocks.json";

    @Test
    void unreadableMainConfigGivesDefaultsWrittenBack() throws Exception {
        // Malformed JSON, an empty file and an array instead of an object each fall back to
        // defaults: amplitude 4.0, with the file rewritten at schema version 22.
        for (String text : List.of("{ not json", "", "[1]")) {
            TestGame.writeConfigs(MAIN, text);
            LanternConfig cfg = LanternConfig.load();
            assertEquals(4.0F, cfg.amplitudeX);
            assertEquals(22, JsonParser.parseString(Files.readString(TestGame.CONFIG_DIR.resolve("swinginglanterns.json")))
                .getAsJsonObject().get("schemaVersion").getAsInt());
        }
    }

    @Test
    void everywhereWeatherModeIsReadAsOutdoorOnlyAndRewritten() throws Exception {
        // A retired mode name is read as OUTDOOR_ONLY, and the file is rewritten with the new
        // name.
        TestGame.writeConfigs(MAIN, "{\"weatherEffectMode\": \"EVERYWHERE\"}");
        assertEquals(LanternConfig.WeatherEffectMode.OUTDOOR_ONLY, LanternConfig.load().weatherEffectMode);
        assertTrue(Files.readString(TestGame.CONFIG_DIR.resolve("swinginglanterns.json")).contains("\"OUTDOOR_ONLY\""));
    }

    @Test
    void overrideEntriesByBlockAndNamespaceWithDisableWinning() throws Exception {
        // The padded uppercase chain entry is expected to still match chain. The blank, malformed
        // and unknown ids are dropped without failing the load.
        TestGame.writeConfigs(OVERRIDES, "{\"forceEnable\": [\"minecraft:lantern\", \" MINECRAFT:CHAIN \", \"\", \"minecraft:bad id\", \"minecraft:missing\"],"
            + " \"forceDisable\": [\"minecraft:chain\"]}");
        LanternOverrideConfig overrides = LanternOverrideConfig.load();
        assertEquals(Decision.FORCE_ENABLE, overrides.getDecision(Blocks.LANTERN.defaultBlockState()));
        // Chain appears in both lists and comes out disabled, so disable wins.
        assertEquals(Decision.FORCE_DISABLE, overrides.getDecision(Blocks.CHAIN.defaultBlockState()));
        assertEquals(Decision.NONE, overrides.getDecision(Blocks.STONE.defaultBlockState()));

        // A bare namespace in the disable list beats a block entry in the enable list. "Minecraft"
        // with a capital still matches every block in that namespace, stone included.
        TestGame.writeConfigs(OVERRIDES, "{\"forceEnable\": [\"minecraft:lantern\"], \"forceDisable\": [\"minecraft\"]}");
        assertEquals(Decision.FORCE_DISABLE, LanternOverrideConfig.load().getDecision(Blocks.LANTERN.defaultBlockState()));
        TestGame.writeConfigs(OVERRIDES, "{\"forceEnable\": [\"Minecraft\"]}");
        assertEquals(Decision.FORCE_ENABLE, LanternOverrideConfig.load().getDecision(Blocks.STONE.defaultBlockState()));
    }

    @Test
    void ignoreEntriesMatchTagsAndBlocksRefuseUppercaseAndKeepAnEmptyList() throws Exception {
        // A leading "#" marks a block tag. "Minecraft:chain" has uppercase and is refused, so
        // chain is not ignored.
        TestGame.writeConfigs(IGNORED, "{\"ignored\": [\"#minecraft:leaves\", \"minecraft:stone\", \"Minecraft:chain\"]}");
        RaycastIgnoreConfig ignore = RaycastIgnoreConfig.load();
        assertTrue(ignore.isIgnored(Blocks.OAK_LEAVES.defaultBlockState()));
        assertTrue(ignore.isIgnored(Blocks.STONE.defaultBlockState()));
        assertFalse(ignore.isIgnored(Blocks.CHAIN.defaultBlockState()));

        // An explicit empty list is kept as written: leaves are not ignored, and the rewritten
        // file still holds an empty array.
        TestGame.writeConfigs(IGNORED, "{\"schemaVersion\": 1, \"ignored\": []}");
        assertFalse(RaycastIgnoreConfig.load().isIgnored(Blocks.OAK_LEAVES.defaultBlockState()));
        assertTrue(JsonParser.parseString(Files.readString(TestGame.CONFIG_DIR.resolve("raycast_ignored_blocks.json")))
            .getAsJsonObject().getAsJsonArray("ignored").isEmpty());
    }
}
