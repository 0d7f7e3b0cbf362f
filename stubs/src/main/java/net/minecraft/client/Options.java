package net.minecraft.client;

/** Stand-in for Minecraft's options: the render distance in chunks. */
public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
