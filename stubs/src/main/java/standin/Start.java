package standin;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import standin.loader.Entrypoints;

/**
 * The start: does the host's part, as Minecraft and Fabric Loader would, for one hanging lantern
 * under two chains in the rain, and prints what the mod does with it.
 */
public final class Start {
    private static long clock = 1_000_000L;

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        Path configFile = Path.of("config", "swinginglanterns", "swinginglanterns.json");
        Files.createDirectories(configFile.getParent());
        Files.writeString(configFile, "{\"debugOverlayKeybindEnabled\": true}");
        // Minecraft's time source reads System.nanoTime; here it returns clock, which moves only
        // by the steps in the frame loop.
        Util.timeSource = () -> clock;

        Minecraft client = new Minecraft();
        Entrypoints.launchClient();

        ClientLevel level = new ClientLevel(Level.OVERWORLD, true, Biome.Precipitation.RAIN);
        level.setRainLevel(1.0F);
        client.level = level;
        client.player = new LocalPlayer(new BlockPos(8, 64, 14));
        BlockPos lantern = new BlockPos(8, 69, 8);
        List<BlockPos> chains = List.of(lantern.above(1), lantern.above(2));
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(0, 0));
        for (int x = 6; x <= 10; x++) {
            for (int z = 6; z <= 10; z++) {
                chunk.setBlockState(new BlockPos(x, 72, z), Blocks.STONE.defaultBlockState());
            }
        }
        chains.forEach(pos -> chunk.setBlockState(pos, Blocks.CHAIN.defaultBlockState()));
        chunk.setBlockState(lantern, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        level.loadChunk(chunk);
        // The player looks at the lantern.
        client.hitResult = new BlockHitResult(Vec3.atCenterOf(lantern), Direction.SOUTH, lantern, false);
        System.out.println("Chunk loaded without block entities; after the load event the lantern has: " + level.getBlockEntity(lantern));

        for (int frame = 0; frame < 4; frame++) {
            for (int tick = 0; tick < 5; tick++) {
                client.tick();
            }
            clock += 250L;
            client.renderFrame(0.0F);
            List<Vector3f> drawn = client.renderBuffers().bufferSource().getBuffer(RenderType.cutout()).vertices();
            System.out.printf(Locale.ROOT, "Frame %d (game time %d): lantern box centred at %s%n", frame, level.getGameTime(), centre(drawn, drawn.size() - 8));
            for (int link = 0; link < chains.size(); link++) {
                System.out.printf(Locale.ROOT, "    chain link %d drawn centred at %s%n", link + 1, centre(drawn, link * 8));
            }
        }
        for (BlockPos pos : chains) {
            System.out.println("Chunk mesh at chain " + pos.getY() + ": " + client.levelRenderer.getMeshedState(pos));
        }

        // Minecraft gets key presses from the window's input callbacks; here the binding is
        // clicked directly, with no real key event.
        KeyMapping.click(InputConstants.KEY_F9);
        client.tick();
        GuiGraphics hud = client.renderFrame(0.0F);
        System.out.println("F9 pressed, action bar: " + client.player.getActionBar().getString());
        hud.strings().forEach(line -> System.out.println("    HUD: " + line.text()));
        System.out.println("Wind ray vertices drawn: " + client.renderBuffers().bufferSource().getBuffer(RenderType.lines()).vertices().size());

        // Mod Menu passes its own screen as the parent; here the parent is null.
        Screen screen = Entrypoints.create("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory().create(null);
        client.setScreen(screen);
        System.out.println("Config screen: " + screen.getTitle().getString());
        for (AbstractWidget widget : screen.children()) {
            System.out.println("    [" + widget.getMessage().getString() + "]");
        }
        AbstractWidget toggle = screen.children().stream()
            .filter(widget -> widget.getMessage().getString().startsWith("Night wind boost")).findFirst().orElseThrow();
        screen.mouseClicked(toggle.getX() + 2, toggle.getY() + 2, 0);
        screen.mouseReleased(toggle.getX() + 2, toggle.getY() + 2, 0);
        System.out.println("Clicked [" + toggle.getMessage().getString() + "]; windNightBoost in the file: "
            + JsonParser.parseString(Files.readString(configFile)).getAsJsonObject().get("windNightBoost"));
    }

    private static String centre(List<Vector3f> vertices, int first) {
        Vector3f sum = new Vector3f();
        for (int i = first; i < first + 8; i++) {
            sum.add(vertices.get(i));
        }
        sum.div(8.0F);
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", sum.x, sum.y, sum.z);
    }
}
