package dev.ixdevan.swinginglanterns.util;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Gives supported hanging lanterns in each loaded chunk their block entity. Lanterns saved before
 * the mod was installed have none on disk, so they would otherwise never swing.
 */
public final class LanternBlockEntityRefresher {
    private LanternBlockEntityRefresher() {
    }

    public static void init() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> refreshChunk(chunk));
    }

    /**
     * Asks the chunk for the block entity of every supported hanging lantern with creation, so a
     * missing one is made on the spot. Sections that hold no such lantern are skipped.
     */
    public static void refreshChunk(LevelChunk chunk) {
        ChunkPos chunkPos = chunk.getPos();
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            if (section.hasOnlyAir() || !section.maybeHas(LanternChainHelper::isSupportedHangingLantern)) {
                continue;
            }
            int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(index));
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (LanternChainHelper.isSupportedHangingLantern(section.getBlockState(x, y, z))) {
                            BlockPos pos = new BlockPos(chunkPos.getMinBlockX() + x, baseY + y, chunkPos.getMinBlockZ() + z);
                            chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
                        }
                    }
                }
            }
        }
    }
}
