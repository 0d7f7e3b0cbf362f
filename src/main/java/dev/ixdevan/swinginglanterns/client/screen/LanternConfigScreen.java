/*
 * Builds a two-panel settings screen: the left panel draws a hanging lantern swinging from the
 * live config and a set of simulated weather toggles, and the right panel is a clipped, scrollable
 * list of the current tab's controls. Every control writes straight into SwingingLanterns.CONFIG
 * and saves at once, so closing needs no commit step. Scrolled widgets keep an unscrolled base Y,
 * and updateScrollPositions derives each one's position, visibility and active state from the
 * offset and any rule in activeRules. A config snapshot taken in init backs Undo, Reset restores
 * defaults, and both then resync the widgets from the config. Switching tabs opens a new screen
 * instance, while the static preview state carries over.
 */
package dev.ixdevan.swinginglanterns.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.ixdevan.swinginglanterns.SwingingLanterns;
import dev.ixdevan.swinginglanterns.config.LanternConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.lwjgl.opengl.GL11;

/**
 * Client-only screen; each instance shows exactly one tab, chosen at construction.
 */
@Environment(EnvType.CLIENT)
public class LanternConfigScreen extends Screen {
    /**
     * Screen reopened by onClose; tab buttons pass it to the replacement screen, so Done returns
     * to the original caller from either tab.
     */
    private final Screen parent;
    /**
     * Fixed for the life of the instance; a tab change builds a new screen rather than changing
     * this field.
     */
    private final Tab tab;
    /**
     * Only the widgets of the current tab are assigned in init and the others stay null, which is
     * why refreshWidgetsFromConfig checks each reference before use.
     */
    private FloatSlider amplitudeX;
    private FloatSlider amplitudeZ;
    private FloatSlider yaw;
    private FloatSlider spin;
    private FloatSlider speed;
    private Button weatherEffectButton;
    private Button windMoveIndoorsToggle;
    private Button windWeatherBoostIndoorsToggle;
    private Button windNightBoostToggle;
    private Button windSwingChainsToggle;
    private FloatSlider windIndoorIntensity;
    private FloatSlider windIndoorSpeed;
    private FloatSlider windSnowBoost;
    private Button windSampleRateButton;
    private IntSlider windRaycastLength;
    private Button windSkylightCheckToggle;
    private FloatSlider windSmoothing;
    private FloatSlider windRotationMultiplier;
    private FloatSlider windDirectionalLean;
    private Button undoChangesButton;
    private Button doneButton;

    /**
     * Preview toggles; their labels and the thunder button's active flag mirror PREVIEW_STATE
     * through updatePreviewControlLabels.
     */
    private Button previewRainToggle;
    private Button previewThunderToggle;
    private Button previewSnowToggle;
    private Button previewIndoorsToggle;
    private Button previewNightToggle;

    /**
     * Widgets that move with the scroll offset, each with its Y at offset zero; they are
     * registered with addWidget, so renderScrollArea draws them, not super.render.
     */
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();
    /**
     * Optional enable condition per scrolled widget, evaluated in updateScrollPositions; a widget
     * without an entry is active whenever it is in view.
     */
    private final Map<AbstractWidget, BooleanSupplier> activeRules = new HashMap<>();

    /**
     * Scroll area bounds in GUI pixels, set by init; scrollOffset is how far the content is
     * scrolled down and is kept in 0..max(0, scrollContentHeight - scrollAreaHeight).
     */
    private int scrollAreaX;
    private int scrollAreaY;
    private int scrollAreaWidth;
    private int scrollAreaHeight;
    private int scrollContentHeight;
    private double scrollOffset;

    /**
     * Outer bounds of the preview panel; the footer buttons sit just below it.
     */
    private int previewX;
    private int previewY;
    private int previewWidth;
    private int previewHeight;

    /**
     * Region under the preview controls where the lantern is drawn and where dragging rotates the
     * view; previewControlsHeight is the band reserved above it.
     */
    private int previewContentX;
    private int previewContentY;
    private int previewContentWidth;
    private int previewContentHeight;
    private int previewControlsHeight;

    /**
     * Drag state and view angles in degrees; being instance fields, they start again at 30 and 15
     * after every tab switch.
     */
    private boolean draggingPreview;
    private float previewYaw = 30.0F;
    private float previewPitch = 15.0F;
    /**
     * Layout sizes in GUI pixels; PREVIEW_MIN_CONTENT is also the smallest content box in which
     * renderPreview still draws the lantern.
     */
    private static final int PREVIEW_MIN_WIDTH = 160;
    private static final int SCROLL_MIN_WIDTH = 180;
    private static final int SCROLL_INSET = 6;
    private static final int SCROLL_BAR_WIDTH = 6;
    private static final int SCROLL_HEADER_HEIGHT = 22;
    private static final int SCROLL_HEADER_PADDING = 2;
    private static final int SCROLL_HEADER_GAP = 4;
    private static final int PREVIEW_PADDING = 6;
    private static final int PREVIEW_BUTTON_HEIGHT = 20;
    private static final int PREVIEW_BUTTON_GAP = 4;
    private static final int PREVIEW_ROW_GAP = 3;
    private static final int PREVIEW_CONTROLS_LABEL_GAP = 2;
    private static final int PREVIEW_MIN_CONTENT = 80;
    private static final int FOOTER_HEIGHT = 28;
    private static final int FOOTER_BUTTON_HEIGHT = 20;
    private static final int FOOTER_BUTTON_GAP = 8;
    /**
     * Phase step per game tick at speed 1 and no boost; with 50 ms per tick the phase grows by 2
     * radians per second.
     */
    private static final float PREVIEW_PHASE_SPEED_PER_TICK = 0.1F;
    /**
     * Rain strength boost in the preview and also the upper clamp for the snow boost taken from
     * config.
     */
    private static final float PREVIEW_RAIN_WEATHER_BOOST = 0.6F;
    private static final float PREVIEW_NIGHT_WIND_BOOST = 1.1F;
    private static final float PREVIEW_WEATHER_SPEED_MULTIPLIER = 0.35F;
    /**
     * Static, so the simulated conditions are shared by every instance and survive tab switches
     * and reopening the screen while the class stays loaded.
     */
    private static final PreviewState PREVIEW_STATE = new PreviewState();

    /**
     * Copy of the config as it stood when init last ran; null when there was no config, which
     * makes Undo a no-op.
     */
    private LanternConfig initialConfig;

    @Environment(EnvType.CLIENT)
    private static final class PreviewState {
        private boolean rain;
        private boolean thunder;
        private boolean snow;
        private boolean indoors;
        private boolean night;
    }

    /**
     * Entry point for callers; always opens on the weather tab.
     */
    public LanternConfigScreen(Screen parent) {
        this(parent, Tab.WEATHER);
    }

    /**
     * Used by the tab buttons to open the same screen on another tab.
     */
    private LanternConfigScreen(Screen parent, Tab tab) {
        super(Component.translatable("screen.swinginglanterns.config"));
        this.parent = parent;
        this.tab = tab;
    }

