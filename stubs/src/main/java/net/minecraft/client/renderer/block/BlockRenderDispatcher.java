package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's block renderer: draws a state's box, skipping INVISIBLE states as the game does. */
public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BakedModel getBlockModel(BlockState state) {
        // The model is only the state's collision box, not the baked model Minecraft takes from
        // its model manager.
        return new BakedModel(state.getCollisionShape(null, null));
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        if (state.getRenderShape() != RenderShape.INVISIBLE) {
            VertexConsumer consumer = buffers.getBuffer(ItemBlockRenderTypes.getRenderType(state, false));
            modelRenderer.renderModel(poseStack.last(), consumer, state, getBlockModel(state), 1.0F, 1.0F, 1.0F, light, overlay);
        }
    }

    public void renderBreakingTexture(BlockState state, BlockPos pos, BlockGetter level, PoseStack poseStack, VertexConsumer consumer) {
        modelRenderer.renderModel(poseStack.last(), consumer, state, getBlockModel(state), 1.0F, 1.0F, 1.0F, 0, 0);
    }
}
