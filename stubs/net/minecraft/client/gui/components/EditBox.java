// Stand-in for Minecraft's EditBox (see README): only the members this mod and the stand-in call; typing keeps the real rules (max length, filter, responder).
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_A = 65;
    private static final int KEY_BACKSPACE = 259;
    private static final int MOD_CONTROL = 2;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = highlightPos = value.length();
            onValueChange(text);
        }
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void m_94164_(String text) {
        int from = Math.min(cursorPos, highlightPos);
        int to = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (to - from);
        String inserted = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String next = new StringBuilder(value).replace(from, to, inserted).toString();
        if (filter.test(next)) {
            value = next;
            cursorPos = highlightPos = from + inserted.length();
            onValueChange(value);
        }
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    /**
     * The real EditBox also requires the box to be editable; this stub has no editable flag, so
     * input needs only a visible, focused box.
     */
    private boolean canConsumeInput() {
        return f_93624_ && m_93696_();
    }

    /**
     * Only Ctrl+A (with exactly the Control modifier) and Backspace are handled; arrows, Delete,
     * Home, End and clipboard keys, which the real box handles, return false here.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (keyCode == KEY_A && modifiers == MOD_CONTROL) {
            cursorPos = value.length();
            highlightPos = 0;
            return true;
        }
        if (keyCode == KEY_BACKSPACE) {
            if (cursorPos != highlightPos) {
                m_94164_("");
            } else if (cursorPos > 0) {
                String next = new StringBuilder(value).deleteCharAt(cursorPos - 1).toString();
                if (filter.test(next)) {
                    value = next;
                    cursorPos = highlightPos = cursorPos - 1;
                    onValueChange(value);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        m_94164_(Character.toString(codePoint));
        return true;
    }

    /**
     * Always puts the cursor at the end, where the real box places it at the clicked character.
     */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        cursorPos = highlightPos = value.length();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        String shown = value.isEmpty() && hint != null && !m_93696_() ? hint.getString() : value;
        graphics.m_280488_(font, shown, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0);
    }
}
