// Stand-in for Minecraft's InteractionHand (see README): only the members this mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
