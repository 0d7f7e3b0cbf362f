package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's blocks: the few the mod, the tests and the start use, under minecraft: ids. */
public final class Blocks {
    private static final VoxelShape FULL = VoxelShape.box(0, 0, 0, 16, 16, 16);
    /**
     * One box for every lantern state, while Minecraft's lantern shape joins two boxes and shifts
     * when hanging.
     */
    private static final VoxelShape LANTERN_SHAPE = VoxelShape.box(5, 1, 5, 11, 9, 11);

    public static final Block AIR = register("air", new Block(new Properties(VoxelShape.EMPTY)));
    public static final Block STONE = register("stone", new Block(new Properties(FULL)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(new Properties(FULL, id("leaves"))));
    public static final Block LANTERN = register("lantern", new LanternBlock(new Properties(LANTERN_SHAPE)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(new Properties(LANTERN_SHAPE)));
    public static final Block CHAIN = register("chain", new ChainBlock(new Properties(VoxelShape.box(6.5, 0, 6.5, 9.5, 16, 9.5))));

    private Blocks() {
    }

    /** Loading this class registers the blocks. */
    public static void bootstrap() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id(path), block);
    }
}
