package net.minecraft.client.resources.model;

import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's baked block model: the block's box. */
public record BakedModel(VoxelShape shape) {
}
