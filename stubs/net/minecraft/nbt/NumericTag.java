// Stand-in for Minecraft's NumericTag (see README): only the members this mod calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract double m_7061_();
}
