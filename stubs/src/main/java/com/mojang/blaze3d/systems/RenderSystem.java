/*
 * Every call here is empty, unlike Mojang's RenderSystem, which sets OpenGL state.
 */
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Mojang's render state calls; there is no GPU, so each does nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int function) {
    }

    public static void depthMask(boolean write) {
    }

    public static void disableCull() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void clear(int mask, boolean checkError) {
    }
}
