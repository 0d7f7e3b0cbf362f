package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's entity: only where it stands. */
public class Entity {
    private final BlockPos position;

    public Entity(BlockPos position) {
        this.position = position;
    }

    public BlockPos blockPosition() {
        return position;
    }
}
