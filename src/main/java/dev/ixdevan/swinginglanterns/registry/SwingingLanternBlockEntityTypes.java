/*
 * Registers the block entity type behind swinging lanterns, valid on the plain lantern, the soul
 * lantern and whatever copper lanterns the running game defines. Registration happens in the
 * static initializer of LANTERN, so calling the empty init() is what loads the class and triggers
 * it.
 */
package dev.ixdevan.swinginglanterns.registry;

import dev.ixdevan.swinginglanterns.SwingingLanterns;
import dev.ixdevan.swinginglanterns.blockentity.SwingingLanternBlockEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SwingingLanternBlockEntityTypes {
	public static final BlockEntityType<SwingingLanternBlockEntity> LANTERN = Registry.register(
		BuiltInRegistries.BLOCK_ENTITY_TYPE,
		ResourceLocation.fromNamespaceAndPath(SwingingLanterns.MOD_ID, "lantern"),
		FabricBlockEntityTypeBuilder.create(SwingingLanternBlockEntity::new, lanternBlocks()).build()
	);

	private SwingingLanternBlockEntityTypes() {}

	public static void init() {}

	private static Block[] lanternBlocks() {
		ArrayList<Block> blocks = new ArrayList<>();
		blocks.add(Blocks.LANTERN);
		blocks.add(Blocks.SOUL_LANTERN);
		addCopperLanterns(blocks);
		return blocks.toArray(Block[]::new);
	}

	private static void addCopperLanterns(List<Block> blocks) {
		try {
			// Reading COPPER_LANTERNS by reflection keeps this working when Blocks has no such
			// field; in that case the catch leaves the list with just the two lanterns.
			Field field = Blocks.class.getDeclaredField("COPPER_LANTERNS");
			field.setAccessible(true);
			Object value = field.get(null);
			// Only an Iterable value is walked, and only its Block entries are added.
			if (value instanceof Iterable<?> iterable) {
				for (Object entry : iterable) {
					if (entry instanceof Block block) {
						blocks.add(block);
					}
				}
			}
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			// Without the field only the plain and soul lanterns are used.
		}
	}
}