    @Override
    protected void init() {
        // The lambdas below capture this live object, so every control edits the shared config in
        // place.
        LanternConfig cfg = SwingingLanterns.CONFIG;
        this.initialConfig = cfg != null ? copyConfig(cfg) : null;
        int padding = 16;
        int topPadding = 20;
        int gap = 16;
        // Width math, e.g. width 480: available 480-32-16 = 432, preview max(160, 216) = 216,
        // scroll 216. With width 360 the available 312 gives preview 160 and scroll 180, so both
        // minimums win over the available width.
        int availableWidth = Math.max(0, width - padding * 2 - gap);
        int previewWidth = Math.max(PREVIEW_MIN_WIDTH, (int) Math.round(availableWidth * 0.5D));
        int scrollWidth = availableWidth - previewWidth;
        if (scrollWidth < SCROLL_MIN_WIDTH) {
            scrollWidth = SCROLL_MIN_WIDTH;
            previewWidth = Math.max(PREVIEW_MIN_WIDTH, availableWidth - scrollWidth);
        }
        // Applied again after the scroll minimum so the preview takes only what is left, though
        // never less than PREVIEW_MIN_WIDTH.
        if (previewWidth + scrollWidth > availableWidth) {
            previewWidth = Math.max(PREVIEW_MIN_WIDTH, availableWidth - scrollWidth);
        }
        previewX = padding;
        previewY = topPadding;
        // Preview height fills down to the footer band of FOOTER_HEIGHT, with 120 as a floor.
        this.previewWidth = Math.max(120, previewWidth);
        this.previewHeight = Math.max(120, height - previewY - padding - FOOTER_HEIGHT);
        // Must run after the preview bounds above are set, since it reads them to place its
        // buttons and content box.
        initPreviewControls();

        scrollAreaX = previewX + this.previewWidth + gap;
        scrollAreaWidth = Math.max(120, scrollWidth);

        // A third of the scroll width held between 56 and 80, e.g. 216/3 = 72; the button is
        // right-aligned in the header.
        int resetWidth = Math.min(80, Math.max(56, scrollAreaWidth / 3));
        int resetHeight = 16;
        int resetX = scrollAreaX + scrollAreaWidth - resetWidth;
        int resetY = topPadding + SCROLL_HEADER_PADDING;

        Tab[] tabs = Tab.values();
        int tabCount = tabs.length;
        int tabSpacing = 4;
        int tabHeight = 20;
        int tabMinWidth = 70;
        int tabMaxWidth = 110;
        // Room left of the reset button, keeping an 8 px gap, e.g. 216-72-8 = 136.
        int tabAreaWidth = Math.max(0, scrollAreaWidth - resetWidth - 8);
        int tabAreaX = scrollAreaX;

        // At most two columns, and rows is 1 whenever there is a tab, so the header height counts
        // a single row of tab buttons.
        int columns = Math.min(2, tabCount);
        // e.g. tab area 136: (136-4)/2 = 66; that is under 70 but 136 < 140, so the buttons stay
        // 66 wide.
        int tabWidthEach = columns == 0 ? 0 : (tabAreaWidth - tabSpacing * (columns - 1)) / columns;
        tabWidthEach = Math.min(tabWidthEach, tabMaxWidth);
        if (tabWidthEach < tabMinWidth && tabAreaWidth >= tabMinWidth * columns) {
            tabWidthEach = tabMinWidth;
        }
        int rows = columns == 0 ? 0 : 1;
        int tabAreaHeight = rows == 0 ? 0 : tabHeight;

        // With the values here, max(22, max(20, 16)+4) = 24, so the scroll area starts at 20+24+4
        // = 48.
        int headerActualHeight = Math.max(SCROLL_HEADER_HEIGHT, Math.max(tabAreaHeight, resetHeight) + SCROLL_HEADER_GAP);
        scrollAreaY = topPadding + headerActualHeight + SCROLL_HEADER_GAP;
        scrollAreaHeight = Math.max(80, height - scrollAreaY - padding);

        addRenderableWidget(Button.builder(Component.translatable("gui.swinginglanterns.reset_short"), button -> resetToDefaults())
                .bounds(resetX, resetY, resetWidth, resetHeight)
                .build());

        int tabHeaderStartY = topPadding + SCROLL_HEADER_PADDING;
        int tabTotalWidth = columns * tabWidthEach + Math.max(0, columns - 1) * tabSpacing;
        // Centres the row of tab buttons within the tab area; zero offset when they fill it.
        int tabStartX = tabAreaX + Math.max(0, (tabAreaWidth - tabTotalWidth) / 2);
        for (int i = 0; i < tabCount; i++) {
            Tab candidate = tabs[i];
            boolean selected = candidate == this.tab;
            int tabCol = columns == 0 ? 0 : (i % columns);
            int tabRow = columns == 0 ? 0 : (i / columns);
            int buttonX = tabStartX + tabCol * (tabWidthEach + tabSpacing);
            int buttonY = tabHeaderStartY + tabRow * (tabHeight + tabSpacing);
            // selected is captured per button; the current tab's button is disabled and does
            // nothing, any other replaces this screen with a new one on that tab.
            Button button = Button.builder(candidate.label(), widget -> {
                if (!selected && this.minecraft != null) {
                    this.minecraft.setScreen(new LanternConfigScreen(this.parent, candidate));
                }
            }).bounds(buttonX, buttonY, tabWidthEach, tabHeight).build();
            button.active = !selected;
            addRenderableWidget(button);
        }

        // Both reset before building, so a repeated init does not keep entries or an offset from
        // an earlier layout.
        scrollOffset = 0.0D;
        scrollEntries.clear();

        // Leaves the side insets and room for the scroll bar, with 120 px as a floor.
        int entryWidth = Math.max(120, scrollAreaWidth - SCROLL_INSET * 2 - SCROLL_BAR_WIDTH);
        int startX = scrollAreaX + SCROLL_INSET;
        int rowHeight = 20;
        int rowGap = 8;
        int currentY = scrollAreaY + SCROLL_INSET;

        // Each case stacks its rows 28 px apart (rowHeight + rowGap), recording each row's
        // starting currentY as its scroll base Y.
        switch (tab) {
            case WEATHER -> {
                // Cycling the mode calls updateScrollPositions so the weather-boost-indoors rule,
                // which depends on the mode, is re-evaluated before saving.
                weatherEffectButton = addScrollWidget(Button.builder(weatherEffectLabel(cfg), button -> {
                    cycleWeatherEffectMode(cfg);
                    button.setMessage(weatherEffectLabel(cfg));
                    updateScrollPositions();
                    SwingingLanterns.CONFIG.save();
                }).bounds(startX, currentY, entryWidth, rowHeight).build(), currentY);
                applyTooltip(weatherEffectButton, "tooltip.swinginglanterns.weather_effect");
                currentY += rowHeight + rowGap;

                // After a flip, refreshes the weather label and re-evaluates rules, since the
                // weather-boost-indoors rule depends on this value.
                windMoveIndoorsToggle = addConfigToggle(startX, currentY, entryWidth, rowHeight, "option.swinginglanterns.wind_move_indoors",
                        () -> cfg.windMoveIndoors, value -> cfg.windMoveIndoors = value, () -> {
                            if (weatherEffectButton != null) {
                                weatherEffectButton.setMessage(weatherEffectLabel(cfg));
                            }
                            updateScrollPositions();
                        });
                applyTooltip(windMoveIndoorsToggle, "tooltip.swinginglanterns.wind_move_indoors");
                currentY += rowHeight + rowGap;

                windWeatherBoostIndoorsToggle = addConfigToggle(startX, currentY, entryWidth, rowHeight, "option.swinginglanterns.wind_weather_boost_indoors",
                        () -> cfg.windWeatherBoostIndoors, value -> cfg.windWeatherBoostIndoors = value, null);
                // Enabled only while indoor wind is on and the weather effect is not OFF.
                registerActiveRule(windWeatherBoostIndoorsToggle, () -> cfg.windMoveIndoors && cfg.weatherEffectMode != LanternConfig.WeatherEffectMode.OFF);
                applyTooltip(windWeatherBoostIndoorsToggle, "tooltip.swinginglanterns.wind_weather_boost_indoors");
                currentY += rowHeight + rowGap;

                windNightBoostToggle = addConfigToggle(startX, currentY, entryWidth, rowHeight, "option.swinginglanterns.wind_night_boost",
                        () -> cfg.windNightBoost, value -> cfg.windNightBoost = value, null);
                applyTooltip(windNightBoostToggle, "tooltip.swinginglanterns.wind_night_boost");
                currentY += rowHeight + rowGap;

                // The 0 to 0.6 range matches the clamp renderPreview applies to this value.
                windSnowBoost = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.wind_snow_boost"),
                        cfg.windSnowBoost, 0.0F, 0.6F, v -> cfg.windSnowBoost = v);
                applyTooltip(windSnowBoost, "tooltip.swinginglanterns.wind_snow_boost");
                currentY += rowHeight + rowGap;

                windSampleRateButton = addScrollWidget(Button.builder(windSampleRateLabel(cfg), button -> {
                    cycleWindSampleRate(cfg);
                    button.setMessage(windSampleRateLabel(cfg));
                    SwingingLanterns.CONFIG.save();
                }).bounds(startX, currentY, entryWidth, rowHeight).build(), currentY);
                applyTooltip(windSampleRateButton, "tooltip.swinginglanterns.wind_sample_rate");
                currentY += rowHeight + rowGap;

                windSkylightCheckToggle = addConfigToggle(startX, currentY, entryWidth, rowHeight, "option.swinginglanterns.wind_skylight_check",
                        () -> cfg.windSkylightCheck, value -> cfg.windSkylightCheck = value, null);
                applyTooltip(windSkylightCheckToggle, "tooltip.swinginglanterns.wind_skylight_check");
                currentY += rowHeight + rowGap;

                // Config value rounded for the integer slider; the slider writes whole numbers
                // from 4 to 40 back.
                windRaycastLength = addScrollIntSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.wind_raycast_length"),
                        Math.round(cfg.windRaycastLength), 4, 40, v -> cfg.windRaycastLength = v);
                applyTooltip(windRaycastLength, "tooltip.swinginglanterns.wind_raycast_length");
                currentY += rowHeight + rowGap;

                windSmoothing = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.wind_smoothing"),
                        cfg.windSmoothing, 0.0F, 0.5F, v -> cfg.windSmoothing = v);
                applyTooltip(windSmoothing, "tooltip.swinginglanterns.wind_smoothing");
                currentY += rowHeight + rowGap;

            }
            case MOVEMENT -> {
                speed = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.speed"),
                        cfg.speed, 0.1F, 3.0F, v -> cfg.speed = v);
                applyTooltip(speed, "tooltip.swinginglanterns.speed");
                currentY += rowHeight + rowGap;

                windIndoorSpeed = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.wind_indoor_speed"),
                        cfg.windIndoorSpeed, 0.0F, 2.0F, v -> cfg.windIndoorSpeed = v);
                // The indoor-wind toggle is on the other tab, so this rule only changes when the
                // screen is rebuilt or refreshed.
                registerActiveRule(windIndoorSpeed, () -> cfg.windMoveIndoors);
                applyTooltip(windIndoorSpeed, "tooltip.swinginglanterns.wind_indoor_speed");
                currentY += rowHeight + rowGap;

                windIndoorIntensity = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.wind_indoor_intensity"),
                        cfg.windIndoorIntensity, 0.0F, 2.0F, v -> cfg.windIndoorIntensity = v);
                registerActiveRule(windIndoorIntensity, () -> cfg.windMoveIndoors);
                applyTooltip(windIndoorIntensity, "tooltip.swinginglanterns.wind_indoor_intensity");
                currentY += rowHeight + rowGap;

                // After each flip, calls reloadWorldRenderer so the level renderer rebuilds via
                // allChanged.
                windSwingChainsToggle = addConfigToggle(startX, currentY, entryWidth, rowHeight, "option.swinginglanterns.wind_swing_chains",
                        () -> cfg.windSwingChains, value -> cfg.windSwingChains = value, this::reloadWorldRenderer);
                applyTooltip(windSwingChainsToggle, "tooltip.swinginglanterns.wind_swing_chains");
                currentY += rowHeight + rowGap;

                amplitudeX = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.amplitude_x"),
                        cfg.amplitudeX, 0.0F, 10.0F, v -> cfg.amplitudeX = v);
                applyTooltip(amplitudeX, "tooltip.swinginglanterns.amplitude_x");
                currentY += rowHeight + rowGap;

                amplitudeZ = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.amplitude_z"),
                        cfg.amplitudeZ, 0.0F, 10.0F, v -> cfg.amplitudeZ = v);
                applyTooltip(amplitudeZ, "tooltip.swinginglanterns.amplitude_z");
                currentY += rowHeight + rowGap;

                yaw = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.yaw"),
                        cfg.yawAmplitude, 0.0F, 5.0F, v -> cfg.yawAmplitude = v);
                applyTooltip(yaw, "tooltip.swinginglanterns.yaw");
                currentY += rowHeight + rowGap;

                spin = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.spin"),
                        cfg.spinAmplitude, 0.0F, 5.0F, v -> cfg.spinAmplitude = v);
                applyTooltip(spin, "tooltip.swinginglanterns.spin");
                currentY += rowHeight + rowGap;

                windRotationMultiplier = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.wind_rotation_multiplier"),
                        cfg.windRotationMultiplier, 0.0F, 2.5F, v -> cfg.windRotationMultiplier = v);
                applyTooltip(windRotationMultiplier, "tooltip.swinginglanterns.wind_rotation_multiplier");
                currentY += rowHeight + rowGap;

                windDirectionalLean = addScrollSlider(startX, currentY, entryWidth, Component.translatable("option.swinginglanterns.wind_directional_lean"),
                        cfg.windDirectionalLean, 0.0F, 2.0F, v -> cfg.windDirectionalLean = v);
                applyTooltip(windDirectionalLean, "tooltip.swinginglanterns.wind_directional_lean");
                currentY += rowHeight + rowGap;

            }
        }

        // currentY ends one rowGap past the last row; e.g. the weather tab's 8 rows give 6 + 224 -
        // 8 + 6 = 228 px of content.
        scrollContentHeight = Math.max(0, currentY - rowGap - scrollAreaY + SCROLL_INSET);
        // Places the entries and applies the active rules before the first frame.
        updateScrollPositions();

        addFooterButtons();
    }

    /**
     * Places Undo and Done under the preview panel; if their preferred widths do not fit, both
     * take half the space, at least 40 each, e.g. 148 available gives (148-8)/2 = 70.
     */
    private void addFooterButtons() {
        Component undoLabel = Component.literal("Undo changes");
        Component doneLabel = Component.literal("Done");
        int availableWidth = Math.max(0, previewWidth - PREVIEW_PADDING * 2);
        int undoWidth = Math.max(110, font.width(undoLabel) + 16);
        int doneWidth = Math.max(70, font.width(doneLabel) + 16);
        int totalWidth = undoWidth + FOOTER_BUTTON_GAP + doneWidth;
        if (totalWidth > availableWidth) {
            int half = Math.max(40, (availableWidth - FOOTER_BUTTON_GAP) / 2);
            undoWidth = half;
            doneWidth = half;
        }
        int footerX = previewX + PREVIEW_PADDING;
        // 8 px gap plus the 20 px buttons fills the 28 px FOOTER_HEIGHT band left below the panel.
        int footerY = previewY + previewHeight + FOOTER_BUTTON_GAP;
        undoChangesButton = addRenderableWidget(Button.builder(undoLabel, button -> undoChanges())
                .bounds(footerX, footerY, undoWidth, FOOTER_BUTTON_HEIGHT)
                .build());
        doneButton = addRenderableWidget(Button.builder(doneLabel, button -> onClose())
                .bounds(footerX + undoWidth + FOOTER_BUTTON_GAP, footerY, doneWidth, FOOTER_BUTTON_HEIGHT)
                .build());
    }

    @Environment(EnvType.CLIENT)
    private enum Tab {
        WEATHER("gui.swinginglanterns.tab.weather"),
        MOVEMENT("gui.swinginglanterns.tab.wind");

        private final String key;

        Tab(String key) {
            this.key = key;
        }

        Component label() {
            return Component.translatable(key);
        }
    }

    /**
     * Height 20 matches rowHeight, so sliders line up with the toggle rows.
     */
    private FloatSlider addScrollSlider(int x, int y, int width, Component text, float value, float min, float max, ValueConsumer consumer) {
        FloatSlider slider = new FloatSlider(x, y, width, 20, text, value, min, max, consumer);
        addScrollWidget(slider, y);
        return slider;
    }

    private IntSlider addScrollIntSlider(int x, int y, int width, Component text, int value, int min, int max, IntValueConsumer consumer) {
        IntSlider slider = new IntSlider(x, y, width, 20, text, value, min, max, consumer);
        addScrollWidget(slider, y);
        return slider;
    }

    /**
     * Reads the current value through the getter on every click instead of caching it, flips it,
     * relabels, runs the optional hook, then saves, so the hook sees the new value before the
     * save.
     */
    private Button addConfigToggle(int x, int y, int width, int height, String key, BooleanSupplier getter, BooleanValueConsumer setter, Runnable afterToggle) {
        Button button = Button.builder(toggleLabel(key, getter.getAsBoolean()), b -> {
            boolean newValue = !getter.getAsBoolean();
            setter.accept(newValue);
            b.setMessage(toggleLabel(key, newValue));
            if (afterToggle != null) {
                afterToggle.run();
            }
            SwingingLanterns.CONFIG.save();
        }).bounds(x, y, width, height).build();
        addScrollWidget(button, y);
        return button;
    }

    /**
     * addWidget registers for input only, so the widget is not drawn by super.render; baseY is its
     * Y at scroll offset zero.
     */
    private <T extends AbstractWidget> T addScrollWidget(T widget, int baseY) {
        scrollEntries.add(new ScrollEntry(widget, baseY));
        addWidget(widget);
        return widget;
    }

    /**
     * Null-safe; a second rule for the same widget replaces the first.
     */
    private void registerActiveRule(AbstractWidget widget, BooleanSupplier rule) {
        if (widget != null && rule != null) {
            activeRules.put(widget, rule);
        }
    }

    /**
     * e.g. content 284, area 200: maxScroll 84, so an offset of 100 clamps to 84; an entry with
     * baseY 54 moves to -30, ends at -10, above an area starting at 48, so it is hidden and
     * inactive. Partly visible widgets stay shown and are cut by the scissor.
     */
    private void updateScrollPositions() {
        int maxScroll = Math.max(0, scrollContentHeight - scrollAreaHeight);
        scrollOffset = Mth.clamp(scrollOffset, 0.0D, maxScroll);

        for (ScrollEntry entry : scrollEntries) {
            AbstractWidget widget = entry.widget();
            int y = entry.baseY() - (int) Math.round(scrollOffset);
            widget.setY(y);
            boolean inView = y + widget.getHeight() >= scrollAreaY && y <= scrollAreaY + scrollAreaHeight;
            BooleanSupplier rule = activeRules.get(widget);
            boolean enabled = rule == null || rule.getAsBoolean();
            // Off-screen widgets are also made inactive so they cannot take clicks outside the
            // clipped area.
            widget.visible = inView;
            widget.active = inView && enabled;
        }
    }

    private static void applyTooltip(AbstractWidget widget, String key) {
        if (widget != null) {
            widget.setTooltip(Tooltip.create(Component.translatable(key)));
        }
    }

    /**
     * With the usual 9 px font line height, controlsHeight is 6+9+2+40+3+6 = 66; a 300 px panel
     * allows 300-92 = 208, so 66 is kept and the content box is 300-66-12 = 222 high.
     */
    private void initPreviewControls() {
        int controlsHeight = PREVIEW_PADDING + font.lineHeight + 2 + (PREVIEW_BUTTON_HEIGHT * 2) + PREVIEW_ROW_GAP + PREVIEW_PADDING;
        int maxControls = previewHeight - (PREVIEW_MIN_CONTENT + PREVIEW_PADDING * 2);
        previewControlsHeight = Math.min(controlsHeight, Math.max(0, maxControls));
        previewContentX = previewX + PREVIEW_PADDING;
        previewContentY = previewY + previewControlsHeight + PREVIEW_PADDING;
        previewContentWidth = Math.max(0, previewWidth - PREVIEW_PADDING * 2);
        previewContentHeight = Math.max(0, previewHeight - previewControlsHeight - PREVIEW_PADDING * 2);

        // First button row sits below the controls label, e.g. previewY + 6 + 9 + 2.
        int row1Y = previewY + PREVIEW_PADDING + font.lineHeight + PREVIEW_CONTROLS_LABEL_GAP;
        int row2Y = row1Y + PREVIEW_BUTTON_HEIGHT + PREVIEW_ROW_GAP;
        int availableWidth = Math.max(0, previewWidth - PREVIEW_PADDING * 2);
        // Three buttons share row one and two share row two, e.g. 204 px gives (204-8)/3 = 65 and
        // (204-4)/2 = 100.
        int row1Width = Math.max(1, (availableWidth - PREVIEW_BUTTON_GAP * 2) / 3);
        int row2Width = Math.max(1, (availableWidth - PREVIEW_BUTTON_GAP) / 2);

        int startX = previewX + PREVIEW_PADDING;
        // Turning rain off also clears thunder and snow, since both require rain.
        previewRainToggle = addRenderableWidget(Button.builder(toggleLabel("gui.swinginglanterns.preview.rain", PREVIEW_STATE.rain),
                        button -> {
                            PREVIEW_STATE.rain = !PREVIEW_STATE.rain;
                            if (!PREVIEW_STATE.rain) {
                                PREVIEW_STATE.thunder = false;
                                PREVIEW_STATE.snow = false;
                            }
                            updatePreviewControlLabels();
                        })
                .bounds(startX, row1Y, row1Width, PREVIEW_BUTTON_HEIGHT)
                .build());
        // Thunder forces rain on and clears snow.
        previewThunderToggle = addRenderableWidget(Button.builder(toggleLabel("gui.swinginglanterns.preview.thunder", PREVIEW_STATE.thunder),
                        button -> {
                            PREVIEW_STATE.thunder = !PREVIEW_STATE.thunder;
                            if (PREVIEW_STATE.thunder) {
                                PREVIEW_STATE.rain = true;
                                PREVIEW_STATE.snow = false;
                            }
                            updatePreviewControlLabels();
                        })
                .bounds(startX + row1Width + PREVIEW_BUTTON_GAP, row1Y, row1Width, PREVIEW_BUTTON_HEIGHT)
                .build());
        // Snow forces rain on and clears thunder.
        previewSnowToggle = addRenderableWidget(Button.builder(toggleLabel("gui.swinginglanterns.preview.snow", PREVIEW_STATE.snow),
                        button -> {
                            PREVIEW_STATE.snow = !PREVIEW_STATE.snow;
                            if (PREVIEW_STATE.snow) {
                                PREVIEW_STATE.rain = true;
                                PREVIEW_STATE.thunder = false;
                            }
                            updatePreviewControlLabels();
                        })
                .bounds(startX + (row1Width + PREVIEW_BUTTON_GAP) * 2, row1Y, row1Width, PREVIEW_BUTTON_HEIGHT)
                .build());
        previewIndoorsToggle = addRenderableWidget(Button.builder(toggleLabel("gui.swinginglanterns.preview.indoors", PREVIEW_STATE.indoors),
                        button -> {
                            PREVIEW_STATE.indoors = !PREVIEW_STATE.indoors;
                            updatePreviewControlLabels();
                        })
                .bounds(startX, row2Y, row2Width, PREVIEW_BUTTON_HEIGHT)
                .build());
        previewNightToggle = addRenderableWidget(Button.builder(toggleLabel("gui.swinginglanterns.preview.night", PREVIEW_STATE.night),
                        button -> {
                            PREVIEW_STATE.night = !PREVIEW_STATE.night;
                            updatePreviewControlLabels();
                        })
                .bounds(startX + row2Width + PREVIEW_BUTTON_GAP, row2Y, row2Width, PREVIEW_BUTTON_HEIGHT)
                .build());
        // Syncs labels with PREVIEW_STATE, which may carry values from an earlier screen.
        updatePreviewControlLabels();
    }

    /**
     * Thunder is disabled while snow is on; the snow handler already clears thunder, so the pair
     * cannot both be on.
     */
    private void updatePreviewControlLabels() {
        if (previewRainToggle != null) {
            previewRainToggle.setMessage(toggleLabel("gui.swinginglanterns.preview.rain", PREVIEW_STATE.rain));
        }
        if (previewThunderToggle != null) {
            previewThunderToggle.setMessage(toggleLabel("gui.swinginglanterns.preview.thunder", PREVIEW_STATE.thunder));
            previewThunderToggle.active = !PREVIEW_STATE.snow;
        }
        if (previewSnowToggle != null) {
            previewSnowToggle.setMessage(toggleLabel("gui.swinginglanterns.preview.snow", PREVIEW_STATE.snow));
        }
        if (previewIndoorsToggle != null) {
            previewIndoorsToggle.setMessage(toggleLabel("gui.swinginglanterns.preview.indoors", PREVIEW_STATE.indoors));
        }
        if (previewNightToggle != null) {
            previewNightToggle.setMessage(toggleLabel("gui.swinginglanterns.preview.night", PREVIEW_STATE.night));
        }
    }

    /**
     * Builds "name: On/Off" from the given key and the vanilla options.on / options.off keys.
     */
    private Component toggleLabel(String key, boolean enabled) {
        return Component.translatable(key).copy()
                .append(": ")
                .append(Component.translatable(enabled ? "options.on" : "options.off"));
    }

    /**
     * Toggles between OFF and OUTDOOR_ONLY, treating null as OUTDOOR_ONLY; EVERYWHERE also goes to
     * OFF and is not reached again by this button.
     */
    private static void cycleWeatherEffectMode(LanternConfig cfg) {
        LanternConfig.WeatherEffectMode current = cfg.weatherEffectMode == null ? LanternConfig.WeatherEffectMode.OUTDOOR_ONLY : cfg.weatherEffectMode;
        cfg.weatherEffectMode = current == LanternConfig.WeatherEffectMode.OFF
                ? LanternConfig.WeatherEffectMode.OUTDOOR_ONLY
                : LanternConfig.WeatherEffectMode.OFF;
    }

    /**
     * A null mode is labelled as OUTDOOR_ONLY, matching how the cycle treats it.
     */
    private static Component weatherEffectLabel(LanternConfig cfg) {
        LanternConfig.WeatherEffectMode mode = cfg.weatherEffectMode == null ? LanternConfig.WeatherEffectMode.OUTDOOR_ONLY : cfg.weatherEffectMode;
        String modeKey = switch (mode) {
            case OFF -> "option.swinginglanterns.weather_effect.off";
            case OUTDOOR_ONLY -> "option.swinginglanterns.weather_effect.outdoor_only";
            case EVERYWHERE -> "option.swinginglanterns.weather_effect.outdoor_only";
        };
        return Component.translatable("option.swinginglanterns.weather_effect").copy()
                .append(": ")
                .append(Component.translatable(modeKey));
    }

    /**
     * Cycles LOW, MEDIUM, HIGH and back; null counts as MEDIUM, so the first click from null gives
     * HIGH.
     */
    private static void cycleWindSampleRate(LanternConfig cfg) {
        LanternConfig.WindSampleRate current = cfg.windSampleRate == null ? LanternConfig.WindSampleRate.MEDIUM : cfg.windSampleRate;
        cfg.windSampleRate = switch (current) {
            case LOW -> LanternConfig.WindSampleRate.MEDIUM;
            case MEDIUM -> LanternConfig.WindSampleRate.HIGH;
            case HIGH -> LanternConfig.WindSampleRate.LOW;
        };
    }

    /**
     * A null rate is labelled MEDIUM, matching the cycle.
     */
    private static Component windSampleRateLabel(LanternConfig cfg) {
        LanternConfig.WindSampleRate rate = cfg.windSampleRate == null ? LanternConfig.WindSampleRate.MEDIUM : cfg.windSampleRate;
        String key = switch (rate) {
            case LOW -> "option.swinginglanterns.wind_sample_rate.low";
            case MEDIUM -> "option.swinginglanterns.wind_sample_rate.medium";
            case HIGH -> "option.swinginglanterns.wind_sample_rate.high";
        };
        return Component.translatable("option.swinginglanterns.wind_sample_rate").copy()
                .append(": ")
                .append(Component.translatable(key));
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * The chains value is captured before the reset so the refresh can tell whether the world must
     * be rebuilt.
     */
    private void resetToDefaults() {
        LanternConfig cfg = SwingingLanterns.CONFIG;
        boolean oldSwingChains = cfg.windSwingChains;
        cfg.resetToDefaults();
        refreshWidgetsFromConfig(cfg, oldSwingChains);
        SwingingLanterns.CONFIG.save();
    }

    /**
     * Copies the snapshot into the live object rather than replacing it, because the widget
     * lambdas hold that object.
     */
    private void undoChanges() {
        LanternConfig cfg = SwingingLanterns.CONFIG;
        if (cfg == null || initialConfig == null) {
            return;
        }
        boolean oldSwingChains = cfg.windSwingChains;
        copyConfigValues(cfg, initialConfig);
        refreshWidgetsFromConfig(cfg, oldSwingChains);
        SwingingLanterns.CONFIG.save();
    }

    /**
     * setActualValue only moves the sliders and relabels them without writing or saving the
     * config; toggles are relabelled, rules re-evaluated, and the world rebuilt only if the chains
     * flag changed.
     */
    private void refreshWidgetsFromConfig(LanternConfig cfg, boolean oldSwingChains) {
        if (amplitudeX != null) {
            amplitudeX.setActualValue(cfg.amplitudeX);
        }
        if (amplitudeZ != null) {
            amplitudeZ.setActualValue(cfg.amplitudeZ);
        }
        if (yaw != null) {
            yaw.setActualValue(cfg.yawAmplitude);
        }
        if (spin != null) {
            spin.setActualValue(cfg.spinAmplitude);
        }
        if (speed != null) {
            speed.setActualValue(cfg.speed);
        }
        if (windIndoorSpeed != null) {
            windIndoorSpeed.setActualValue(cfg.windIndoorSpeed);
        }
        if (windIndoorIntensity != null) {
            windIndoorIntensity.setActualValue(cfg.windIndoorIntensity);
        }
        if (windSmoothing != null) {
            windSmoothing.setActualValue(cfg.windSmoothing);
        }
        if (windRaycastLength != null) {
            windRaycastLength.setActualValue(Math.round(cfg.windRaycastLength));
        }
        if (windRotationMultiplier != null) {
            windRotationMultiplier.setActualValue(cfg.windRotationMultiplier);
        }
        if (windDirectionalLean != null) {
            windDirectionalLean.setActualValue(cfg.windDirectionalLean);
        }
        if (windSwingChainsToggle != null) {
            windSwingChainsToggle.setMessage(toggleLabel("option.swinginglanterns.wind_swing_chains", cfg.windSwingChains));
        }
        if (windMoveIndoorsToggle != null) {
            windMoveIndoorsToggle.setMessage(toggleLabel("option.swinginglanterns.wind_move_indoors", cfg.windMoveIndoors));
        }
        if (windWeatherBoostIndoorsToggle != null) {
            windWeatherBoostIndoorsToggle.setMessage(toggleLabel("option.swinginglanterns.wind_weather_boost_indoors", cfg.windWeatherBoostIndoors));
        }
        if (windNightBoostToggle != null) {
            windNightBoostToggle.setMessage(toggleLabel("option.swinginglanterns.wind_night_boost", cfg.windNightBoost));
        }
        if (windSnowBoost != null) {
            windSnowBoost.setActualValue(cfg.windSnowBoost);
        }
        if (windSampleRateButton != null) {
            windSampleRateButton.setMessage(windSampleRateLabel(cfg));
        }
        if (windSkylightCheckToggle != null) {
            windSkylightCheckToggle.setMessage(toggleLabel("option.swinginglanterns.wind_skylight_check", cfg.windSkylightCheck));
        }
        if (weatherEffectButton != null) {
            weatherEffectButton.setMessage(weatherEffectLabel(cfg));
        }
        updateScrollPositions();
        if (cfg.windSwingChains != oldSwingChains) {
            reloadWorldRenderer();
        }
    }

    private void reloadWorldRenderer() {
        if (minecraft != null && minecraft.levelRenderer != null) {
            minecraft.levelRenderer.allChanged();
        }
    }

    /**
     * Fresh config filled from the source by copyConfigValues.
     */
    private static LanternConfig copyConfig(LanternConfig cfg) {
        LanternConfig copy = new LanternConfig();
        copyConfigValues(copy, cfg);
        return copy;
    }

    /**
     * Copies only the fields listed; a field added to LanternConfig but not here is neither
     * snapshotted nor restored by Undo.
     */
    private static void copyConfigValues(LanternConfig target, LanternConfig source) {
        target.schemaVersion = source.schemaVersion;
        target.amplitudeX = source.amplitudeX;
        target.amplitudeZ = source.amplitudeZ;
        target.yawAmplitude = source.yawAmplitude;
        target.spinAmplitude = source.spinAmplitude;
        target.speed = source.speed;
        target.windIndoorSpeed = source.windIndoorSpeed;
        target.windIndoorIntensity = source.windIndoorIntensity;
        target.windSmoothing = source.windSmoothing;
        target.windRotationMultiplier = source.windRotationMultiplier;
        target.windDirectionalLean = source.windDirectionalLean;
        target.windSwingChains = source.windSwingChains;
        target.windMoveIndoors = source.windMoveIndoors;
        target.windWeatherBoostIndoors = source.windWeatherBoostIndoors;
        target.windNightBoost = source.windNightBoost;
        target.windSnowBoost = source.windSnowBoost;
        target.windRaycastLength = source.windRaycastLength;
        target.windSkylightCheck = source.windSkylightCheck;
        target.windSampleRate = source.windSampleRate;
        target.windExposureTransitionSeconds = source.windExposureTransitionSeconds;
        target.debugOverlayKeybindEnabled = source.debugOverlayKeybindEnabled;
        target.weatherEffectMode = source.weatherEffectMode;
    }

    @Environment(EnvType.CLIENT)
    private static final class FloatSlider extends AbstractSliderButton {
        private final Component label;
        private final float min;
        private final float max;
        private final ValueConsumer consumer;

        private FloatSlider(int x, int y, int width, int height, Component label, float value, float min, float max, ValueConsumer consumer) {
            super(x, y, width, height, Component.empty(), (value - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.consumer = consumer;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Two decimals through String.format with the default locale, so the decimal separator
            // follows the locale.
            this.setMessage(Component.literal(String.format("%s: %.2f", label.getString(), getValue())));
        }

        @Override
        protected void applyValue() {
            float newValue = getValue();
            consumer.accept(newValue);
            SwingingLanterns.CONFIG.save();
        }

        private float getValue() {
            // e.g. position 0.5 on 0..10 gives 5.0.
            return (float) (this.value * (max - min) + min);
        }

        private void setActualValue(float value) {
            // Clamps to 0..1, so an out-of-range config value pins the slider to an end without
            // changing the config.
            this.value = Mth.clamp((value - min) / (max - min), 0.0F, 1.0F);
            this.updateMessage();
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class IntSlider extends AbstractSliderButton {
        private final Component label;
        private final int min;
        private final int max;
        private final IntValueConsumer consumer;

        private IntSlider(int x, int y, int width, int height, Component label, int value, int min, int max, IntValueConsumer consumer) {
            // The double cast avoids integer division, e.g. (22-4)/(40-4) would be 0 in int
            // arithmetic.
            super(x, y, width, height, Component.empty(), (double) (value - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.consumer = consumer;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(String.format("%s: %d", label.getString(), getValue())));
        }

        @Override
        protected void applyValue() {
            int newValue = getValue();
            consumer.accept(newValue);
            // Snaps the position to the chosen step, e.g. 0.51 on 4..40 gives 22.36, rounds to 22
            // and is reset to 18/36 = 0.5.
            this.value = (double) (newValue - min) / (max - min);
            SwingingLanterns.CONFIG.save();
        }

        private int getValue() {
            // Rounds to the nearest step, then clamps to [min, max].
            int value = (int) Math.round(this.value * (max - min) + min);
            return Mth.clamp(value, min, max);
        }

        private void setActualValue(int value) {
            // Out-of-range values are clamped before conversion to a position.
            int clamped = Mth.clamp(value, min, max);
            this.value = (double) (clamped - min) / (max - min);
            this.updateMessage();
        }
    }

    /**
     * Primitive-typed callbacks so slider and toggle values pass without boxing.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface ValueConsumer {
        void accept(float value);
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface IntValueConsumer {
        void accept(int value);
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface BooleanValueConsumer {
        void accept(boolean value);
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        context.fillGradient(0, 0, this.width, this.height, 0xC0101010, 0xD0101010);
        renderPreview(context, delta);
        super.render(context, mouseX, mouseY, delta);
        renderScrollArea(context, mouseX, mouseY, delta);
    }

    @Override
    public void renderBackground(GuiGraphics context, int mouseX, int mouseY, float delta) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && isInsidePreview(mouseX, mouseY)) {
            draggingPreview = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // 0.6 degrees of yaw and 0.4 of pitch per pixel, e.g. a 50 px drag right adds 30 degrees;
        // yaw is unbounded, pitch stays within ±35.
        if (draggingPreview && button == 0) {
            previewYaw += (float) (deltaX * 0.6F);
            previewPitch += (float) (deltaY * 0.4F);
            previewPitch = Mth.clamp(previewPitch, -35.0F, 35.0F);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The drag ends on left release wherever the pointer is.
        if (draggingPreview && button == 0) {
            draggingPreview = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolls only when the pointer is over the list and content overflows; 14 px per wheel
        // step, wheel up lowers the offset, and updateScrollPositions clamps it.
        if (isInsideScrollArea(mouseX, mouseY) && scrollContentHeight > scrollAreaHeight) {
            scrollOffset -= verticalAmount * 14.0D;
            updateScrollPositions();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Derives swing angles from the live config and PREVIEW_STATE each frame, then draws the
     * lantern.
     */
    private void renderPreview(GuiGraphics context, float delta) {
        if (minecraft == null) {
            return;
        }
        context.fill(previewX, previewY, previewX + previewWidth, previewY + previewHeight, 0x90000000);

        context.drawString(font, Component.translatable("gui.swinginglanterns.preview.controls"),
                previewX + PREVIEW_PADDING, previewY + PREVIEW_PADDING, 0xB0FFFFFF);

        // Divider just above the lantern box, drawn only if it falls inside the panel.
        int dividerY = previewContentY - PREVIEW_ROW_GAP;
        if (dividerY > previewY) {
            context.fill(previewX + PREVIEW_PADDING, dividerY, previewX + previewWidth - PREVIEW_PADDING, dividerY + 1, 0x30FFFFFF);
        }

        int x0 = previewContentX;
        int y0 = previewContentY;
        int x1 = previewContentX + previewContentWidth;
        int y1 = previewContentY + previewContentHeight;
        // If the box is under 80 px in either dimension, the title and lantern are skipped.
        if (previewContentWidth < PREVIEW_MIN_CONTENT || previewContentHeight < PREVIEW_MIN_CONTENT) {
            return;
        }
        Component label = Component.translatable("gui.swinginglanterns.preview.title");
        int labelX = x0 + PREVIEW_PADDING;
        int labelY = y0 + 4;
        int labelWidth = font.width(label);
        context.fill(labelX - 3, labelY - 2, labelX + labelWidth + 3, labelY + font.lineHeight + 2, 0x60000000);
        context.drawString(font, label, labelX, labelY, 0xB0FFFFFF);

        LanternConfig cfg = SwingingLanterns.CONFIG;
        BlockState state = getPreviewBlockState();
        // Wall-clock time in ticks of 50 ms, so the animation runs regardless of game state.
        double time = Util.getMillis() / 50.0D;
        float baseSpeed = Math.max(0.0F, cfg.speed);
        boolean rain = PREVIEW_STATE.rain;
        boolean thunder = PREVIEW_STATE.thunder;
        boolean snow = PREVIEW_STATE.snow;
        boolean indoors = PREVIEW_STATE.indoors;
        boolean night = PREVIEW_STATE.night;
        // A null mode counts as enabled, matching how the labels treat null.
        boolean weatherEffectEnabled = cfg.weatherEffectMode != LanternConfig.WeatherEffectMode.OFF;
        boolean applyIndoorWind = indoors && cfg.windMoveIndoors;
        float indoorMultiplier = Mth.clamp(cfg.windIndoorIntensity, 0.0F, 2.0F);
        float indoorSpeedMultiplier = Mth.clamp(cfg.windIndoorSpeed, 0.0F, 2.0F);
        // Any weather toggle counts as rain here; thunder counts only when it is not snowing.
        boolean rainyWeather = rain || thunder || snow;
        float rainActiveValue = rainyWeather ? 1.0F : 0.0F;
        float thunderActiveValue = thunder && !snow ? 1.0F : 0.0F;
        boolean thunderActive = thunderActiveValue > 0.0F;
        boolean directionalLeanWeather = !snow && (rainyWeather || thunderActive);
        // Outdoors 1; indoors it is the indoor intensity when indoor wind is on, else 0, which
        // zeroes windMultiplier and stills every swing angle.
        float exposure = indoors ? (applyIndoorWind ? indoorMultiplier : 0.0F) : 1.0F;

        float weatherMultiplier;
        // Weather boosts apply outdoors, and indoors only with both indoor wind and the
        // boost-indoors option.
        if (weatherEffectEnabled && (!indoors || (applyIndoorWind && cfg.windWeatherBoostIndoors))) {
            float rainBoost = Mth.clamp(cfg.windSnowBoost, 0.0F, PREVIEW_RAIN_WEATHER_BOOST);
            // e.g. rain alone gives 1 + 0.6 = 1.6, rain with thunder 2.2, snow with a 0.3 snow
            // boost 1.3.
            float stormBoost = computePreviewWeatherBoost(rainActiveValue, thunderActiveValue, snow, rainBoost);
            weatherMultiplier = weatherEffectEnabled ? stormBoost : 1.0F;
        } else {
            weatherMultiplier = 1.0F;
        }
        // Night multiplies by 1.1, e.g. 1.6 becomes 1.76.
        if (cfg.windNightBoost && night) {
            weatherMultiplier *= PREVIEW_NIGHT_WIND_BOOST;
        }
        weatherMultiplier = Mth.clamp(weatherMultiplier, 1.0F, 3.0F);
        // e.g. 1.6 gives sqrt(1.6) ≈ 1.265 times 1.21 ≈ 1.53; thunder forces 2.0.
        float speedScale = computePreviewSpeedMultiplier(weatherMultiplier, weatherEffectEnabled, thunderActive);
        if (applyIndoorWind) {
            speedScale *= indoorSpeedMultiplier;
        }

        float windMultiplier = exposure * weatherMultiplier;
        // Phase grows with time, config speed and the weather speed scale.
        float phase = (float) (time * baseSpeed * speedScale * PREVIEW_PHASE_SPEED_PER_TICK);
        // Fixed wind direction outdoors and none indoors; the spread is (0.6 + 0.4) / 2 = 0.5.
        float directionX = indoors ? 0.0F : 0.6F;
        float directionZ = indoors ? 0.0F : -0.4F;
        float directionSpread = Mth.clamp((Math.abs(directionX) + Math.abs(directionZ)) * 0.5F, 0.0F, 1.0F);
        // Lean only outdoors in rain or thunder with the weather effect on, and never while
        // snowing.
        float leanBlend = (weatherEffectEnabled && directionalLeanWeather) ? (indoors ? 0.0F : 1.0F) : 0.0F;
        if (snow) {
            leanBlend = 0.0F;
        }
        float leanStrength = Mth.clamp(cfg.windDirectionalLean, 0.0F, 2.0F) * leanBlend;
        // Different frequency and offset on roll keep the two axes out of step.
        float pitch = Mth.sin(phase) * cfg.amplitudeX * windMultiplier;
        float roll = Mth.cos(phase * 0.85F + 1.2F) * cfg.amplitudeZ * windMultiplier;
        if (leanStrength > 0.0F && directionSpread > 0.0F) {
            // e.g. amplitudeX 5, windMultiplier 1.6, lean 1 and spread 0.5 add -0.4·5·1.6·0.5 =
            // -1.6 degrees to pitch.
            pitch += directionZ * cfg.amplitudeX * windMultiplier * leanStrength * directionSpread;
            roll += directionX * cfg.amplitudeZ * windMultiplier * leanStrength * directionSpread;
        }
        // Yaw and spin follow windMultiplier scaled by windRotationMultiplier, at half and 1.2
        // times the swing frequency.
        float rotationBoost = windMultiplier * cfg.windRotationMultiplier;
        float yawWind = Mth.sin(phase * 0.5F + 0.8F) * cfg.yawAmplitude * rotationBoost;
        float spinWind = Mth.sin(phase * 1.2F + 2.0F) * cfg.spinAmplitude * rotationBoost;

        // One block unit spans 55% of the shorter side, e.g. 204 px gives about 112 px.
        int previewSize = Math.min(previewContentWidth, previewContentHeight);
        float scale = previewSize * 0.55F;
        renderPreviewLantern(context, state, yawWind, pitch, roll, spinWind, scale, x0, y0, x1, y1);
    }

    /**
     * Snow uses the capped snow boost in place of the 0.6 rain boost; the result lies between 1
     * and 2.2, reached with rain and thunder.
     */
    private static float computePreviewWeatherBoost(float rainActive, float thunderActive, boolean snow, float rainBoostMax) {
        float rainBoost = snow ? rainBoostMax : PREVIEW_RAIN_WEATHER_BOOST;
        float boost = 1.0F + rainActive * rainBoost + thunderActive * 0.6F;
        return Mth.clamp(boost, 1.0F, 2.2F);
    }

    /**
     * sqrt of the weather multiplier, scaled by 1 + 0.35 per unit above 1; thunder with the effect
     * on and a boost above 1 overrides it to 2.
     */
    private static float computePreviewSpeedMultiplier(float weatherMultiplier, boolean weatherEffectEnabled, boolean thunderActive) {
        float speedMultiplier = (float) Math.sqrt(Math.max(1.0F, weatherMultiplier));
        speedMultiplier *= 1.0F + Math.max(0.0F, weatherMultiplier - 1.0F) * PREVIEW_WEATHER_SPEED_MULTIPLIER;
        if (thunderActive && weatherEffectEnabled && weatherMultiplier > 1.0F) {
            speedMultiplier = 2.0F;
        }
        return speedMultiplier;
    }

    /**
     * Hanging lantern when the block has that property, else its default state.
     */
    private static BlockState getPreviewBlockState() {
        BlockState state = Blocks.LANTERN.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HANGING)) {
            state = state.setValue(BlockStateProperties.HANGING, true);
        }
        return state;
    }

    private void renderPreviewLantern(GuiGraphics context, BlockState state, float yaw, float pitchDeg, float rollDeg, float spinDeg, float scale,
                                      int x0, int y0, int x1, int y1) {
        if (minecraft == null) {
            return;
        }
        BlockRenderDispatcher dispatcher = minecraft.getBlockRenderer();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        PoseStack poseStack = context.pose();

        // Clips drawing to the lantern box, then enables the depth test and clears the depth
        // buffer so the model sorts only against itself.
        context.enableScissor(x0, y0, x1, y1);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(true);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);

        poseStack.pushPose();
        float centerX = x0 + previewContentWidth * 0.5F;
        // Centre at 27% of the box height so the lantern hangs below the top; z 100 places it in
        // front of the panel.
        float centerY = y0 + previewContentHeight * 0.27F;
        poseStack.translate(centerX, centerY, 100.0F);
        poseStack.scale(scale, scale, scale);
        // The two half-turns flip the model, then the user's pitch and yaw from dragging are
        // applied.
        poseStack.mulPose(Axis.YP.rotation((float) Math.PI));
        poseStack.mulPose(Axis.ZP.rotation((float) Math.PI));
        poseStack.mulPose(Axis.XP.rotationDegrees(previewPitch));
        poseStack.mulPose(Axis.YP.rotationDegrees(previewYaw));
        poseStack.translate(-0.5F, -1.2F, -0.5F);

        // Swing rotations pivot about the top face when hanging, else the block centre, applied as
        // yaw, roll, pitch, then spin.
        float pivotY = state.hasProperty(BlockStateProperties.HANGING) && state.getValue(BlockStateProperties.HANGING) ? 1.0F : 0.5F;
        poseStack.translate(0.5F, pivotY, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rollDeg));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitchDeg));
        poseStack.mulPose(Axis.YP.rotationDegrees(spinDeg));
        poseStack.translate(-0.5F, -pivotY, -0.5F);
        if (state.hasProperty(BlockStateProperties.HANGING) && state.getValue(BlockStateProperties.HANGING)) {
            // Nudges a hanging lantern down by 1/32 of a block.
            poseStack.translate(0.0F, 0.03125F, 0.0F);
        }

        // 3D item lighting only for the block draw, restored to flat lighting for the remaining
        // GUI.
        Lighting.setupFor3DItems();
        renderPreviewBlock(dispatcher, buffer, poseStack, state);
        // Flushes the batch now, while the pose, scissor and depth state still apply.
        buffer.endBatch();
        Lighting.setupForFlatItems();

        poseStack.popPose();
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        context.disableScissor();
    }

    /**
     * Fills the area, draws visible entries clipped, then a scroll bar when content overflows.
     */
    private void renderScrollArea(GuiGraphics context, int mouseX, int mouseY, float delta) {
        int x0 = scrollAreaX;
        int y0 = scrollAreaY;
        int x1 = scrollAreaX + scrollAreaWidth;
        int y1 = scrollAreaY + scrollAreaHeight;
        context.fill(x0, y0, x1, y1, 0x68000000);

        context.enableScissor(x0, y0, x1, y1);
        for (ScrollEntry entry : scrollEntries) {
            AbstractWidget widget = entry.widget();
            if (widget.visible) {
                widget.render(context, mouseX, mouseY, delta);
            }
        }
        context.disableScissor();

        int maxScroll = Math.max(0, scrollContentHeight - scrollAreaHeight);
        if (maxScroll <= 0) {
            return;
        }
        int barX = x1 - SCROLL_BAR_WIDTH - 2;
        int barY = y0 + 2;
        int barHeight = Math.max(10, scrollAreaHeight - 4);
        context.fill(barX, barY, barX + SCROLL_BAR_WIDTH, barY + barHeight, 0x55000000);
        // e.g. area 200 and content 284: thumb 140, bar 196, travel 56; an offset of 42 of 84 puts
        // the thumb 28 px down.
        int thumbHeight = Math.max(12, (int) ((float) scrollAreaHeight * scrollAreaHeight / Math.max(scrollContentHeight, 1)));
        int thumbTravel = barHeight - thumbHeight;
        int thumbY = barY + (int) Math.round((scrollOffset / maxScroll) * thumbTravel);
        context.fill(barX, thumbY, barX + SCROLL_BAR_WIDTH, thumbY + thumbHeight, 0xAAE0E0E0);
    }

    /**
     * Inclusive edges; the box excludes the preview buttons above it.
     */
    private boolean isInsidePreview(double mouseX, double mouseY) {
        return mouseX >= previewContentX && mouseX <= previewContentX + previewContentWidth
                && mouseY >= previewContentY && mouseY <= previewContentY + previewContentHeight;
    }

    private boolean isInsideScrollArea(double mouseX, double mouseY) {
        return mouseX >= scrollAreaX && mouseX <= scrollAreaX + scrollAreaWidth
                && mouseY >= scrollAreaY && mouseY <= scrollAreaY + scrollAreaHeight;
    }

    /**
     * baseY is the widget's Y when the scroll offset is zero.
     */
    @Environment(EnvType.CLIENT)
    private record ScrollEntry(AbstractWidget widget, int baseY) {}

    /**
     * Blocks with a render shape use renderSingleBlock; otherwise the baked model is drawn with
     * the block's tint.
     */
    private void renderPreviewBlock(BlockRenderDispatcher renderer, MultiBufferSource.BufferSource buffer, PoseStack poseStack, BlockState state) {
        if (minecraft == null) {
            return;
        }
        if (state.getRenderShape() != RenderShape.INVISIBLE) {
            renderer.renderSingleBlock(state, poseStack, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY);
            return;
        }
        BakedModel model = renderer.getBlockModel(state);
        // Unpacked into 0..1 channels, e.g. 0xFF8040 gives r 1.0, g ≈ 0.50, b ≈ 0.25.
        int tint = minecraft.getBlockColors().getColor(state, null, null, 0);
        float r = (tint >> 16 & 0xFF) / 255.0F;
        float g = (tint >> 8 & 0xFF) / 255.0F;
        float b = (tint & 0xFF) / 255.0F;
        RenderType renderType = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
        VertexConsumer consumer = buffer.getBuffer(renderType);
        renderer.getModelRenderer().renderModel(poseStack.last(), consumer, state, model, r, g, b, 0xF000F0, OverlayTexture.NO_OVERLAY);
    }
}
