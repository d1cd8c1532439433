// Stand-in for Minecraft's Tag (see README): only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int f_178194_ = 1;
    int f_178196_ = 3;
    int f_178199_ = 6;
    int f_178201_ = 8;
    int f_178202_ = 9;
    int f_178203_ = 10;

    byte m_7060_();

    void m_6434_(DataOutput out) throws IOException;

    Tag m_6426_();

    String m_7916_();
}
