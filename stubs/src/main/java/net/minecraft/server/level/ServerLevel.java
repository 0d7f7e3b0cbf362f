package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Minecraft's server level: loading a chunk fires Fabric's server chunk event. */
public class ServerLevel extends Level {
    /**
     * Unlike Minecraft's, takes no server; sky light and precipitation come in directly.
     */
    public ServerLevel(ResourceKey<Level> dimension, boolean hasSkyLight, Biome.Precipitation precipitation) {
        super(dimension, hasSkyLight, precipitation);
    }

    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
    }
}
