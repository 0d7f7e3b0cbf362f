package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for Mojang's vertex buffer: keeps each vertex's position after its pose, no GPU. */
public class BufferBuilder implements VertexConsumer {
    private final List<Vector3f> vertices = new ArrayList<>();

    public List<Vector3f> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(pose.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    /**
     * Colour and normal are dropped, unlike Mojang's builder, which stores them per vertex.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
