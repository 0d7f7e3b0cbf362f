package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stand-in for Minecraft's particle engine: keeps where crack particles were spawned. */
public class ParticleEngine {
    private final List<BlockPos> cracks = new ArrayList<>();

    public void crack(BlockPos pos, Direction side) {
        cracks.add(pos.immutable());
    }

    public List<BlockPos> getCracks() {
        return cracks;
    }
}
