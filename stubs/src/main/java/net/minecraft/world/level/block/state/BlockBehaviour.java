package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's block behaviour: a shape, the tags a block is in, and its render shape. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    public static class Properties {
        final VoxelShape shape;
        final Set<ResourceLocation> tags;

        public Properties(VoxelShape shape, ResourceLocation... tags) {
            this.shape = shape;
            this.tags = Set.of(tags);
        }
    }
}
