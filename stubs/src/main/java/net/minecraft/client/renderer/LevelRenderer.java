package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.BlockDestructionProgress;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stand-in for Minecraft's level renderer: block-breaking progress, and the chunk mesh, kept as the
 * blocks each section drew when it was last rebuilt through a RenderChunkRegion.
 */
public class LevelRenderer {
    private final Long2ObjectMap<SortedSet<BlockDestructionProgress>> destructionProgress = new Long2ObjectOpenHashMap<>();
    private final LongSet dirtySections = new LongOpenHashSet();
    private final Long2ObjectMap<Map<BlockPos, BlockState>> meshes = new Long2ObjectOpenHashMap<>();

    public static int getLightColor(Level level, BlockState state, BlockPos pos) {
        // Sky light goes in bits 20 up and block light in bits 4 up, so sky 15 with block 3 gives
        // 15728640 | 48 = 15728688; unlike Minecraft, the state is ignored, so neither its own
        // light emission nor emissive rendering raises the value.
        return level.getBrightness(LightLayer.SKY, pos) << 20 | level.getBrightness(LightLayer.BLOCK, pos) << 4;
    }

    /** Progress 0 to 9 sets the breaker's stage on the block; anything else clears it. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        SortedSet<BlockDestructionProgress> entries = destructionProgress.computeIfAbsent(pos.asLong(), key -> new TreeSet<>());
        entries.removeIf(entry -> entry.getId() == breakerId);
        if (progress >= 0 && progress < 10) {
            entries.add(new BlockDestructionProgress(breakerId, progress));
        } else if (entries.isEmpty()) {
            destructionProgress.remove(pos.asLong());
        }
    }

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        dirtySections.add(BlockPos.asLong(sectionX, sectionY, sectionZ));
    }

    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    setSectionDirty(sectionX + dx, sectionY + dy, sectionZ + dz);
                }
            }
        }
    }

    /** Marks every section of the chunk for rebuilding. */
    public void setChunkDirty(LevelChunk chunk) {
        for (int index = 0; index < LevelChunk.SECTION_COUNT; index++) {
            setSectionDirty(chunk.getPos().x, chunk.getSectionYFromSectionIndex(index), chunk.getPos().z);
        }
    }

    /** Marks every section of every loaded chunk for rebuilding. */
    public void allChanged() {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level != null) {
            level.getLoadedChunks().forEach(this::setChunkDirty);
        }
    }

    /** Rebuilds the dirty sections: each block read through the region that renders as a model is meshed. */
    public void compileSections(ClientLevel level) {
        RenderChunkRegion region = new RenderChunkRegion(level);
        for (long key : dirtySections) {
            BlockPos section = BlockPos.of(key);
            LevelChunk chunk = level.getChunk(section.getX(), section.getZ());
            int index = section.getY() - LevelChunk.MIN_SECTION;
            meshes.remove(key);
            if (chunk == null || index < 0 || index >= LevelChunk.SECTION_COUNT || chunk.getSections()[index].hasOnlyAir()) {
                continue;
            }
            Map<BlockPos, BlockState> mesh = new HashMap<>();
            for (int i = 0; i < 4096; i++) {
                BlockPos pos = new BlockPos(SectionPos.sectionToBlockCoord(section.getX()) + (i & 15),
                        SectionPos.sectionToBlockCoord(section.getY()) + (i >> 8), SectionPos.sectionToBlockCoord(section.getZ()) + ((i >> 4) & 15));
                BlockState state = region.getBlockState(pos);
                // Fluids and block entities are not handled here, while Minecraft's section
                // compiler also draws fluid states and collects the section's block entities.
                if (!state.isAir() && state.getRenderShape() == RenderShape.MODEL) {
                    mesh.put(pos, state);
                }
            }
            meshes.put(key, mesh);
        }
        dirtySections.clear();
    }

    /** The block the chunk mesh holds at pos, air where nothing was meshed. */
    public BlockState getMeshedState(BlockPos pos) {
        Map<BlockPos, BlockState> mesh = meshes.get(BlockPos.asLong(SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ())));
        return mesh != null ? mesh.getOrDefault(pos, Blocks.AIR.defaultBlockState()) : Blocks.AIR.defaultBlockState();
    }
}
