package net.minecraft.world.level.block;

/** Stand-in for Minecraft's render shape: drawn by the chunk mesh, or not at all. */
public enum RenderShape {
    INVISIBLE,
    MODEL
}
