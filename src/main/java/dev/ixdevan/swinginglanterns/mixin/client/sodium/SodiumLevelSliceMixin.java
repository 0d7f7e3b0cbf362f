/*
 * Replaces hidden chains with air in Sodium's LevelSlice under the net/caffeinemc path, the block
 * view used when chunk meshes are compiled. The BlockPos overload and the x, y, z overload are
 * each patched after they return, which keeps the two ways of asking for a block consistent.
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
@Mixin(targets = "net/caffeinemc/mods/sodium/client/world/LevelSlice", remap = false)
public class SodiumLevelSliceMixin {
	@Inject(method = "getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;", at = @At("RETURN"), cancellable = true)
	private void swinginglanterns$hideChain(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
		BlockState state = cir.getReturnValue();
		// Air's default state is returned in place of the chain, so the mesher treats the position
		// as empty.
		if (ClientLanternChainHelper.shouldHideChain((BlockGetter) this, pos, state)) {
			cir.setReturnValue(Blocks.AIR.defaultBlockState());
		}
	}

	@Inject(method = "getBlockState(III)Lnet/minecraft/world/level/block/state/BlockState;", at = @At("RETURN"), cancellable = true)
	private void swinginglanterns$hideChain(int x, int y, int z, CallbackInfoReturnable<BlockState> cir) {
		BlockState state = cir.getReturnValue();
		// This overload builds its own BlockPos, so both hooks call the helper with the same kind
		// of arguments.
		if (ClientLanternChainHelper.shouldHideChain((BlockGetter) this, new BlockPos(x, y, z), state)) {
			cir.setReturnValue(Blocks.AIR.defaultBlockState());
		}
	}
}
