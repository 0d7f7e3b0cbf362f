/*
 * Drives the mod's config screen as the mod menu opens it, sending clicks, scrolls and drags
 * through the screen's event methods, then reads both the widget labels and the saved JSON file.
 * Before each test the config is reset and saved, and a fresh screen opens over a fixed parent, so
 * tests don't see each other's changes. Widgets are looked up on whichever screen is current,
 * because switching tab replaces the screen. Most checks read the file on disk right after a
 * click, which shows that each change is saved at once rather than on close.
 */
package dev.ixdevan.swinginglanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.ixdevan.swinginglanterns.config.LanternConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.chat.Component;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.loader.Entrypoints;

/** J9: the config screen opened through the modmenu entrypoint. */
class ConfigScreenTest {
    /**
     * A fixed parent lets a test check that Done returns to exactly this screen.
     */
    private static final Screen PARENT = new Screen(Component.literal("Mods")) {
    };
    private Screen screen;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    @BeforeEach
    void open() {
        SwingingLanterns.CONFIG.resetToDefaults();
        SwingingLanterns.CONFIG.save();
        screen = Entrypoints.create("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory().create(PARENT);
        TestGame.client.setScreen(screen);
    }

    /**
     * Takes the first child whose label starts with the given text, so "Wind sampling" finds the
     * button whatever its current value, and throws if none matches.
     */
    private AbstractWidget widget(String label) {
        return TestGame.client.screen.children().stream()
            .filter(widget -> widget.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    /**
     * Presses and releases at a fraction of the width, one pixel below the top edge. A slider
     * takes its value from that x, so 0.5 lands on its middle, and sending both events gives
     * widgets a full click.
     */
    private static void click(AbstractWidget widget, double fraction) {
        double x = widget.getX() + fraction * widget.getWidth();
        Screen current = TestGame.client.screen;
        current.mouseClicked(x, widget.getY() + 1, 0);
        current.mouseReleased(x, widget.getY() + 1, 0);
    }

    private void click(String label) {
        click(widget(label), 0.5);
    }

    /**
     * Reads swinginglanterns.json fresh on each call, so it shows the latest save.
     */
    private static JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(TestGame.CONFIG_DIR.resolve("swinginglanterns.json"))).getAsJsonObject();
    }

    @Test
    void labelsReadAsTextAndAToggleIsSaved() throws Exception {
        assertEquals("Swinging Lanterns", screen.getTitle().getString());
        // Every label and tooltip must be resolved text, and a raw translation key that still
        // holds the mod id prefix fails here.
        for (AbstractWidget widget : screen.children()) {
            assertFalse(widget.getMessage().getString().contains("swinginglanterns."), widget.getMessage().getString());
            if (widget.getTooltip() != null) {
                assertFalse(widget.getTooltip().message().getString().contains("swinginglanterns."));
            }
        }
        click("Night wind boost: OFF");
        assertEquals("Night wind boost: ON", widget("Night wind boost").getMessage().getString());
        assertTrue(saved().get("windNightBoost").getAsBoolean());
    }

    @Test
    void cyclingButtonsSaveEachStep() throws Exception {
        // From the defaults, one click on weather effects saves OFF.
        click("Weather effects");
        assertEquals("OFF", saved().get("weatherEffectMode").getAsString());
        // Clicks on Medium and then High wrap the cycle back to Low, and the file follows each
        // step.
        click("Wind sampling: Medium");
        click("Wind sampling: High");
        assertEquals("Wind sampling: Low", widget("Wind sampling").getMessage().getString());
        assertEquals("LOW", saved().get("windSampleRate").getAsString());
    }

    @Test
    void rulesGreyOutTheIndoorBoostRow() {
        AbstractWidget indoorBoost = widget("Weather boost indoors");
        assertTrue(indoorBoost.active);
        // The first click turns moving indoors off, which greys out the indoor boost row. Turning
        // it back on frees the row, and setting weather effects to OFF greys it again.
        click("Move indoors");
        assertFalse(indoorBoost.active);
        click("Move indoors");
        assertTrue(indoorBoost.active);
        click("Weather effects");
        assertFalse(indoorBoost.active);
    }

    @Test
    void slidersSaveTheirValueWithinRange() throws Exception {
        // The middle of the wind ray length slider is expected to save 22 and show it as a whole
        // number.
        click(widget("Wind ray length"), 0.5);
        assertEquals(22.0F, saved().get("windRaycastLength").getAsFloat());
        assertEquals("Wind ray length: 22", widget("Wind ray length").getMessage().getString());
        click("Movement");
        // Near the right end of the swing speed slider, the saved value is expected to be within
        // 0.05 of 3.
        click(widget("Swing speed"), 0.999);
        assertEquals(3.0F, saved().get("speed").getAsFloat(), 0.05F);
    }

    @Test
    void undoReturnsToTheValuesAtOpenAndResetToTheDefaults() throws Exception {
        // The amplitude is changed before the screen is set again, so 9 counts as a value at open.
        // Undo keeps it, while reset goes to the default 4.
        SwingingLanterns.CONFIG.amplitudeX = 9.0F;
        TestGame.client.setScreen(screen);
        click("Night wind boost");
        click(widget("Snow boost"), 0.9);
        // Undo brings the night boost and the snow boost back to their values at open, which are
        // the defaults here.
        click("Undo changes");
        assertFalse(saved().get("windNightBoost").getAsBoolean());
        assertEquals(LanternConfig.DEFAULT_WIND_SNOW_BOOST, saved().get("windSnowBoost").getAsFloat(), 1.0E-6F);
        assertEquals(9.0F, saved().get("amplitudeX").getAsFloat());

        click("Reset");
        assertEquals(4.0F, saved().get("amplitudeX").getAsFloat());
    }

    @Test
    void aTabSwitchKeepsTheParentForDone() {
        click("Movement");
        // A tab click installs another screen, yet Done on that screen still goes back to the
        // original parent.
        assertNotEquals(screen, TestGame.client.screen);
        assertTrue(widget("Swing speed").visible);
        click("Done");
        assertSame(PARENT, TestGame.client.screen);
    }

    @Test
    void previewTogglesKeepTheWeatherConsistent() {
        // Rain is turned off first so the later steps start from a known preview state.
        if (widget("Rain").getMessage().getString().endsWith("ON")) {
            click("Rain");
        }
        // Turning thunder on is expected to turn rain on too. Snow then turns thunder off and
        // greys it out.
        click("Thunder");
        assertEquals("Rain: ON", widget("Rain").getMessage().getString());
        click("Snow");
        assertEquals("Thunder: OFF", widget("Thunder").getMessage().getString());
        assertFalse(widget("Thunder").active);
    }

    @Test
    void scrollingMovesTheRowsAndStopsAtTheEnd() {
        AbstractWidget row = widget("Weather effects");
        int top = row.getY();
        // One notch down moves the rows by 14 pixels. A 20-notch scroll reaches the end, and after
        // that a further notch must not move them.
        screen.mouseScrolled(row.getX() + 1, row.getY() + 1, 0.0, -1.0);
        assertEquals(top - 14, row.getY());
        screen.mouseScrolled(row.getX() + 1, 100, 0.0, -20.0);
        int end = row.getY();
        screen.mouseScrolled(row.getX() + 1, 100, 0.0, -1.0);
        assertEquals(end, row.getY());
        // At the end, the first row is scrolled out of view, so it is hidden and can't be clicked.
        assertFalse(row.visible || row.active);
    }

    @Test
    void draggingThePreviewTurnsTheLantern() {
        RenderType preview = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
        // Both frames are drawn the same way, so any change in the vertices comes from the drag.
        TestGame.frameAfter(0);
        List<Vector3f> before = List.copyOf(TestGame.drawn(preview));
        screen.mouseClicked(100, 150, 0);
        // A 40-pixel horizontal drag on the preview must change the lantern's drawn vertices.
        screen.mouseDragged(140, 150, 0, 40, 0);
        screen.mouseReleased(140, 150, 0);
        TestGame.frameAfter(0);
        assertEquals(8, before.size());
        assertNotEquals(before, TestGame.drawn(preview));
    }
}
