/*
 * Keeps a list of blocks and block tags, tags written with a leading "#", and reports through
 * isIgnored whether a block state matches any of them. It follows the same cycle as the override
 * config: load the JSON, fill in missing or stale fields against the raw object, compile the
 * strings into tag and block sets, and rewrite the file if anything changed. A second instance,
 * compiled once from the built-in list at class initialization, backs isDefaultIgnored whatever
 * the file contains.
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
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class RaycastIgnoreConfig {
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .create();
    private static final Path CONFIG_PATH = LanternConfig.CONFIG_DIR.resolve("raycast_ignored_blocks.json");
    private static final int CURRENT_VERSION = 1;
    private static final List<String> DEFAULT_IGNORED = List.of(
        "#minecraft:fences",
        "#minecraft:fence_gates",
        "#minecraft:walls",
        "#minecraft:leaves",
        "#minecraft:saplings",
        "#minecraft:bamboo_blocks",
        "#minecraft:flowers",
        "#minecraft:crops",
        "#minecraft:cave_vines",
        "#minecraft:coral_plants",
        "#minecraft:replaceable",
        "#minecraft:dirt",
        "#minecraft:snow",
        "#minecraft:tall_flowers",
        "#minecraft:wool_carpets",
        "#minecraft:lanterns",
        "minecraft:sand",
        "minecraft:farmland",
        "minecraft:tall_grass"
    );
    /**
     * Static fields initialize in textual order, so this must stay below GSON and DEFAULT_IGNORED.
     * The constructor copies DEFAULT_IGNORED, and that copy would fail on null if this line came
     * first.
     */
    private static final RaycastIgnoreConfig DEFAULT_CONFIG = createDefault();

    public int schemaVersion = CURRENT_VERSION;
    /**
     * The built-in list is copied into a mutable list so a loaded or edited config never changes
     * DEFAULT_IGNORED.
     */
    public List<String> ignored = new ArrayList<>(DEFAULT_IGNORED);

    /**
     * Transient, so Gson neither writes nor reads it; it is filled only by compileRules.
     */
    private final transient Set<TagKey<Block>> ignoredTags = new HashSet<>();
    private final transient Set<Block> ignoredBlocks = new HashSet<>();

    private static RaycastIgnoreConfig createDefault() {
        RaycastIgnoreConfig cfg = new RaycastIgnoreConfig();
        cfg.compileRules();
        return cfg;
    }

    public static RaycastIgnoreConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // As in the override config, a file that is empty or not an object throws
                // IllegalStateException and falls back to a freshly saved default.
                JsonObject rawJson = JsonParser.parseReader(reader).getAsJsonObject();
                RaycastIgnoreConfig cfg = GSON.fromJson(rawJson, RaycastIgnoreConfig.class);
                if (cfg != null) {
                    boolean changed = cfg.applyMissingDefaults(rawJson);
                    cfg.compileRules();
                    // The file is rewritten only when applyMissingDefaults reported a change, so a
                    // complete current file is left untouched.
                    if (changed) {
                        cfg.save();
                    }
                    return cfg;
                }
            } catch (IOException | JsonSyntaxException | IllegalStateException e) {
                SwingingLanterns.LOGGER.warn("Unable to read raycast ignore config, using defaults", e);
            }
        }
        RaycastIgnoreConfig cfg = new RaycastIgnoreConfig();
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
            SwingingLanterns.LOGGER.warn("Unable to save raycast ignore config", e);
        }
    }

    /**
     * The state must be non-null, because getBlock is called even when there are no tag rules.
     * Tags are tested first and exact blocks last.
     */
    public boolean isIgnored(BlockState state) {
        for (TagKey<Block> tag : ignoredTags) {
            if (state.is(tag)) {
                return true;
            }
        }
        return ignoredBlocks.contains(state.getBlock());
    }

    /**
     * Reflects only the built-in list, ignoring whatever the loaded file contains.
     */
    public static boolean isDefaultIgnored(BlockState state) {
        return DEFAULT_CONFIG.isIgnored(state);
    }

    private boolean applyMissingDefaults(JsonObject rawJson) {
        boolean changed = false;
        int rawVersion = rawJson != null && rawJson.has("schemaVersion") ? rawJson.get("schemaVersion").getAsInt() : 0;
        // Only a missing or null "ignored" restores the defaults; an empty list in the file stays
        // empty and ignores nothing.
        boolean missingIgnored = rawJson == null || !rawJson.has("ignored");
        // A "comment" key maps to no field, so marking a change here makes the rewrite drop it.
        if (rawJson != null && rawJson.has("comment")) {
            changed = true;
        }
        if (missingIgnored || ignored == null) {
            ignored = new ArrayList<>(DEFAULT_IGNORED);
            changed = true;
        }
        if (rawVersion != CURRENT_VERSION) {
            schemaVersion = CURRENT_VERSION;
            changed = true;
        }
        return changed;
    }

    private void compileRules() {
        ignoredTags.clear();
        ignoredBlocks.clear();
        if (ignored == null) {
            return;
        }

        for (String raw : ignored) {
            if (raw == null) {
                continue;
            }
            String entry = raw.trim();
            if (entry.isEmpty()) {
                continue;
            }

            // For example, "#minecraft:leaves" becomes a tag rule for "minecraft:leaves", while
            // "minecraft:sand" becomes a single-block rule.
            boolean isTag = entry.charAt(0) == '#';
            String idText = isTag ? entry.substring(1) : entry;
            // Entries are not lowercased, so an uppercase id fails tryParse and is logged as
            // invalid. A bare name without a colon gets the default "minecraft" namespace rather
            // than becoming a namespace rule.
            ResourceLocation id = ResourceLocation.tryParse(idText);
            if (id == null) {
                SwingingLanterns.LOGGER.warn("Invalid raycast ignore entry: {}", entry);
                continue;
            }

            if (isTag) {
                // Only a key is created, and membership is checked later through state.is, so a
                // tag entry is kept even if no such tag exists.
                ignoredTags.add(TagKey.create(Registries.BLOCK, id));
            } else {
                // Unregistered block ids are logged and skipped; tags get no such check.
                BuiltInRegistries.BLOCK.getOptional(id)
                    .ifPresentOrElse(ignoredBlocks::add, () -> SwingingLanterns.LOGGER.warn("Unknown block for raycast ignore: {}", entry));
            }
        }
    }
}
