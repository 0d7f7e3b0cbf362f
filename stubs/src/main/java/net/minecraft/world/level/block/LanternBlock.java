package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's lantern: standing by default, HANGING under a block. */
public class LanternBlock extends Block {
    public static final Property<Boolean> HANGING = BlockStateProperties.HANGING;

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(HANGING, false);
    }
}
