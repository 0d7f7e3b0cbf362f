package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's block layer lookup: every block here draws in the cutout layer. */
public final class ItemBlockRenderTypes {
    private ItemBlockRenderTypes() {
    }

    public static RenderType getRenderType(BlockState state, boolean cull) {
        return RenderType.cutout();
    }
}
