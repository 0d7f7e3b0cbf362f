package dev.ixdevan.swinginglanterns.client.util;

import dev.ixdevan.swinginglanterns.util.LanternBlockEntityRefresher;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;

/**
 * Client side of the refresher: chunks from the server can arrive without block-entity data for
 * lanterns, so each loaded chunk gets its lantern block entities here and they swing and feed the
 * chain cache.
 */
@Environment(EnvType.CLIENT)
public final class ClientLanternBlockEntityRefresher {
    private ClientLanternBlockEntityRefresher() {
    }

    public static void init() {
        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) -> LanternBlockEntityRefresher.refreshChunk(chunk));
    }
}
