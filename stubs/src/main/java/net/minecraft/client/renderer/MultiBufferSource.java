package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's buffer source: one recording buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new HashMap<>();

        @Override
        public BufferBuilder getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, ignored -> new BufferBuilder());
        }

        /** Nothing is drawn here; the vertices stay until the next frame clears them. */
        public void endBatch() {
        }

        public void clear() {
            buffers.clear();
        }
    }
}
