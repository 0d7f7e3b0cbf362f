package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's camera: at the centre of the player's block, or the origin. */
public class Camera {
    public Vec3 getPosition() {
        Minecraft client = Minecraft.getInstance();
        return client.player != null ? Vec3.atCenterOf(client.player.blockPosition()) : Vec3.ZERO;
    }
}
