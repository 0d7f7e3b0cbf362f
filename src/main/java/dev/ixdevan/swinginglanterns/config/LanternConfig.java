/*
 * Holds the mod's swing, wind, exposure, debug and weather settings as public fields that Gson
 * writes as pretty-printed JSON. load reads the current file, or the older file directly under
 * config when only that one exists. It fills keys absent from the JSON and clamps out-of-range
 * values through applyMissingDefaults, and it rewrites the file when anything changed or the older
 * file was used. A missing or unreadable file yields a default instance that is saved at once.
 * save always writes to the current path and creates its folder first.
 */
package dev.ixdevan.swinginglanterns.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import dev.ixdevan.swinginglanterns.SwingingLanterns;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

    public final class LanternConfig {

        /**
         * Gson skips static fields, so these constants never reach the JSON and only the instance
         * fields are stored.
         */
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        /**
         * A relative path, so it resolves against the process working directory.
         */
        static final Path CONFIG_DIR = Path.of("config", "swinginglanterns");
        private static final Path CONFIG_PATH = CONFIG_DIR.resolve("swinginglanterns.json");
        /**
         * Read only when the current file is absent. Whatever loads from it is then saved to the
         * current path.
         */
        private static final Path LEGACY_CONFIG_PATH = Path.of("config", "swinginglanterns.json");

        /**
         * Any stored schemaVersion that differs from this, older or newer, is replaced on load and
         * the file is rewritten.
         */
        private static final int CURRENT_VERSION = 22;
        /**
         * Shared by the field initialiser, resetToDefaults and the missing-key path, so all three
         * agree.
         */
        public static final float DEFAULT_WIND_SNOW_BOOST = 0.10f;

        // ===== State =====
        public int schemaVersion = CURRENT_VERSION;

        // ===== Swing motion =====
        public float amplitudeX    = 4.0f;
        public float amplitudeZ    = 2.5f;
        public float yawAmplitude  = 1.3f;
        public float spinAmplitude = 0.6f;
        public float speed         = 1.0f;

        // ===== Wind motion =====
        public float windSmoothing        = 0.12f;
        public float windRotationMultiplier = 1.0f;
        public float windDirectionalLean    = 1.7f;
        public boolean windSwingChains       = true;
        public boolean windMoveIndoors       = true;
        public boolean windWeatherBoostIndoors = false;
        /**
         * Clamped to 0..2 on load, as is windIndoorSpeed.
         */
        public float windIndoorIntensity     = 0.2f;
        public float windIndoorSpeed         = 0.7f;

        // ===== Wind weather influence =====
        public boolean windNightBoost      = false;
        public float windSnowBoost         = DEFAULT_WIND_SNOW_BOOST;

        // ===== Wind exposure detection =====
        public float windRaycastLength     = 12.0f;
        public boolean windSkylightCheck   = true;
        public WindSampleRate windSampleRate = WindSampleRate.MEDIUM;
        public float windExposureTransitionSeconds = 2.0f;

        // ===== Debug overlay =====
        public boolean debugOverlayKeybindEnabled = false;

        // ===== Weather-aware effects =====
        public WeatherEffectMode weatherEffectMode = WeatherEffectMode.OUTDOOR_ONLY;

        /**
         * Mirrors the field initialisers and the defaults in applyMissingDefaults, so a new field
         * needs a value in all three places. Nothing is saved here.
         */
        public void resetToDefaults() {
            this.schemaVersion = CURRENT_VERSION;
            this.amplitudeX    = 4.0f;
            this.amplitudeZ    = 2.5f;
            this.yawAmplitude  = 1.3f;
            this.spinAmplitude = 0.6f;
            this.speed         = 1.0f;
            this.windSmoothing = 0.12f;
            this.windRotationMultiplier = 1.0f;
            this.windDirectionalLean = 1.7f;
            this.windSwingChains = true;
            this.windMoveIndoors = true;
            this.windWeatherBoostIndoors = false;
            this.windIndoorIntensity = 0.2f;
            this.windIndoorSpeed = 0.7f;
            this.windNightBoost = false;
            this.windSnowBoost = DEFAULT_WIND_SNOW_BOOST;
            this.windRaycastLength = 12.0f;
            this.windSkylightCheck = true;
            this.windSampleRate = WindSampleRate.MEDIUM;
            this.windExposureTransitionSeconds = 2.0f;
            this.debugOverlayKeybindEnabled = false;
            this.weatherEffectMode = WeatherEffectMode.OUTDOOR_ONLY;
        }

        // ===== Enums =====

        /** Controls which weather effects are active. */
        public enum WeatherEffectMode {
            OFF,
            OUTDOOR_ONLY,
            /**
             * A stored EVERYWHERE is turned into OUTDOOR_ONLY on every load.
             */
            EVERYWHERE
        }

        /** Sampling rate for weather-exposure checks. */
        public enum WindSampleRate {
            /**
             * Gson stores enum constants by name. A stored name matching no constant reads back as
             * null, and load then resets the field to MEDIUM.
             */
            LOW,
            MEDIUM,
            HIGH
        }

        /**
         * Never returns null. Read or parse failures are logged and replaced by defaults.
         */
        public static LanternConfig load() {
            JsonObject rawJson = null;
            boolean changed = false;
            LanternConfig cfg = null;

            Path loadPath = CONFIG_PATH;
            boolean legacyLoaded = false;
            if (!Files.exists(CONFIG_PATH) && Files.exists(LEGACY_CONFIG_PATH)) {
                loadPath = LEGACY_CONFIG_PATH;
                legacyLoaded = true;
            }

            if (Files.exists(loadPath)) {
                try (Reader r = Files.newBufferedReader(loadPath)) {
                    // A top-level value that is not an object throws IllegalStateException, which
                    // is caught below.
                    rawJson = JsonParser.parseReader(r).getAsJsonObject();
                    // Gson starts from the no-argument constructor, so keys absent from the JSON
                    // keep their initialiser values before applyMissingDefaults runs.
                    cfg = GSON.fromJson(rawJson, LanternConfig.class);
                    // A null result falls through to the default instance below.
                    if (cfg != null) {
                        changed = applyMissingDefaults(cfg, rawJson);
                        // save writes to the current path, so loading the older file moves its
                        // settings there.
                        if (changed || legacyLoaded) {
                            cfg.save();
                        }
                        return cfg;
                    }
                } catch (IOException | JsonSyntaxException | IllegalStateException e) {
                    SwingingLanterns.LOGGER.warn("Unable to read config, using defaults", e);
                }
            }

            // Reached when no file exists or reading failed. Saving then overwrites an unreadable
            // current file with defaults.
            cfg = new LanternConfig();
            cfg.save();
            return cfg;
        }

        public void save() {
            try {
                // Errors are logged, not thrown, so the in-memory settings stay in use even if the
                // write fails.
                Files.createDirectories(CONFIG_DIR);
                try (Writer w = Files.newBufferedWriter(CONFIG_PATH)) {
                    GSON.toJson(this, w);
                }
            } catch (IOException e) {
                SwingingLanterns.LOGGER.warn("Unable to save config", e);
            }
        }

        /**
         * Tells missing keys apart by checking rawJson rather than field values, since Gson has
         * already filled absent fields with defaults. Returns true when any field was set, clamped
         * or upgraded, which makes load rewrite the file.
         */
        private static boolean applyMissingDefaults(LanternConfig cfg, JsonObject rawJson) {
            boolean changed = false;
            // A file without the key counts as version 0, so it always differs from the current
            // version and is rewritten.
            int rawVersion = rawJson != null && rawJson.has("schemaVersion")
                ? rawJson.get("schemaVersion").getAsInt() : 0;

            boolean missingWindSmoothing = rawJson == null || !rawJson.has("windSmoothing");
            boolean missingWindRotationMultiplier = rawJson == null || !rawJson.has("windRotationMultiplier");
            boolean missingWindDirectionalLean   = rawJson == null || !rawJson.has("windDirectionalLean");
            boolean missingWindSwingChains       = rawJson == null || !rawJson.has("windSwingChains");
            boolean missingWindMoveIndoors       = rawJson == null || !rawJson.has("windMoveIndoors");
            boolean missingWindWeatherBoostIndoors = rawJson == null || !rawJson.has("windWeatherBoostIndoors");
            boolean missingWindIndoorIntensity   = rawJson == null || !rawJson.has("windIndoorIntensity");
            boolean missingWindIndoorSpeed       = rawJson == null || !rawJson.has("windIndoorSpeed");
            boolean missingWindNightBoost        = rawJson == null || !rawJson.has("windNightBoost");
            boolean missingWindSnowBoost         = rawJson == null || !rawJson.has("windSnowBoost");
            boolean missingWindRaycastLength     = rawJson == null || !rawJson.has("windRaycastLength");
            boolean missingWindSkylightCheck     = rawJson == null || !rawJson.has("windSkylightCheck");
            boolean missingWindSampleRate        = rawJson == null || !rawJson.has("windSampleRate");
            boolean missingWindExposureTransitionSeconds = rawJson == null || !rawJson.has("windExposureTransitionSeconds");
            boolean missingDebugOverlayKeybindEnabled = rawJson == null || !rawJson.has("debugOverlayKeybindEnabled");
            boolean missingWeatherEffectMode = rawJson == null || !rawJson.has("weatherEffectMode");

            // ===== Fill in any missing fields from older config versions =====

            if (missingWindSmoothing) {
                cfg.windSmoothing = 0.12f;
                changed = true;
            }
            if (missingWindRotationMultiplier) {
                cfg.windRotationMultiplier = 1.0f;
                changed = true;
            }
            if (missingWindDirectionalLean) {
                cfg.windDirectionalLean = 1.7f;
                changed = true;
            } else if (cfg.windDirectionalLean < 0.0f || cfg.windDirectionalLean > 2.0f) {
                // Clamps to 0..2. For example, 3.5 becomes 2.0 and -0.4 becomes 0.0.
                cfg.windDirectionalLean = Math.max(0.0f, Math.min(2.0f, cfg.windDirectionalLean));
                changed = true;
            }
            if (missingWindSwingChains) {
                cfg.windSwingChains = true;
                changed = true;
            }
            if (missingWindMoveIndoors) {
                cfg.windMoveIndoors = true;
                changed = true;
            }
            if (missingWindWeatherBoostIndoors) {
                cfg.windWeatherBoostIndoors = false;
                changed = true;
            }
            if (missingWindIndoorIntensity) {
                cfg.windIndoorIntensity = 0.2f;
                changed = true;
            } else if (cfg.windIndoorIntensity < 0.0f || cfg.windIndoorIntensity > 2.0f) {
                // Clamps to 0..2, the same range as windIndoorSpeed below.
                cfg.windIndoorIntensity = Math.max(0.0f, Math.min(2.0f, cfg.windIndoorIntensity));
                changed = true;
            }
            if (missingWindIndoorSpeed) {
                cfg.windIndoorSpeed = 0.7f;
                changed = true;
            } else if (cfg.windIndoorSpeed < 0.0f || cfg.windIndoorSpeed > 2.0f) {
                cfg.windIndoorSpeed = Math.max(0.0f, Math.min(2.0f, cfg.windIndoorSpeed));
                changed = true;
            }
            if (missingWindNightBoost) {
                cfg.windNightBoost = false;
                changed = true;
            }
            if (missingWindSnowBoost) {
                cfg.windSnowBoost = DEFAULT_WIND_SNOW_BOOST;
                changed = true;
            } else if (cfg.windSnowBoost < 0.0f || cfg.windSnowBoost > 0.6f) {
                // Clamps to 0..0.6. For example, 0.9 becomes 0.6.
                cfg.windSnowBoost = Math.max(0.0f, Math.min(0.6f, cfg.windSnowBoost));
                changed = true;
            }
            if (missingWindRaycastLength) {
                cfg.windRaycastLength = 12.0f;
                changed = true;
            } else if (cfg.windRaycastLength < 4.0f || cfg.windRaycastLength > 40.0f) {
                // Clamps to 4..40. For example, 2 becomes 4 and 64 becomes 40.
                cfg.windRaycastLength = Math.max(4.0f, Math.min(40.0f, cfg.windRaycastLength));
                changed = true;
            }
            if (missingWindSkylightCheck) {
                cfg.windSkylightCheck = true;
                changed = true;
            }
            // The null check also catches a stored name that matched no enum constant.
            if (missingWindSampleRate || cfg.windSampleRate == null) {
                cfg.windSampleRate = WindSampleRate.MEDIUM;
                changed = true;
            }
            if (missingWindExposureTransitionSeconds) {
                cfg.windExposureTransitionSeconds = 2.0f;
                changed = true;
            } else if (cfg.windExposureTransitionSeconds < 0.0f || cfg.windExposureTransitionSeconds > 10.0f) {
                // Clamps to 0..10 seconds.
                cfg.windExposureTransitionSeconds = Math.max(0.0f, Math.min(10.0f, cfg.windExposureTransitionSeconds));
                changed = true;
            }
            if (missingDebugOverlayKeybindEnabled) {
                cfg.debugOverlayKeybindEnabled = false;
                changed = true;
            }
            if (missingWeatherEffectMode || cfg.weatherEffectMode == null) {
                cfg.weatherEffectMode = WeatherEffectMode.OUTDOOR_ONLY;
                changed = true;
            } else if (cfg.weatherEffectMode == WeatherEffectMode.EVERYWHERE) {
                // Any file holding EVERYWHERE is rewritten with OUTDOOR_ONLY.
                cfg.weatherEffectMode = WeatherEffectMode.OUTDOOR_ONLY;
                changed = true;
            }

            // Also fires when the stored version is newer than the current one.
            if (rawVersion != CURRENT_VERSION) {
                cfg.schemaVersion = CURRENT_VERSION;
                changed = true;
            }

            return changed;
        }
}
