package com.example.myspellsaddon.client.gui;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.main.Main;

/** Drives the start in-process with typed commands, and reads the open screen's widgets as they are shown. */
final class ScreenDriver {
    /** The Spell Maker's first scrolling row, at the start's window size. */
    private static final int VIEWPORT_TOP = 168;

    private final StringWriter out = new StringWriter();
    final Main game;

    ScreenDriver(File gameDir) {
        // Autoflush, so everything a command prints is already in the buffer when run reads it.
        game = new Main(new PrintWriter(out, true), gameDir);
    }

    String run(String... lines) {
        // Returns only the text written during this call.
        int from = out.getBuffer().length();
        for (String line : lines) {
            game.execute(line);
        }
        return out.getBuffer().substring(from);
    }

    String title() {
        // null when no screen is open.
        return game.minecraft.f_91080_ == null ? null : game.minecraft.f_91080_.m_96636_().getString();
    }

    /** Each widget: a button's label; an edit box's name, '=' and its text. */
    List<String> widgets() {
        List<String> shown = new ArrayList<>();
        for (GuiEventListener child : game.minecraft.f_91080_.m_6702_()) {
            // Every child is assumed to be an AbstractWidget; any other kind throws here.
            AbstractWidget w = (AbstractWidget) child;
            shown.add(w.m_6035_().getString() + (w instanceof EditBox box ? "=" + box.m_94155_() : ""));
        }
        return shown;
    }

    AbstractWidget widget(String label) {
        return (AbstractWidget) game.minecraft.f_91080_.m_6702_().get(index(label));
    }

    int index(String label) {
        List<String> shown = widgets();
        for (int i = 0; i < shown.size(); i++) {
            // The first prefix match wins: "Particle 1" also matches "Particle 10" if that comes
            // earlier.
            if (shown.get(i).startsWith(label)) {
                return i;
            }
        }
        throw new AssertionError("no widget '" + label + "' in " + shown);
    }

    /** Scrolls the widget into view, then clicks it. */
    String click(String label) {
        return run("click " + reveal(label));
    }

    String type(String label, String text) {
        // trim drops the trailing space when the text is empty.
        return run(("type " + reveal(label) + " " + text).trim());
    }

    /** Through the component picker's search. */
    void addEffect(String search, String name) {
        click("+ Add Effect");
        type("Search", search);
        click(name);
    }

    private int reveal(String label) {
        // At most 100 scroll steps, each toward the widget by comparing its position with
        // VIEWPORT_TOP. After that the index is returned whether or not the widget became visible.
        for (int tries = 0; tries < 100 && !widget(label).f_93624_; tries++) {
            run("scroll " + (widget(label).m_252907_() < VIEWPORT_TOP ? 1 : -1));
        }
        return index(label);
    }
}
