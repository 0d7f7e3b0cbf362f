package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's GUI drawing: fills draw nothing, each drawn string is kept with its position. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnString> strings = new ArrayList<>();

    public record DrawnString(String text, int x, int y) {
    }

    public PoseStack pose() {
        return pose;
    }

    public List<DrawnString> strings() {
        return strings;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
    }

    /**
     * Nothing is clipped in this stub, while Minecraft limits later drawing to this rectangle
     * until disableScissor.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        strings.add(new DrawnString(text.getString(), x, y));
        return x + font.width(text);
    }
}
