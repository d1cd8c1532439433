// Stand-in for Minecraft's GuiEventListener (see README): only the members this mod and the stand-in call.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    void m_93692_(boolean focused);
}
