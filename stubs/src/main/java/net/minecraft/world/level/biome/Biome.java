package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's biome: only what falls from its sky. */
public class Biome {
    private final Precipitation precipitation;

    public Biome(Precipitation precipitation) {
        this.precipitation = precipitation;
    }

    public boolean hasPrecipitation() {
        return precipitation != Precipitation.NONE;
    }

    /**
     * Ignores pos, while Minecraft's version picks rain or snow by the temperature there.
     */
    public Precipitation getPrecipitationAt(BlockPos pos) {
        return precipitation;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
