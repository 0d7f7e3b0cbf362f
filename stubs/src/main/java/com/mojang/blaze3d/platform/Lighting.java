package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's GUI lighting setup; there is no GPU, so it does nothing. */
public final class Lighting {
    private Lighting() {
    }

    public static void setupFor3DItems() {
    }

    public static void setupForFlatItems() {
    }
}
