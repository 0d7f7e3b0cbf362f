package net.minecraft.client.renderer;

/** Stand-in for Minecraft's render buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /**
     * Only the main buffer source exists here; Minecraft also keeps crumbling and outline sources.
     */
    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
