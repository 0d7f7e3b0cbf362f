package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** Stand-in for Minecraft's shared block state properties. */
public final class BlockStateProperties {
    /**
     * Unlike Minecraft's, no allowed values listed.
     */
    public static final Property<Boolean> HANGING = new Property<>("hanging");
    public static final Property<Direction.Axis> AXIS = new Property<>("axis");

    private BlockStateProperties() {
    }
}
