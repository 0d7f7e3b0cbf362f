package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stand-in for Minecraft's client level: loading a chunk fires Fabric's client chunk event, and
 * changes mark sections of the level renderer for rebuilding.
 */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension, boolean hasSkyLight, Biome.Precipitation precipitation) {
        super(dimension, hasSkyLight, precipitation);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Takes section coordinates and marks that section and the 26 around it. */
    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
        Minecraft.getInstance().levelRenderer.setSectionDirtyWithNeighbors(sectionX, sectionY, sectionZ);
    }

    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
        Minecraft.getInstance().levelRenderer.setChunkDirty(chunk);
    }

    @Override
    protected void onBlockChanged(BlockPos pos) {
        setSectionDirtyWithNeighbors(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()));
    }
}
