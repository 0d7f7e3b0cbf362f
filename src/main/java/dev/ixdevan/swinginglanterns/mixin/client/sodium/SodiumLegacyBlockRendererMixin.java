/*
 * Applies the same chain skip to the BlockRenderer under the me/jellysquid package path. It
 * cancels renderModel at its head when the helper says the block at that position is a hidden
 * chain.
 */
package dev.ixdevan.swinginglanterns.mixin.client.sodium;

import dev.ixdevan.swinginglanterns.client.util.ClientLanternChainHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(targets = "me/jellysquid/mods/sodium/client/render/chunk/compile/pipeline/BlockRenderer", remap = false)
public class SodiumLegacyBlockRendererMixin {
	/**
	 * Because model is coerced to Object, this class compiles without Sodium's model class.
	 */
	@Inject(method = "renderModel", at = @At("HEAD"), cancellable = true)
	private void swinginglanterns$skipChain(
		@Coerce Object model,
		BlockState state,
		BlockPos pos,
		BlockPos origin,
		CallbackInfo ci
	) {
		if (ClientLanternChainHelper.shouldHideChainCached(pos, state)) {
			ci.cancel();
		}
	}
}
