package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's input constants (GLFW key codes). */
public final class InputConstants {
    public static final int KEY_F9 = 298;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
