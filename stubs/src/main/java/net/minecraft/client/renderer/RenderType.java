/*
 * Holds only a name; Minecraft's render types also carry a vertex format, a draw mode and render
 * state.
 */
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's render type: one shared object per name, naming a buffer. */
public final class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    private static RenderType named(String name) {
        return TYPES.computeIfAbsent(name, RenderType::new);
    }

    public static RenderType cutout() {
        return named("cutout");
    }

    public static RenderType lines() {
        return named("lines");
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return named("entity_cutout_no_cull:" + texture);
    }

    public static RenderType crumbling(ResourceLocation texture) {
        return named("crumbling:" + texture);
    }

    @Override
    public String toString() {
        return name;
    }
}
