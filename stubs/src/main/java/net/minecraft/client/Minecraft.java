package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.HitResult;

/**
 * Stand-in for the Minecraft client: its parts, and the game loop's part of one client tick and one
 * frame. The level, player and hit result are set by whoever drives it, as joining a world would.
 */
public class Minecraft {
    /**
     * Fixed to false in this stub, while Minecraft sets it from the operating system it runs on.
     */
    public static final boolean ON_OSX = false;

    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /**
     * This stub always returns the player, while Minecraft returns its own camera entity, which
     * can differ, as when spectating.
     */
    public Entity getCameraEntity() {
        return player;
    }

    /** Opens a screen and initialises it at the window's size; null closes it. */
    public void setScreen(Screen screen) {
        // The old screen gets no removed() call, and null closes the screen even with no level,
        // where Minecraft would open its title screen.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: the level's time moves on, then END_CLIENT_TICK. */
    public void tick() {
        if (level != null) {
            level.tickTime();
        }
        // Only END_CLIENT_TICK fires here, while the game also fires Fabric's START_CLIENT_TICK at
        // the start of each tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * One frame: dirty chunk sections are rebuilt, every block entity with a renderer is drawn at
     * its position (the camera at the world origin), then AFTER_TRANSLUCENT, the HUD and the open
     * screen. Returns the GUI drawn; the world's vertices stay in the buffers until the next frame.
     */
    public GuiGraphics renderFrame(float partialTick) {
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.clear();
        PoseStack poseStack = new PoseStack();
        if (level != null) {
            levelRenderer.compileSections(level);
            List<BlockEntity> blockEntities = new ArrayList<>();
            for (LevelChunk chunk : level.getLoadedChunks()) {
                blockEntities.addAll(chunk.getBlockEntities().values());
            }
            for (BlockEntity blockEntity : blockEntities) {
                renderBlockEntity(blockEntity, partialTick, poseStack, buffers);
            }
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext() {
                @Override
                public PoseStack matrixStack() {
                    return poseStack;
                }

                @Override
                public MultiBufferSource consumers() {
                    return buffers;
                }
            });
        }
        GuiGraphics graphics = new GuiGraphics();
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, new DeltaTracker() {
        });
        if (screen != null) {
            // The mouse is always given as 0,0, while the game passes the cursor's scaled
            // position.
            screen.render(graphics, 0, 0, partialTick);
        }
        return graphics;
    }

    @SuppressWarnings("unchecked")
    private void renderBlockEntity(BlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) blockEntityRenderers.computeIfAbsent(blockEntity.getType(),
                type -> BlockEntityRenderers.create(type, new BlockEntityRendererProvider.Context(blockRenderer)));
        if (renderer == null || blockEntity.isRemoved()) {
            return;
        }
        BlockPos pos = blockEntity.getBlockPos();
        poseStack.pushPose();
        poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
        renderer.render(blockEntity, partialTick, poseStack, buffers, LevelRenderer.getLightColor(level, blockEntity.getBlockState(), pos), OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
