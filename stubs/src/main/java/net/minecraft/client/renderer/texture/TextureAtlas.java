package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's texture atlas ids. */
public final class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

    /**
     * No instances, unlike Minecraft's atlases.
     */
    private TextureAtlas() {
    }
}
