package net.minecraft.core;

/** Stand-in for Minecraft's registry holder: it just holds the value. */
public record Holder<T>(T value) {
}
