/*
 * Turns chains that should be hidden into air inside the slice of world that Sodium reads while
 * building chunk meshes. Both getBlockState overloads are hooked at return, so a lookup by
 * BlockPos and one by raw coordinates give the same answer, and a hidden chain cannot come back
 * through either.
 */
package dev.ixdevan.swinginglanterns.mixin.client.sodium;

import dev.ixdevan.swinginglanterns.client.util.ClientLanternChainHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(targets = "net/caffeinemc/mods/sodium/client/world/WorldSlice", remap = false)
public class SodiumCaffeinemcWorldSliceMixin {
	@Inject(method = "getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;", at = @At("RETURN"), cancellable = true)
	private void swinginglanterns$hideChain(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
		BlockState state = cir.getReturnValue();
		// The slice itself is handed to the helper as the world, so any block the helper reads
		// comes from the same snapshot.
		if (ClientLanternChainHelper.shouldHideChain((BlockGetter) this, pos, state)) {
			cir.setReturnValue(Blocks.AIR.defaultBlockState());
		}
	}

	@Inject(method = "getBlockState(III)Lnet/minecraft/world/level/block/state/BlockState;", at = @At("RETURN"), cancellable = true)
	private void swinginglanterns$hideChain(int x, int y, int z, CallbackInfoReturnable<BlockState> cir) {
		BlockState state = cir.getReturnValue();
		// The coordinates are wrapped in a new BlockPos because the helper takes a position
		// object.
		if (ClientLanternChainHelper.shouldHideChain((BlockGetter) this, new BlockPos(x, y, z), state)) {
			cir.setReturnValue(Blocks.AIR.defaultBlockState());
		}
	}
}
