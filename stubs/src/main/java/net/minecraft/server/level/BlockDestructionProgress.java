package net.minecraft.server.level;

/** Stand-in for Minecraft's block-breaking progress of one breaker, ordered by breaker id. */
public class BlockDestructionProgress implements Comparable<BlockDestructionProgress> {
    private final int id;
    private final int progress;

    public BlockDestructionProgress(int id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public int compareTo(BlockDestructionProgress other) {
        return Integer.compare(id, other.id);
    }
}
