package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's loaded chunk: sections of blocks from y -64 to 319 and the block
 * entities. setBlockState stores a block only, as chunk data read from disk or the network does.
 */
public class LevelChunk {
    public static final int MIN_SECTION = -4;
    public static final int SECTION_COUNT = 24;

    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[SECTION_COUNT];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        for (int i = 0; i < SECTION_COUNT; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getSectionYFromSectionIndex(int index) {
        return MIN_SECTION + index;
    }

    private LevelChunkSection sectionAt(int y) {
        int index = SectionPos.blockToSectionCoord(y) - MIN_SECTION;
        return index >= 0 && index < SECTION_COUNT ? sections[index] : null;
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection section = sectionAt(pos.getY());
        return section != null ? section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15) : Blocks.AIR.defaultBlockState();
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        sectionAt(pos.getY()).setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** IMMEDIATE creates the entity an EntityBlock state asks for when none is there yet. */
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        // Unlike Minecraft, a stored entity flagged removed is returned rather than dropped, and a
        // created entity is read back from the map, so a refused one gives null.
        BlockEntity blockEntity = blockEntities.get(pos);
        BlockState state = getBlockState(pos);
        if (blockEntity == null && creationType == EntityCreationType.IMMEDIATE && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
            if (created != null) {
                addAndRegisterBlockEntity(created);
                blockEntity = blockEntities.get(pos);
            }
        }
        return blockEntity;
    }

    /** An entity whose type does not accept the block state at its position is refused. */
    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        // Minecraft also logs refusals, copies the chunk's state into the entity and clears its
        // removed flag; this only checks the type and sets the level.
        if (!blockEntity.getType().isValid(getBlockState(blockEntity.getBlockPos()))) {
            return;
        }
        blockEntity.setLevel(level);
        removeBlockEntity(blockEntity.getBlockPos());
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public enum EntityCreationType {
        IMMEDIATE,
        CHECK
    }
}
