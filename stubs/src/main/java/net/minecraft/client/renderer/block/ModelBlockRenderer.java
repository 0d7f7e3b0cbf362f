package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's model renderer: emits the eight corners of the model's box through the pose. */
public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float red, float green, float blue, int light, int overlay) {
        VoxelShape box = model.shape();
        for (int corner = 0; corner < 8; corner++) {
            float x = (float) ((corner & 1) == 0 ? box.min(Direction.Axis.X) : box.max(Direction.Axis.X));
            float y = (float) ((corner & 2) == 0 ? box.min(Direction.Axis.Y) : box.max(Direction.Axis.Y));
            float z = (float) ((corner & 4) == 0 ? box.min(Direction.Axis.Z) : box.max(Direction.Axis.Z));
            // Colour, light and overlay are ignored and only corner positions are written, while
            // Minecraft writes textured, lit quads for each face.
            consumer.addVertex(pose.pose(), x, y, z);
        }
    }
}
