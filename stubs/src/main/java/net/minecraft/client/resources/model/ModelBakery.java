package net.minecraft.client.resources.model;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's model bakery: the ten block-breaking render types. */
public final class ModelBakery {
    public static final List<RenderType> DESTROY_TYPES = IntStream.range(0, 10)
        .mapToObj(stage -> RenderType.crumbling(ResourceLocation.fromNamespaceAndPath("minecraft", "block/destroy_stage_" + stage)))
        .toList();

    /**
     * No instances, unlike Minecraft's model bakery.
     */
    private ModelBakery() {
    }
}
