package net.minecraft.resources;

/** Stand-in for Minecraft's typed key: a dimension or registry named by its id. */
public record ResourceKey<T>(ResourceLocation location) {
}
