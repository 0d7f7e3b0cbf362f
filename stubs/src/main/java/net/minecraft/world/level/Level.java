package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's level: loaded chunks, time, weather, one biome, sky light (straight down
 * from the open sky, then spreading sideways one level less a block, stopped by stone) and ray clips,
 * all computed from the blocks placed in it.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));

    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Holder<Biome> biome;
    private final Random random = new Random();
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean hasSkyLight, Biome.Precipitation precipitation) {
        this.dimension = dimension;
        this.dimensionType = new DimensionType(hasSkyLight);
        this.biome = new Holder<>(new Biome(precipitation));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public Random getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    /** The chunk at these chunk coordinates, or null when it is not loaded. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    public Collection<LevelChunk> getLoadedChunks() {
        return chunks.values();
    }

    /** Adds a chunk as it comes from disk or the network, then fires this side's load event. */
    public void loadChunk(LevelChunk chunk) {
        store(chunk);
        onChunkLoaded(chunk);
    }

    private LevelChunk store(LevelChunk chunk) {
        chunks.put(ChunkPos.asLong(chunk.getPos().x, chunk.getPos().z), chunk);
        return chunk;
    }

    protected abstract void onChunkLoaded(LevelChunk chunk);

    protected void onBlockChanged(BlockPos pos) {
    }

    private LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        return chunk != null ? chunk.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        return chunk != null ? chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE) : null;
    }

    /**
     * Sets a block as the game does: a changed block loses its block entity, a kept one gets the
     * new state, and an EntityBlock state without one gets what newBlockEntity gives. An unloaded
     * chunk is created empty first, without a load event.
     */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        LevelChunk chunk = getChunkAt(pos);
        if (chunk == null) {
            chunk = store(new LevelChunk(this, new ChunkPos(pos)));
        }
        BlockState previous = chunk.getBlockState(pos);
        chunk.setBlockState(pos, state);
        BlockEntity existing = chunk.getBlockEntities().get(pos);
        if (existing != null && previous.getBlock() != state.getBlock()) {
            chunk.removeBlockEntity(pos);
        } else if (existing != null) {
            existing.setBlockState(state);
        }
        chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        onBlockChanged(pos);
    }

    /**
     * Sky light: 15 where the sky lights the level and no block stands above; elsewhere 15 less the
     * fewest steps through blocks that let light through (all but stone) to such a place, 0 when
     * none lies within 15 steps.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer != LightLayer.SKY || !dimensionType.hasSkyLight()) {
            return 0;
        }
        Set<BlockPos> reached = new HashSet<>(List.of(pos));
        List<BlockPos> front = List.of(pos);
        for (int steps = 0; steps < 15; steps++) {
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos place : front) {
                if (getBlockState(place).getBlock() == Blocks.STONE) {
                    continue;
                }
                if (openToSky(place)) {
                    return 15 - steps;
                }
                for (Direction direction : Direction.values()) {
                    BlockPos neighbour = place.relative(direction);
                    if (reached.add(neighbour)) {
                        next.add(neighbour);
                    }
                }
            }
            front = next;
        }
        return 0;
    }

    private boolean openToSky(BlockPos pos) {
        int top = SectionPos.sectionToBlockCoord(LevelChunk.MIN_SECTION + LevelChunk.SECTION_COUNT);
        for (int y = pos.getY() + 1; y < top; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                return false;
            }
        }
        return true;
    }

    /** Walks the blocks the ray crosses, in order, and returns the first box it enters. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = delta[axis] > 0 ? 1 : -1;
            span[axis] = delta[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta[axis]);
            double boundary = delta[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = delta[axis] == 0 ? Double.POSITIVE_INFINITY : boundary * span[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = getBlockState(pos).getCollisionShape(this, pos).clip(from, to, pos);
            if (hit != null) {
                return hit;
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) {
                return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
            }
            cell[axis] += step[axis];
            next[axis] += span[axis];
        }
    }
}
