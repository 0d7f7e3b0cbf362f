package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's block state property; each one is a single shared object. */
public final class Property<T extends Comparable<T>> {
    private final String name;

    public Property(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
