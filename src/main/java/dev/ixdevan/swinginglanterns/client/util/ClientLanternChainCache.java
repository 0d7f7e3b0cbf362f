/*
 * Keeps a client-side set of packed block positions for chain blocks hanging above supported
 * lanterns, so rendering can hide them while chain-swing mode is on. update rebuilds the set by
 * scanning loaded full chunks around the camera, and skips repeat calls within one game tick. It
 * swaps the new set in only when its size or an order-dependent hash differs, then marks the
 * affected render sections dirty. shouldHide reads the published set, and clear empties it and
 * dirties the sections that had hidden chains. All state is static and shared by every caller.
 */
package dev.ixdevan.swinginglanterns.client.util;

import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;
import dev.ixdevan.swinginglanterns.util.LanternChainHelper;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Tracks hidden chain blocks when chain-swing mode is enabled.
 */
@Environment(EnvType.CLIENT)
public final class ClientLanternChainCache {

    /**
     * Shared empty set used whenever nothing is hidden. The shown code never adds to it.
     */
    private static final LongOpenHashSet EMPTY = new LongOpenHashSet(0);
    /**
     * Replaced as a whole rather than edited in place, and volatile, so a thread calling
     * shouldHide sees either the old set or the finished new one.
     */
    private static volatile LongOpenHashSet hiddenChains = EMPTY;
    /**
     * Long.MIN_VALUE never equals a real game time, so the first update after a reset always runs.
     */
    private static long lastUpdateTick = Long.MIN_VALUE;
    /**
     * Fingerprint of the published set, compared with a freshly built one to decide whether
     * anything changed.
     */
    private static long lastHash = 0;
    private static int lastSize = 0;

    private ClientLanternChainCache() {
    }

    /** Returns true if the chain block should be hidden during rendering. */
    public static boolean shouldHide(BlockPos pos) {
        return pos != null && hiddenChains.contains(pos.asLong());
    }

    /** Updates the hidden-chain set and schedules re-render when changed. */
    public static void update(ClientLevel world) {
        if (world == null) {
            clear(null);
            return;
        }

        if (!LanternChainHelper.isChainSwingEnabled()) {
            clear(world);
            return;
        }

        // Several callers in the same tick cost one scan. clear resets this so the next call
        // rescans.
        long tick = world.getGameTime();
        if (tick == lastUpdateTick) {
            return;
        }
        lastUpdateTick = tick;

        LongOpenHashSet next = new LongOpenHashSet();
        // Starts at 1 and folds in each newly added position as 31 * hash + mix(position), so the
        // result depends on the order positions are first added.
        long hash = 1L;

        Minecraft client = Minecraft.getInstance();
        // Falls back to the player when there is no camera entity. With neither, nothing can be
        // centred, so the cache is cleared.
        Entity cameraEntity = client != null ? client.getCameraEntity() : null;
        if (cameraEntity == null && client != null) {
            cameraEntity = client.player;
        }
        if (cameraEntity == null) {
            clear(world);
            return;
        }

        int viewDistance = client != null ? client.options.renderDistance().get() : 0;
        // Scans at least a 5x5 chunk square. For example, a render distance of 12 gives radius 12
        // and a 25x25 square of 625 chunks around the camera's chunk.
        int radius = Math.max(2, viewDistance);
        ChunkPos center = new ChunkPos(cameraEntity.blockPosition());

        for (int z = center.z - radius; z <= center.z + radius; z++) {
            for (int x = center.x - radius; x <= center.x + radius; x++) {
                // Passing false only returns chunks already loaded at FULL status and loads none.
                // Missing chunks are skipped.
                LevelChunk chunk = world.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (chunk == null) continue;

                for (BlockEntity entity : chunk.getBlockEntities().values()) {
                    // Only live swinging-lantern block entities count. The block state is then
                    // re-checked, because the entity alone does not prove a supported hanging
                    // lantern is still there.
                    if (!(entity instanceof SwingingLanternBlockEntity) || entity.isRemoved()) {
                        continue;
                    }
                    BlockPos pos = entity.getBlockPos();
                    BlockState state = world.getBlockState(pos);
                    if (!LanternChainHelper.isSupportedHangingLantern(state)) continue;

                    // Every chain above the lantern is hidden. For example, a lantern at y=64 with
                    // a count of 3 hides y=65, 66 and 67.
                    int chainCount = LanternChainHelper.countChainAbove(world, pos);
                    for (int i = 1; i <= chainCount; i++) {
                        BlockPos chainPos = pos.above(i);
                        long value = chainPos.asLong();
                        // add returns false for a position already collected, for instance one
                        // reached from two lanterns, so duplicates do not change the hash.
                        if (next.add(value)) {
                            hash = 31L * hash + mix(value);
                        }
                    }
                }
            }
        }

        int size = next.size();
        // Same size and hash counts as unchanged: the old set stays published, the new one is
        // dropped, and no sections rebuild.
        if (size == lastSize && hash == lastHash) {
            return;
        }

        LongOpenHashSet previous = hiddenChains;
        hiddenChains = next;
        lastSize = size;
        lastHash = hash;

        if (world != null && !previous.isEmpty()) {
            // The union is dirtied, so chains that stopped being hidden reappear and newly hidden
            // ones disappear.
            LongOpenHashSet rerender = new LongOpenHashSet(previous);
            rerender.addAll(next);
            scheduleRerenders(world, rerender);
        } else if (world != null && !next.isEmpty()) {
            scheduleRerenders(world, next);
        }
    }

    public static void clear() {
        clear(null);
    }

    /**
     * Resets change detection along with the set. Sections are dirtied only when a level is given
     * and something was hidden.
     */
    public static void clear(ClientLevel world) {
        LongOpenHashSet previous = hiddenChains;
        hiddenChains = EMPTY;
        lastUpdateTick = Long.MIN_VALUE;
        lastHash = 0;
        lastSize = 0;

        if (world != null && !previous.isEmpty()) {
            scheduleRerenders(world, previous);
        }
    }

    private static void scheduleRerenders(ClientLevel world, LongOpenHashSet positions) {
        LongIterator iterator = positions.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = BlockPos.of(iterator.nextLong());
            // Block coordinates become section coordinates by dividing by 16 and rounding down.
            // For example, block (-1, 67, 20) is section (-1, 4, 1), and that section and its
            // neighbours are rebuilt.
            world.setSectionDirtyWithNeighbors(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()));
        }
    }

    /**
     * Shift-xor-multiply rounds spread the bits of packed positions, so nearby blocks give very
     * different hash terms.
     */
    private static long mix(long value) {
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        return value;
    }
}
