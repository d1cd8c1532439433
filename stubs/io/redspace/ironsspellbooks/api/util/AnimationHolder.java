// Stand-in for Iron's AnimationHolder (see README): only the members this mod and the stand-in call.
package io.redspace.ironsspellbooks.api.util;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder(null);

    private final ResourceLocation playerAnimation;

    /** An animation of Iron's own, "irons_spellbooks:<path>"; a null path plays nothing. */
    public AnimationHolder(String path) {
        this.playerAnimation = path == null ? null : new ResourceLocation("irons_spellbooks", path);
    }

    public static AnimationHolder none() {
        return NONE;
    }

    public Optional<ResourceLocation> getForPlayer() {
        return Optional.ofNullable(playerAnimation);
    }
}
