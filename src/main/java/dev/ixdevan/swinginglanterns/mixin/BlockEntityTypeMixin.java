/*
 * Hooks BlockEntityType.isValid so that the LANTERN block entity type accepts hanging lantern
 * states, and lets the override config veto blocks or admit extra ones. Every other block entity
 * type returns at once with its normal result.
 */
package dev.ixdevan.swinginglanterns.mixin;

import dev.ixdevan.swinginglanterns.SwingingLanterns;
import dev.ixdevan.swinginglanterns.config.LanternOverrideConfig;
import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;

import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockEntityType.class)
public class BlockEntityTypeMixin {
    @Inject(method = "isValid(Lnet/minecraft/world/level/block/state/BlockState;)Z", at = @At("HEAD"), cancellable = true)
    private void swinginglanterns$allowLanternBlocks(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        // The cast to Object is needed so the compiler allows comparing this mixin instance
        // against a BlockEntityType.
        if ((Object) this != SwingingLanternBlockEntityTypes.LANTERN) {
            return;
        }

        LanternOverrideConfig overrides = SwingingLanterns.LANTERN_OVERRIDE_CONFIG;
        // While the config is still null, only the lantern check below applies.
        if (overrides != null) {
            LanternOverrideConfig.Decision decision = overrides.getDecision(state);
            if (decision == LanternOverrideConfig.Decision.FORCE_DISABLE) {
                cir.setReturnValue(false);
                return;
            }
            if (decision == LanternOverrideConfig.Decision.FORCE_ENABLE) {
                // Forced blocks qualify only when they have a HANGING property set to true; a
                // block without that property is rejected.
                cir.setReturnValue(state.hasProperty(BlockStateProperties.HANGING)
                    && state.getValue(BlockStateProperties.HANGING));
                return;
            }
        }

        // When no value is set here, the call is not cancelled and the normal isValid check
        // decides, for example for a standing lantern.
        if (state.getBlock() instanceof LanternBlock && state.getValue(LanternBlock.HANGING)) {
            cir.setReturnValue(true);
        }
    }
}
