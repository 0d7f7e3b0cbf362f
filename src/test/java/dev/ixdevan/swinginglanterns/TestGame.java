package dev.ixdevan.swinginglanterns;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import standin.loader.Entrypoints;

/** Drives the stand-in host for the tests: one client a JVM, started through the loader stand-in. */
final class TestGame {
    static final Path CONFIG_DIR = Path.of("config", "swinginglanterns");
    static long clock = 1_000_000L;
    static Minecraft client;

    private TestGame() {
    }

    /** Empties config/, writes the given files (path, JSON, path, JSON, ...) and starts the client. */
    static Minecraft start(String... files) throws IOException {
        writeConfigs(files);
        Util.timeSource = () -> clock;
        client = new Minecraft();
        Entrypoints.launchClient();
        return client;
    }

    static void writeConfigs(String... files) throws IOException {
        if (Files.exists(Path.of("config"))) {
            try (Stream<Path> paths = Files.walk(Path.of("config"))) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
        for (int i = 0; i < files.length; i += 2) {
            Path path = Path.of("config").resolve(files[i]);
            Files.createDirectories(path.getParent());
            Files.writeString(path, files[i + 1]);
        }
    }

    static ClientLevel clientLevel(ResourceKey<Level> dimension, Biome.Precipitation precipitation) {
        ClientLevel level = new ClientLevel(dimension, true, precipitation);
        client.level = level;
        client.player = new LocalPlayer(new BlockPos(8, 64, 8));
        return level;
    }

    static ClientLevel clientLevel() {
        return clientLevel(Level.OVERWORLD, Biome.Precipitation.RAIN);
    }

    static BlockState hanging() {
        return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    /** Loads into level a chunk that holds a hanging lantern at pos and no block entities, as from disk. */
    static LevelChunk loadLantern(Level level, BlockPos lantern) {
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(lantern));
        chunk.setBlockState(lantern, hanging());
        level.loadChunk(chunk);
        return chunk;
    }

    /** A stone ceiling, the given number of chains under it and a hanging lantern at pos. */
    static void hang(Level level, BlockPos lantern, int chains) {
        level.setBlockAndUpdate(lantern.above(chains + 1), Blocks.STONE.defaultBlockState());
        for (int i = 1; i <= chains; i++) {
            level.setBlockAndUpdate(lantern.above(i), Blocks.CHAIN.defaultBlockState());
        }
        level.setBlockAndUpdate(lantern, hanging());
    }

    static void lookAt(BlockPos pos) {
        client.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);
    }

    /** Client ticks, each 50 ms of the clock, then one frame. */
    static GuiGraphics frameAfter(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            clock += 50L;
        }
        return client.renderFrame(0.0F);
    }

    static List<Vector3f> drawn(RenderType type) {
        return client.renderBuffers().bufferSource().getBuffer(type).vertices();
    }

    /** The boxes (8 corners each) drawn in the block layer whose x edge is width blocks long. */
    static List<List<Vector3f>> boxes(float width) {
        List<Vector3f> vertices = drawn(RenderType.cutout());
        List<List<Vector3f>> boxes = new ArrayList<>();
        for (int i = 0; i < vertices.size(); i += 8) {
            List<Vector3f> box = vertices.subList(i, i + 8);
            if (Math.abs(box.get(0).distance(box.get(1)) - width) < 1.0E-3F) {
                boxes.add(box);
            }
        }
        return boxes;
    }

    static List<List<Vector3f>> lanternBoxes() {
        return boxes(6.0F / 16.0F);
    }

    /** Degrees between a box's vertical edge and the world's up axis. */
    static double tilt(List<Vector3f> box) {
        Vector3f edge = new Vector3f(box.get(2)).sub(box.get(0));
        return Math.toDegrees(Math.acos(edge.y / edge.length()));
    }

    /** The HUD line starting with prefix, without the prefix. */
    static String hud(GuiGraphics graphics, String prefix) {
        return graphics.strings().stream().map(GuiGraphics.DrawnString::text)
            .filter(text -> text.startsWith(prefix)).findFirst().map(text -> text.substring(prefix.length())).orElse(null);
    }
}
