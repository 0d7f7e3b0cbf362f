/*
 * Makes the client chunk supply a lantern block entity when one is requested at a supported
 * hanging lantern that has none. The hook runs after the chunk's own lookup. Only an empty result
 * at a lantern state is replaced, with a new entity that is also added to the chunk, so later
 * lookups at that spot return the same object.
 */
package dev.ixdevan.swinginglanterns.mixin.client;

import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;
import dev.ixdevan.swinginglanterns.util.LanternChainHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(LevelChunk.class)
public class WorldChunkMixin {
	@Inject(method = "getBlockEntity(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/chunk/LevelChunk$EntityCreationType;)Lnet/minecraft/world/level/block/entity/BlockEntity;", at = @At("RETURN"), cancellable = true)
	private void swinginglanterns$ensureLanternBlockEntity(BlockPos pos, LevelChunk.EntityCreationType creationType, CallbackInfoReturnable<BlockEntity> cir) {
		// Any block entity already found, lantern or not, is returned unchanged.
		if (cir.getReturnValue() != null) {
			return;
		}

		LevelChunk chunk = (LevelChunk) (Object) this;
		BlockState state = chunk.getBlockState(pos);
		if (!isSupportedHangingLantern(state)) {
			return;
		}

		// immutable() keeps the stored position fixed even if the caller passed a mutable one that
		// it goes on changing.
		SwingingLanternBlockEntity lantern = new SwingingLanternBlockEntity(pos.immutable(), state);
		chunk.addAndRegisterBlockEntity(lantern);
		cir.setReturnValue(lantern);
	}

	private static boolean isSupportedHangingLantern(BlockState state) {
		return LanternChainHelper.isSupportedHangingLantern(state);
	}
}
