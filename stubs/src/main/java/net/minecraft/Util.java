package net.minecraft;

import java.util.function.LongSupplier;

/** Stand-in for Minecraft's Util clock; tests and the start may swap the time source. */
public final class Util {
    public static LongSupplier timeSource = System::currentTimeMillis;

    private Util() {
    }

    public static long getMillis() {
        return timeSource.getAsLong();
    }
}
