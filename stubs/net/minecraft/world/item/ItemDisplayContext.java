// Stand-in for Minecraft's ItemDisplayContext (see README): only the members this mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GROUND
}
