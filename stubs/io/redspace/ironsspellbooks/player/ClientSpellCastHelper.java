// Stand-in for Iron's ClientSpellCastHelper (see README): only the members this mod and the stand-in call.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.render.animation.AnimationHelper;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class ClientSpellCastHelper {
    /** The client's side of a cast start: the caster, if it is this client's player, plays the spell's start animation. */
    public static void handleClientboundOnCastStarted(UUID castingEntityId, String spellId, int spellLevel) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_20148_().equals(castingEntityId)) {
            SpellRegistry.getSpell(spellId).getCastStartAnimation().getForPlayer()
                    .ifPresent(animation -> animatePlayerStart(player, animation));
        }
    }

    public static void animatePlayerStart(Player player, ResourceLocation animation) {
        AnimationHelper.record(player, animation.toString());
    }
}
