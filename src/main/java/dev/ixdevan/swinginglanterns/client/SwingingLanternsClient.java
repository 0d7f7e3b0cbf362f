/*
 * Client entry point that registers the lantern block entity renderer, starts the client
 * refresher, optionally binds a debug overlay key, and hooks per-tick chain cache upkeep plus HUD
 * and world debug rendering. It reads SwingingLanterns.CONFIG to decide on the key, and a config
 * that was never loaded simply leaves the key unregistered.
 */
package dev.ixdevan.swinginglanterns.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ixdevan.swinginglanterns.SwingingLanterns;
import dev.ixdevan.swinginglanterns.client.debug.LanternDebugTracker;
import dev.ixdevan.swinginglanterns.client.render.SwingingLanternRenderer;
import dev.ixdevan.swinginglanterns.client.util.ClientLanternBlockEntityRefresher;
import dev.ixdevan.swinginglanterns.client.util.ClientLanternChainCache;
import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

@Environment(EnvType.CLIENT)
public final class SwingingLanternsClient implements ClientModInitializer {
    private static KeyMapping debugOverlayKey;

    @Override
    public void onInitializeClient() {
        BlockEntityRenderers.register(SwingingLanternBlockEntityTypes.LANTERN, SwingingLanternRenderer::new);
        ClientLanternBlockEntityRefresher.init();

        // A missing config is treated as disabled, so the key binding is created only when the
        // config exists and opts in.
        boolean enableDebugKey = SwingingLanterns.CONFIG != null
                && SwingingLanterns.CONFIG.debugOverlayKeybindEnabled;

        if (enableDebugKey) {
            debugOverlayKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                    "key.swinginglanterns.debug_overlay",
                    InputConstants.Type.KEYSYM,
                    InputConstants.KEY_F9,
                    "key.categories.misc"));

            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                // consumeClick is drained in a loop so that several presses queued within one tick
                // each toggle the overlay, which means two presses cancel out.
                while (debugOverlayKey != null && debugOverlayKey.consumeClick()) {
                    LanternDebugTracker.toggle();
                }
            });
        } else {
            debugOverlayKey = null;
        }

        // This runs every tick regardless of the debug key: with no loaded level the chain cache
        // is emptied so nothing from a previous world lingers, otherwise it is refreshed against
        // the current level.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level == null) {
                ClientLanternChainCache.clear();
                return;
            }
            ClientLanternChainCache.update(client.level);
        });

        // Both debug hooks are registered unconditionally, and LanternDebugTracker.render itself
        // returns early while the overlay is off.
        HudRenderCallback.EVENT.register((context, tickCounter) -> LanternDebugTracker.render(context));
        WorldRenderEvents.AFTER_TRANSLUCENT.register(SwingingLanternRenderer::renderWorldRaycastDebug);
    }
}
