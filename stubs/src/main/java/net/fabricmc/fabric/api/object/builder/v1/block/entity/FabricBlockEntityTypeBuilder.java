package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Fabric API's block entity type builder: a type valid for the given blocks. */
public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
    private final Set<Block> blocks;

    private FabricBlockEntityTypeBuilder(Set<Block> blocks) {
        this.blocks = blocks;
    }

    /**
     * The factory is dropped, unlike Fabric API's builder, whose type uses it to create block
     * entities.
     */
    public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
        return new FabricBlockEntityTypeBuilder<>(Set.of(blocks));
    }

    public BlockEntityType<T> build() {
        return new BlockEntityType<>(blocks);
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
