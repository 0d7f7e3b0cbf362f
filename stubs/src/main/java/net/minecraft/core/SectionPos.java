package net.minecraft.core;

/** Stand-in for Minecraft's section coordinates: 16 blocks a section on each axis. */
public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }

    public static int sectionToBlockCoord(int sectionCoord) {
        return sectionCoord << 4;
    }
}
