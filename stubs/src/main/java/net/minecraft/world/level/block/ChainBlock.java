package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's chain: vertical (axis Y) by default. */
public class ChainBlock extends Block {
    public static final Property<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public ChainBlock(Properties properties) {
        super(properties);
        // Unlike Minecraft's chain, no waterlogged property here.
        registerDefaultState(AXIS, Direction.Axis.Y);
    }
}
