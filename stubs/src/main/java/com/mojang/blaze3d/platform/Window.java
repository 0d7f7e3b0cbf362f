package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's game window: a fixed GUI-scaled size. */
public class Window {
    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }
}
