package net.minecraft.client;

/** Stand-in for Minecraft's frame timing handed to HUD callbacks. */
public interface DeltaTracker {
}
