/*
 * Turns LanternBlock into an EntityBlock so that hanging lanterns get a SwingingLanternBlockEntity
 * and their block model is hidden, while standing lanterns keep normal behavior with no entity. No
 * ticker is supplied for any state.
 */
package dev.ixdevan.swinginglanterns.mixin;

import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LanternBlock.class)
public abstract class LanternBlockMixin extends Block implements EntityBlock {
    /**
     * Exists only to satisfy the Block superclass so the mixin compiles.
     */
    protected LanternBlockMixin(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Standing lanterns get no entity, which matches the HANGING requirement of the LANTERN
        // type check in the block entity type mixin.
        if (!state.getValue(LanternBlock.HANGING)) {
            return null; // only hanging lanterns
        }
        return new SwingingLanternBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        if (state.getValue(LanternBlock.HANGING)) {
            // A hanging lantern's block model is not drawn, so any visible lantern has to come
            // from elsewhere.
            return RenderShape.INVISIBLE;
        }
        return super.getRenderShape(state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState state, BlockEntityType<T> type) {
        // Returning null for every state and type means the lantern entity is never ticked through
        // a block entity ticker.
        return null;
    }
}
