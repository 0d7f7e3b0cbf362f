package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

/** Stand-in for Fabric API's key binding registration. */
public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping mapping) {
        KeyMapping.register(mapping);
        return mapping;
    }
}
