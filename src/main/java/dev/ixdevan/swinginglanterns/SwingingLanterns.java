/*
 * Fabric common entry point that loads three configuration objects into public static fields, then
 * registers the lantern block entity type and starts the refresher. The config fields stay null
 * until onInitialize runs, so any code that reads them earlier has to cope with null, as the
 * client initializer's CONFIG check does.
 */
package dev.ixdevan.swinginglanterns;

import com.mojang.logging.LogUtils;

import dev.ixdevan.swinginglanterns.config.LanternConfig;
import dev.ixdevan.swinginglanterns.config.LanternOverrideConfig;
import dev.ixdevan.swinginglanterns.config.RaycastIgnoreConfig;
import dev.ixdevan.swinginglanterns.registry.SwingingLanternBlockEntityTypes;
import dev.ixdevan.swinginglanterns.util.LanternBlockEntityRefresher;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;

public final class SwingingLanterns implements ModInitializer {
    public static final String MOD_ID = "swinginglanterns";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static LanternConfig CONFIG;
    public static LanternOverrideConfig LANTERN_OVERRIDE_CONFIG;
    public static RaycastIgnoreConfig RAYCAST_IGNORE_CONFIG;

    @Override
    public void onInitialize() {
        CONFIG = LanternConfig.load();
        LANTERN_OVERRIDE_CONFIG = LanternOverrideConfig.load();
        RAYCAST_IGNORE_CONFIG = RaycastIgnoreConfig.load();
        SwingingLanternBlockEntityTypes.init();
        LanternBlockEntityRefresher.init();
    }
}
