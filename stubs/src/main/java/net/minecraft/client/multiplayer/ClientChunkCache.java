package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Stand-in for Minecraft's client chunk source: the client never loads chunks on request. */
public class ClientChunkCache {
    private final ClientLevel level;

    ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return level.getChunk(chunkX, chunkZ);
    }
}
