package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/** Stand-in for Fabric API's world render context: the frame's pose and buffers. */
public interface WorldRenderContext {
    PoseStack matrixStack();

    MultiBufferSource consumers();
}
