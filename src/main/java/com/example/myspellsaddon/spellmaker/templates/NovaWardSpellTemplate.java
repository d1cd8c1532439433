/*
 * Reads the ward settings, clamps the duration to at least 1 tick, resolves the particle, and
 * passes everything, including the full ParamValues, to NovaWardTracker.apply. The ward's timing,
 * damage storage and release all happen in NovaWardTracker.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.NovaWardTracker;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Grants a timed ward whose stored damage is released as a nova. */
public class NovaWardSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "nova_ward"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }
    @Override public String displayName() { return "Nova Ward"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Ward Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "Nova School"),
                ParamDef.intParam("durationTicks", 200, "Ward Duration (ticks)"),
                ParamDef.floatParam("radius", 4f, "Nova Radius"),
                ParamDef.floatParam("damageMultiplier", 1f, "Stored Damage -> Nova Damage Multiplier"),
                ParamDef.floatParam("minNovaDamage", 0f, "Minimum Nova Damage (even if untouched)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A bound-spell override takes the place of the ward entirely.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        int durationTicks = Math.max(1, values.getInt("durationTicks", 200));
        float radius = values.getFloat("radius", 4f);
        String school = values.getString("school", "irons_spellbooks:fire");
        float damageMultiplier = values.getFloat("damageMultiplier", 1f);
        float minNovaDamage = values.getFloat("minNovaDamage", 0f);
        // May be null, as the other templates' checks show. It is passed to NovaWardTracker
        // unchanged.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:end_rod"));
        NovaWardTracker.apply(caster, durationTicks, radius, school, damageMultiplier, minNovaDamage, particle, values);
    }
}
