package dev.ixdevan.swinginglanterns;

import com.mojang.logging.LogUtils;

import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;
import dev.ixdevan.swinginglanterns.util.LanternBlockEntityRefresher;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;

public final class SwingingLanterns implements ModInitializer {
    public static final String MOD_ID = "swinginglanterns";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These stay null until onInitialize runs, so readers such as the client initializer check for
     * null first.
     */
    public static dev.ixdevan.swinginglanterns.config.LanternConfig CONFIG;
    public static dev.ixdevan.swinginglanterns.config.LanternOverrideConfig LANTERN_OVERRIDE_CONFIG;
    public static dev.ixdevan.swinginglanterns.config.RaycastIgnoreConfig RAYCAST_IGNORE_CONFIG;

    @Override
    public void onInitialize() {
        // Configs load before the block entity types and refresher are set up, and before client
        // initialization reads CONFIG.
        CONFIG = dev.ixdevan.swinginglanterns.config.LanternConfig.load();
        LANTERN_OVERRIDE_CONFIG = dev.ixdevan.swinginglanterns.config.LanternOverrideConfig.load();
        RAYCAST_IGNORE_CONFIG = dev.ixdevan.swinginglanterns.config.RaycastIgnoreConfig.load();
        SwingingLanternBlockEntityTypes.init();
        LanternBlockEntityRefresher.init();
    }
}
