/*
 * Client-only debug state for lanterns: callers push per-lantern snapshots, and this class keeps
 * at most two of them, draws a two-column HUD overlay from them and tells the world raycast
 * renderer which lantern to show. All state is static and shared between pushSample, clearSamples,
 * the query methods and render. The overlay flag gates only rendering and the two raycast queries,
 * while pushSample and clearSamples work whether it is on or off. As a result, turning the overlay
 * on shows whatever was stored last.
 */
package dev.ixdevan.swinginglanterns.client.debug;

import dev.ixdevan.swinginglanterns.config.LanternConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class LanternDebugTracker {
    /**
     * Client singleton, read at use time for the player, options, font and window.
     */
    private static final Minecraft CLIENT = Minecraft.getInstance();
    /**
     * Starts off and flips only through toggle.
     */
    private static boolean overlayEnabled = false;

    /**
     * Sticky preferred sample: it is set by the first push and afterwards replaced only by
     * targeted pushes, so it keeps the last lantern looked at until clearSamples removes it.
     */
    @Nullable
    private static DebugSample latestSample = null;

    /**
     * The most recent sample of any kind, used as the fallback when latestSample is null or
     * belongs to another dimension.
     */
    private static DebugSample lastAnySample = null;

    private LanternDebugTracker() {
    }

    /**
     * Returns true only while the overlay is on and pos, in this world's dimension, matches either
     * stored sample, so at most two lanterns draw raycasts at once.
     */
    public static boolean shouldRenderRaycasts(Level world, BlockPos pos) {
        if (!overlayEnabled) {
            return false;
        }

        // Dimensions are compared by their resource location string, the same form pushSample
        // stores in each sample.
        String dimension = world.dimension().location().toString();
        if (latestSample != null
                && latestSample.pos().equals(pos)
                && latestSample.dimension().equals(dimension)) {
            return true;
        }

        if (lastAnySample != null
                && lastAnySample.pos().equals(pos)
                && lastAnySample.dimension().equals(dimension)) {
            return true;
        }

        return false;
    }

    public static boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    /**
     * Picks the lantern whose raycasts the world renderer should show: the preferred sample if it
     * is in this dimension, else the fallback, else null; it is also null while the overlay is
     * off.
     */
    @Nullable
    public static BlockPos getRaycastTarget(Level world) {
        if (!overlayEnabled) {
            return null;
        }

        String dimension = world.dimension().location().toString();
        if (latestSample != null && latestSample.dimension().equals(dimension)) {
            return latestSample.pos();
        }

        if (lastAnySample != null && lastAnySample.dimension().equals(dimension)) {
            return lastAnySample.pos();
        }

        return null;
    }

    /**
     * Drops whichever stored samples match this position and dimension, checking each one
     * separately so both are cleared when they hold the same lantern; unlike the queries it
     * ignores the overlay flag.
     */
    public static void clearSamples(Level world, BlockPos pos) {
        String dimension = world.dimension().location().toString();
        if (latestSample != null
                && latestSample.pos().equals(pos)
                && latestSample.dimension().equals(dimension)) {
            latestSample = null;
        }
        if (lastAnySample != null
                && lastAnySample.pos().equals(pos)
                && lastAnySample.dimension().equals(dimension)) {
            lastAnySample = null;
        }
    }

    /**
     * Stored samples survive a toggle, so re-enabling shows the last data pushed; the action-bar
     * message is skipped when there is no player.
     */
    public static void toggle() {
        overlayEnabled = !overlayEnabled;

        if (CLIENT.player != null) {
            String text = overlayEnabled ? "Lantern debug overlay attivo" : "Lantern debug overlay disattivato";
            CLIENT.player.displayClientMessage(Component.literal(text), true);
        }
    }

    /**
     * Records one lantern's state whether or not the overlay is on. Example: pushes for A
     * (untargeted), then B (targeted), then C (untargeted) leave latestSample at B and
     * lastAnySample at C.
     */
    public static void pushSample(Level world,
                           BlockPos pos,
                           double ticks,
                           float tiltX,
                           float tiltZ,
                           float yaw,
                           float spin,
                           float windExposure,
                           float targetWindExposure,
                           float openness,
                           float weatherBoost,
                           float windDirX,
                           float windDirZ,
                           float leanFactor,
                           float directionalLean,
                           float baseSpeed,
                           float speedMultiplier,
                           float targetSpeedMultiplier,
                           float effectiveSpeed,
                           int originClearCount,
                           int floorClearCount,
                           boolean hasFloor,
                           boolean usedFloorRays,
                           float raycastLength,
                           double downRayLength,
                           double floorHitY,
                           boolean hasSkyLight,
                           boolean skylightBlocked,
                           boolean thunderActive,
                           boolean rainActive,
                           boolean snowActive,
                           LanternConfig.WeatherEffectMode weatherMode,
                           boolean moveIndoors,
                           boolean outdoors,
                           boolean applyIndoorSettings,
                           float indoorIntensity,
                           float indoorSpeed,
                           boolean weatherBoostIndoors,
                           int skylightLevel,
                           boolean skylightCheckEnabled,
                           boolean skylightIndoors,
                           boolean targeted,
                           boolean hasCrumblingOverlay,
                           int crumbleStage,
                           boolean breakingState,
                           boolean crumbleFromOverlay) {
        String dimension = world.dimension().location().toString();
        // Game time is the world's absolute tick count, stored as worldTick next to the
        // caller-supplied phase value in ticks.
        long currentTick = world.getGameTime();
        DebugSample sample = new DebugSample(
                dimension,
                pos,
                ticks,
                currentTick,
                tiltX,
                tiltZ,
                yaw,
                spin,
                windExposure,
                targetWindExposure,
                openness,
                weatherBoost,
                windDirX,
                windDirZ,
                leanFactor,
                directionalLean,
                baseSpeed,
                speedMultiplier,
                targetSpeedMultiplier,
                effectiveSpeed,
                originClearCount,
                floorClearCount,
                hasFloor,
                usedFloorRays,
                raycastLength,
                downRayLength,
                floorHitY,
                hasSkyLight,
                skylightBlocked,
                thunderActive,
                rainActive,
                snowActive,
                weatherMode,
                moveIndoors,
                outdoors,
                applyIndoorSettings,
                indoorIntensity,
                indoorSpeed,
                weatherBoostIndoors,
                skylightLevel,
                skylightCheckEnabled,
                skylightIndoors,
                targeted,
                hasCrumblingOverlay,
                crumbleStage,
                breakingState,
                crumbleFromOverlay);

        // An untargeted sample only fills an empty slot, so it never displaces a stored one.
        if (targeted || latestSample == null) {
            latestSample = sample;
        }
        lastAnySample = sample;
    }

    /**
     * Builds a left column of position, angle and speed values and, when a sample exists, a right
     * column of exposure, weather, ray and skylight values, then draws both. It returns without
     * drawing while the client options or font are not available yet.
     */
    public static void render(GuiGraphics context) {
        if (!overlayEnabled) {
            return;
        }

        if (CLIENT.options == null) {
            return;
        }

        Font renderer = CLIENT.font;
        if (renderer == null) {
            return;
        }

        // The header reads "looking" only when the chosen sample was recorded as targeted, so a
        // sticky sample that came from an untargeted first push still reads "last seen".
        DebugSample sample = latestSample != null ? latestSample : lastAnySample;
        List<Component> leftLines = new ArrayList<>();
        List<Component> rightLines = new ArrayList<>();

        if (sample == null) {
            leftLines.add(Component
                    .literal("Lantern Debug: no data (get closer / look at a lantern)"));
        } else {
            BlockPos pos = sample.pos();
            leftLines.add(Component.literal(String.format(
                    Locale.ROOT,
                    "Lantern Debug (target: %s)",
                    sample.targeted() ? "looking" : "last seen")));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Dimension: %s", sample.dimension())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Position: %d %d %d", pos.getX(), pos.getY(), pos.getZ())));
            leftLines.add(Component.literal(
                    String.format(Locale.ROOT, "Swing phase: %.2f", sample.ticks())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Tilt angle X axis: %.3f", sample.tiltX())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Tilt angle Z axis: %.3f", sample.tiltZ())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Yaw angle: %.3f", sample.yaw())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Spin angle: %.3f", sample.spin())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Wind direction X axis: %.2f", sample.windDirX())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Wind direction Z axis: %.2f", sample.windDirZ())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Base swing speed: %.2f", sample.baseSpeed())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Speed multiplier: %.2f", sample.speedMultiplier())));
            leftLines.add(Component
                    .literal(String.format(Locale.ROOT, "Effective swing speed: %.2f", sample.effectiveSpeed())));

            // The exposure label comes from the outdoors flag alone, not from applyIndoorSettings.
            String exposureMode = sample.outdoors() ? "outdoor" : "indoor";

            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Exposure current: %.3f", sample.windExposure())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Exposure target: %.3f", sample.targetWindExposure())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Raw openness: %.2f", sample.openness())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Exposure mode: %s", exposureMode)));

            // This flag is recomputed from the sample's flags rather than taken from weatherBoost.
            // It needs a mode other than OFF, any of rain, thunder or snow, and either an outdoor
            // lantern or indoor settings that allow the boost indoors.
            boolean precipitation = sample.rainActive() || sample.thunderActive() || sample.snowActive();
            boolean weatherBoostActive = sample.weatherMode() != LanternConfig.WeatherEffectMode.OFF
                    && precipitation
                    && (sample.outdoors() || (sample.applyIndoorSettings() && sample.weatherBoostIndoors()));

            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Weather effect mode: %s", sample.weatherMode())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Weather boost active: %s", weatherBoostActive)));
            // The stored multiplier is printed even when the recomputed flag above is false.
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Weather boost multiplier: %.2f", sample.weatherBoost())));

            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Raycast length: %.2f", sample.raycastLength())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Down ray length: %.2f", sample.downRayLength())));

            // The denominators are fixed at 4 in the text, while the counts come from the caller
            // as-is.
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Origin rays clear: %d/4", sample.originClearCount())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Floor rays clear: %d/4", sample.floorClearCount())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Floor hit Y: %.2f", sample.floorHitY())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Floor found: %s", sample.hasFloor())));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Floor rays used: %s", sample.usedFloorRays())));

            String skylightText;
            // A negative level is taken as meaning no skylight reading exists.
            if (sample.skylightLevel() < 0) {
                skylightText = "Skylight level: not available";
            } else {
                skylightText = String.format(Locale.ROOT, "Skylight level: %d", sample.skylightLevel());
            }
            rightLines.add(Component.literal(skylightText));
            rightLines.add(Component
                    .literal(String.format(Locale.ROOT, "Skylight blocked: %s", sample.skylightBlocked())));
        }

        // Layout is in GUI-scaled pixels: both columns start 6 pixels from the top, and rows are
        // the font height plus 2.
        int leftX = 6;
        int topY = 6;
        int lineHeight = renderer.lineHeight + 2;
        int leftWidth = getMaxWidth(renderer, leftLines);
        drawColumn(context, renderer, leftLines, leftX, topY, leftWidth, lineHeight);

        // rightLines is empty exactly when no sample exists, so the right column appears only with
        // data.
        if (!rightLines.isEmpty()) {
            int rightWidth = getMaxWidth(renderer, rightLines);
            int screenWidth = CLIENT.getWindow().getGuiScaledWidth();
            // Right-aligns the column with a 6 pixel margin but never lets it start within 8
            // pixels of the left column. Example: screen 320, right width 150 and left width 180
            // give 164, which is raised to 6+180+8 = 194, so the column then runs past the screen
            // edge.
            int rightX = screenWidth - rightWidth - 6;
            int minRightX = leftX + leftWidth + 8;
            if (rightX < minRightX) {
                rightX = minRightX;
            }

            drawColumn(context, renderer, rightLines, rightX, topY, rightWidth, lineHeight);
        }
    }

    /**
     * Returns the width of the widest line, or 0 for an empty list.
     */
    private static int getMaxWidth(Font renderer,
                                   List<Component> lines) {
        int maxWidth = 0;
        for (Component line : lines) {
            maxWidth = Math.max(maxWidth, renderer.width(line));
        }
        return maxWidth;
    }

    /**
     * Fills one backdrop for the whole column, the column width plus 2 pixels of padding on each
     * side, then draws every line in opaque light grey with a shadow.
     */
    private static void drawColumn(GuiGraphics context,
                                   Font renderer,
                                   List<Component> lines,
                                   int x,
                                   int y,
                                   int width,
                                   int lineHeight) {
        if (lines.isEmpty()) {
            return;
        }

        int padding = 2;
        // ARGB 0x90000000 is black with partial alpha, so the world shows through the backdrop.
        context.fill(x - padding, y - padding, x + width + padding, y + lines.size() * lineHeight + padding,
                0x90000000);

        // Each row is offset by i * lineHeight from y, matching the backdrop height of
        // lines.size() * lineHeight.
        for (int i = 0; i < lines.size(); i++) {
            context.drawString(renderer, lines.get(i), x, y + i * lineHeight, 0xFFE0E0E0, true);
        }
    }

    /**
     * Immutable snapshot of one pushSample call; the queries and clearSamples identify it by its
     * dimension string and position.
     */
    @Environment(EnvType.CLIENT)
    private record DebugSample(
            String dimension,
            BlockPos pos,
            double ticks,
            long worldTick,
            float tiltX,
            float tiltZ,
            float yaw,
            float spin,
            float windExposure,
            float targetWindExposure,
            float openness,
            float weatherBoost,
            float windDirX,
            float windDirZ,
            float leanFactor,
            float directionalLean,
            float baseSpeed,
            float speedMultiplier,
            float targetSpeedMultiplier,
            float effectiveSpeed,
            int originClearCount,
            int floorClearCount,
            boolean hasFloor,
            boolean usedFloorRays,
            float raycastLength,
            double downRayLength,
            double floorHitY,
            boolean hasSkyLight,
            boolean skylightBlocked,
            boolean thunderActive,
            boolean rainActive,
            boolean snowActive,
            LanternConfig.WeatherEffectMode weatherMode,
            boolean moveIndoors,
            boolean outdoors,
            boolean applyIndoorSettings,
            float indoorIntensity,
            float indoorSpeed,
            boolean weatherBoostIndoors,
            int skylightLevel,
            boolean skylightCheckEnabled,
            boolean skylightIndoors,
            boolean targeted,
            boolean hasCrumblingOverlay,
            int crumbleStage,
            boolean breakingState,
            boolean crumbleFromOverlay) {
    }
}
