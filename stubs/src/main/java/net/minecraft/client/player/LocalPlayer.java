package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's client player; keeps the last action-bar message. */
public class LocalPlayer extends Entity {
    private Component actionBar;

    public LocalPlayer(BlockPos position) {
        super(position);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Non-overlay messages are dropped, while Minecraft shows them in chat.
        if (overlay) {
            actionBar = message;
        }
    }

    public Component getActionBar() {
        return actionBar;
    }
}
