// Stand-in for Minecraft's KeyMapping (see README): only the members this mod and the stand-in call.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
    }

    public String m_90860_() {
        return name;
    }

    /** Stand-in for KeyMapping.click(InputConstants.Key): a press of this mapping's key. */
    public void click() {
        clickCount++;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
