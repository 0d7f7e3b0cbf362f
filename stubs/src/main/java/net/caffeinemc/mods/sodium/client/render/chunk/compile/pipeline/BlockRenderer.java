package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Sodium's chunk block renderer: keeps the position of each block it meshed. */
public class BlockRenderer {
    private final List<BlockPos> meshed = new ArrayList<>();

    public void renderModel(BakedModel model, BlockState state, BlockPos pos, BlockPos origin) {
        meshed.add(pos.immutable());
    }

    public List<BlockPos> getMeshed() {
        return meshed;
    }
}
