/*
 * Registers the mod's config screen with ModMenu on the client by handing it a factory that builds
 * a LanternConfigScreen from the parent screen ModMenu passes in.
 */
package dev.ixdevan.swinginglanterns.client.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.ixdevan.swinginglanterns.client.screen.LanternConfigScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ModMenu integration: provides the config screen.
 */
@Environment(EnvType.CLIENT)
public final class SwingingLanternsModMenuCompat implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each call of the factory builds a fresh screen.
        return LanternConfigScreen::new;
    }
}
