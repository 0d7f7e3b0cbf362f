package net.minecraft.world.level.dimension;

/** Stand-in for Minecraft's dimension type: whether the sky lights it. */
public record DimensionType(boolean hasSkyLight) {
}
