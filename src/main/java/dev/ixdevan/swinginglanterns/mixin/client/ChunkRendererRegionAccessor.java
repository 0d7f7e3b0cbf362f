/*
 * Gives client code the Level that a render chunk region was built from, read through a generated
 * accessor on the region.
 */
package dev.ixdevan.swinginglanterns.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(RenderChunkRegion.class)
public interface ChunkRendererRegionAccessor {
	@Accessor("level")
	Level swinginglanterns$getWorld();
}
