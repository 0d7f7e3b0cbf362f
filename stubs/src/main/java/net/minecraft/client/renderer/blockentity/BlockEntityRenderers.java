package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Stand-in for Minecraft's renderer registry: the provider per block entity type. */
public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The renderer for this type made by its provider, or null when none is registered. */
    public static BlockEntityRenderer<?> create(BlockEntityType<?> type, BlockEntityRendererProvider.Context context) {
        BlockEntityRendererProvider<?> provider = PROVIDERS.get(type);
        return provider != null ? provider.create(context) : null;
    }
}
