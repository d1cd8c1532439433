// Stand-in for Iron's AbstractSpell (see README): only the members this mod and the stand-in call; instant casts only.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public MutableComponent getDisplayName(Player player) {
        ResourceLocation id = getSpellResource();
        return Component.m_237110_("spell." + id.m_135827_() + "." + id.m_135815_());
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public AnimationHolder getCastStartAnimation() {
        return getCastType() == CastType.INSTANT ? SpellAnimations.ANIMATION_INSTANT_CAST : AnimationHolder.none();
    }

    /**
     * Iron's start of a cast, for an instant spell: the caster's client is told the cast started (it plays the start
     * animation), then the server casts. Only a server player casts; there is no mana or cooldown in the stand-in.
     */
    public boolean attemptInitiateCast(ItemStack stack, int spellLevel, Level level, Player player, CastSource castSource,
                                       boolean triggerCooldown, String castingEquipmentSlot) {
        if (!(player instanceof ServerPlayer serverPlayer) || getCastType() != CastType.INSTANT) {
            return false;
        }
        ClientSpellCastHelper.handleClientboundOnCastStarted(serverPlayer.m_20148_(), getSpellId(), spellLevel);
        onCast(level, spellLevel, serverPlayer, castSource, MagicData.getPlayerMagicData(serverPlayer));
        return true;
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }
}
