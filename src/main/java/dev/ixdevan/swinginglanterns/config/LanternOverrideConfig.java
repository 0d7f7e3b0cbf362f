/*
 * Reads a JSON file of force-enable and force-disable entries and turns them into a per-block
 * decision for getDecision. Each entry is either a full block id, marked by a colon, or a bare
 * namespace that covers every block in it. load parses the file, fills in missing or outdated
 * fields, compiles the lists into the transient lookup sets, and rewrites the file if anything was
 * filled in. A missing or unreadable file is replaced by a saved default instance. compileRules
 * must run before getDecision, because the lookup sets start out empty.
 */
package dev.ixdevan.swinginglanterns.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import dev.ixdevan.swinginglanterns.SwingingLanterns;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class LanternOverrideConfig {
    /**
     * Gson skips transient fields, so only schemaVersion, forceEnable and forceDisable are read
     * from and written to the file.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .create();
    private static final Path CONFIG_PATH = LanternConfig.CONFIG_DIR.resolve("lantern_overrides.json");
    private static final int CURRENT_VERSION = 1;
    private static final List<String> DEFAULT_FORCE_DISABLE = List.of();

    public int schemaVersion = CURRENT_VERSION;
    public List<String> forceEnable = new ArrayList<>();
    public List<String> forceDisable = new ArrayList<>(DEFAULT_FORCE_DISABLE);

    /**
     * The compiled lookup sets are rebuilt from the string lists by compileRules and are never
     * persisted.
     */
    private final transient Set<Block> forceEnableBlocks = new HashSet<>();
    private final transient Set<Block> forceDisableBlocks = new HashSet<>();
    private final transient Set<String> forceEnableNamespaces = new HashSet<>();
    private final transient Set<String> forceDisableNamespaces = new HashSet<>();

    public enum Decision {
        FORCE_ENABLE,
        FORCE_DISABLE,
        NONE
    }

    public static LanternOverrideConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // An empty file parses to a JSON null, so getAsJsonObject throws
                // IllegalStateException, which is caught below like a syntax error.
                JsonObject rawJson = JsonParser.parseReader(reader).getAsJsonObject();
                LanternOverrideConfig cfg = GSON.fromJson(rawJson, LanternOverrideConfig.class);
                if (cfg != null) {
                    // The raw JSON is passed in because keys absent from the file leave the field
                    // initializers in place, so their absence cannot be seen from cfg alone.
                    boolean changed = cfg.applyMissingDefaults(rawJson);
                    cfg.compileRules();
                    if (changed) {
                        cfg.save();
                    }
                    return cfg;
                }
            } catch (IOException | JsonSyntaxException | IllegalStateException e) {
                // Execution falls through to the default path, whose save overwrites the
                // unreadable file with defaults.
                SwingingLanterns.LOGGER.warn("Unable to read lantern override config, using defaults", e);
            }
        }
        // Reached when the file is absent, cannot be read, or deserializes to null.
        LanternOverrideConfig cfg = new LanternOverrideConfig();
        cfg.compileRules();
        cfg.save();
        return cfg;
    }

    public void save() {
        try {
            Files.createDirectories(LanternConfig.CONFIG_DIR);
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            // A failed write is only logged; the caller still uses the in-memory config.
            SwingingLanterns.LOGGER.warn("Unable to save lantern override config", e);
        }
    }

    /**
     * Checks run in a fixed order: disabled block, disabled namespace, enabled block, enabled
     * namespace. Disable therefore beats enable even when the enable rule is more specific. For
     * example, "minecraft" in forceDisable and "minecraft:lantern" in forceEnable gives
     * FORCE_DISABLE for a lantern.
     */
    public Decision getDecision(BlockState state) {
        if (state == null) {
            return Decision.NONE;
        }
        Block block = state.getBlock();
        if (forceDisableBlocks.contains(block)) {
            return Decision.FORCE_DISABLE;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (id != null && forceDisableNamespaces.contains(id.getNamespace())) {
            return Decision.FORCE_DISABLE;
        }
        if (forceEnableBlocks.contains(block)) {
            return Decision.FORCE_ENABLE;
        }
        if (id != null && forceEnableNamespaces.contains(id.getNamespace())) {
            return Decision.FORCE_ENABLE;
        }
        return Decision.NONE;
    }

    /**
     * Returns true when the file on disk differs from what save would write, so load knows to
     * rewrite it.
     */
    private boolean applyMissingDefaults(JsonObject rawJson) {
        boolean changed = false;
        // A missing schemaVersion counts as 0, which never equals CURRENT_VERSION and so forces a
        // rewrite.
        int rawVersion = rawJson != null && rawJson.has("schemaVersion") ? rawJson.get("schemaVersion").getAsInt() : 0;
        boolean missingForceEnable = rawJson == null || !rawJson.has("forceEnable");
        boolean missingForceDisable = rawJson == null || !rawJson.has("forceDisable");
        // Gson ignores a "comment" key because no field matches it, so rewriting drops it from the
        // file.
        if (rawJson != null && rawJson.has("comment")) {
            changed = true;
        }
        // An explicit JSON null deserializes to a null field, so it is replaced the same way as a
        // missing key.
        if (missingForceEnable || forceEnable == null) {
            forceEnable = new ArrayList<>();
            changed = true;
        }
        if (missingForceDisable || forceDisable == null) {
            forceDisable = new ArrayList<>(DEFAULT_FORCE_DISABLE);
            changed = true;
        }
        // Any other version, higher or lower, is reset to CURRENT_VERSION.
        if (rawVersion != CURRENT_VERSION) {
            schemaVersion = CURRENT_VERSION;
            changed = true;
        }
        return changed;
    }

    private void compileRules() {
        // Clearing first makes repeated calls rebuild the sets rather than accumulate stale rules.
        forceEnableBlocks.clear();
        forceDisableBlocks.clear();
        forceEnableNamespaces.clear();
        forceDisableNamespaces.clear();

        compileList(forceEnable, forceEnableBlocks, forceEnableNamespaces, "forceEnable");
        compileList(forceDisable, forceDisableBlocks, forceDisableNamespaces, "forceDisable");
    }

    private void compileList(List<String> entries, Set<Block> blocks, Set<String> namespaces, String label) {
        if (entries == null) {
            return;
        }
        for (String raw : entries) {
            if (raw == null) {
                continue;
            }
            String entry = raw.trim();
            if (entry.isEmpty()) {
                continue;
            }
            // Entries are lowercased before parsing. For example, "  Minecraft:Lantern " becomes
            // "minecraft:lantern" and resolves to a block, while "Create" becomes the namespace
            // rule "create".
            entry = entry.toLowerCase(Locale.ROOT);
            if (entry.indexOf(':') >= 0) {
                // The copy is needed because entry is reassigned above and so cannot be captured
                // by the lambda below.
                String entryId = entry;
                ResourceLocation id = ResourceLocation.tryParse(entryId);
                // tryParse returns null for characters that are not allowed in an id; such entries
                // are logged and skipped.
                if (id == null) {
                    SwingingLanterns.LOGGER.warn("Invalid lantern override entry in {}: {}", label, entryId);
                    continue;
                }
                // Ids that parse but are not registered blocks are logged and dropped rather than
                // kept.
                BuiltInRegistries.BLOCK.getOptional(id)
                    .ifPresentOrElse(blocks::add, () -> SwingingLanterns.LOGGER.warn("Unknown block in lantern override {}: {}", label, entryId));
            } else {
                // Namespace entries are stored without any validation.
                namespaces.add(entry);
            }
        }
    }
}
