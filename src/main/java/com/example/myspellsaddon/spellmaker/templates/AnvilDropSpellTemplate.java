/*
 * Casts a target-required spell that drops falling blocks from above a point picked along the
 * caster's aim, and leaves impact damage and the on-landing status effect to a shared helper.
 * params() lists the tunable values plus the shared spell-only params. cast() reads them back by
 * the same keys with matching defaults. When the bound-spell override succeeds, it replaces the
 * whole built-in effect.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Drops one or more anvils from high up onto a targeted position.
 */
public class AnvilDropSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "anvil_drop"; }
    @Override public TemplateCategory category() { return TemplateCategory.TARGET_REQUIRED; }
    @Override public String displayName() { return "Anvil Drop"; }

    @Override
    public List<ParamDef> params() {
        // List.of returns an immutable list, so it is copied into an ArrayList first; calling
        // addAll on it directly would throw.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.schoolParam("school", "irons_spellbooks:physical", "School"),
                ParamDef.floatParam("damage", 8f, "Impact Damage"),
                ParamDef.intParam("maxDamageCap", 40, "Max Damage Cap (vanilla falling-block scaling)"),
                ParamDef.intParam("anvilCount", 1, "Number of Anvils"),
                ParamDef.floatParam("dropHeight", 12f, "Height Above Target"),
                ParamDef.floatParam("spreadRadius", 2f, "Spread Radius (for multiple anvils)"),
                ParamDef.floatParam("targetDistance", 6f, "Max Cast Distance"),
                ParamDef.floatParam("impactRadius", 2f, "Stun Effect Radius on Landing"),
                ParamDef.intParam("stunDurationTicks", 20, "Stun (Slowness) on Landing (ticks)"),
                ParamDef.intParam("stunAmplifier", 4, "Stun (Slowness) Amplifier")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When the override reports true, nothing below runs: there is no target lookup and no
        // blocks are spawned.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        float damage = v.getFloat("damage", 8f);
        // These floors guarantee at least one block, a damage cap of at least 1 and a stun of at
        // least one tick; the amplifier is floored at 0.
        int maxDamageCap = Math.max(1, v.getInt("maxDamageCap", 40));
        int anvilCount = Math.max(1, v.getInt("anvilCount", 1));
        float dropHeight = v.getFloat("dropHeight", 12f);
        float spreadRadius = v.getFloat("spreadRadius", 2f);
        float targetDistance = v.getFloat("targetDistance", 6f);
        float impactRadius = v.getFloat("impactRadius", 2f);
        int stunTicks = Math.max(1, v.getInt("stunDurationTicks", 20));
        int stunAmplifier = Math.max(0, v.getInt("stunAmplifier", 4));
        MobEffect stunEffect = MobEffects.f_19597_;

        // The target point is looked up once, before the loop, and every block in this cast is
        // placed relative to it.
        Vec3 targetPoint = SpellMakerUtil.getTargetedPoint(level, caster, targetDistance);

        for (int i = 0; i < anvilCount; i++) {
            // Each block gets its own random direction and distance from the target point. The
            // distance scales linearly rather than by a square root, so offsets cluster toward the
            // centre. Example: spreadRadius 2, a fraction of 0.5 and angle 0 give an offset of +1
            // on x.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = level.f_46441_.m_188500_() * spreadRadius;
            double sx = targetPoint.f_82479_ + Math.cos(angle) * dist;
            double sz = targetPoint.f_82481_ + Math.sin(angle) * dist;

            // The spawn height is the target's y plus dropHeight, so a target at y 64 with the
            // default 12 spawns at 76.
            BlockPos spawnPos = BlockPos.m_274561_(sx, targetPoint.f_82480_ + dropHeight, sz);
            // The caster, damage, cap, impact radius and stun settings are all handed to the
            // helper, which decides what happens on landing.
            SpellMakerUtil.spawnDespawningFallingBlockWithLandingEffect(level, spawnPos, Blocks.f_50322_.m_49966_(),
                    caster, damage, maxDamageCap, impactRadius, stunEffect, stunTicks, stunAmplifier);
        }
    }
}
