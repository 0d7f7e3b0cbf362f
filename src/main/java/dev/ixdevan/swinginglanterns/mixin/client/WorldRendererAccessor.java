/*
 * Lets client code read the level renderer's block-breaking progress: a map from a block position
 * packed into a long to the sorted set of destruction entries at that position.
 */
package dev.ixdevan.swinginglanterns.mixin.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.SortedSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.server.level.BlockDestructionProgress;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(LevelRenderer.class)
public interface WorldRendererAccessor {
	@Accessor("destructionProgress")
	Long2ObjectMap<SortedSet<BlockDestructionProgress>> swinginglanterns$getBlockBreakingProgressions();
}
