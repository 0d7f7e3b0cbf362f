package net.minecraft.world.level.chunk.status;

/** Stand-in for Minecraft's chunk generation status; only fully loaded chunks exist here. */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {
    }
}
