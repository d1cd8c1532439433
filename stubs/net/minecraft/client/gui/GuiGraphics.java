// Stand-in for Minecraft's GuiGraphics (see README): only the members this mod calls; records each draw call instead of drawing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** What was drawn, one line per call: "text x y 'string'" or "fill x1 y1 x2 y2 #argb", in screen coordinates. */
    public final List<String> draws = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        float[] at = pose.transform(x, y);
        draws.add("text " + (int) at[0] + " " + (int) at[1] + " '" + text + "'");
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        float[] from = pose.transform(x1, y1);
        float[] to = pose.transform(x2, y2);
        draws.add("fill " + (int) from[0] + " " + (int) from[1] + " " + (int) to[0] + " " + (int) to[1]
                + " #" + Integer.toHexString(argb));
    }
}
