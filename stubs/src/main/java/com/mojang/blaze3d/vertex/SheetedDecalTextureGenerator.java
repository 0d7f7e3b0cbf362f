package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/**
 * Stand-in for Mojang's decal texture generator: the stand-in buffers keep no texture
 * coordinates, so it hands each vertex on to the buffer it wraps unchanged.
 */
public class SheetedDecalTextureGenerator implements VertexConsumer {
    private final VertexConsumer delegate;

    public SheetedDecalTextureGenerator(VertexConsumer delegate, PoseStack.Pose pose, float textureScale) {
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        delegate.addVertex(pose, x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        delegate.setColor(red, green, blue, alpha);
        return this;
    }

    @Override
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        delegate.setNormal(pose, x, y, z);
        return this;
    }
}
