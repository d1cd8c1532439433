/*
 * Grows a wobbling ring of particles outward from the spot where the caster stood when casting. On
 * each step it calls damageArea at that centre with the current radius, until the next radius
 * would pass the maximum. cast fixes the centre and the particle choices and starts expand at
 * radius 0.5. expand draws the ring, applies damage, then schedules itself with the radius
 * increased by expansionPerStep. The chain stops early if the caster is no longer alive.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BranchingParticleUtil;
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
import net.minecraft.world.phys.Vec3;

public class PrimalRoarRippleSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "primal_roar_ripple";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Primal Roar Ripple";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> result = new ArrayList<>(List.of(
                ParamDef.particleParam("ringParticle", "minecraft:cloud", "Shockwave Particle"),
                ParamDef.particleParam("dustParticle", "minecraft:poof", "Ground Dust Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("maxRadius", 14.0f, "Max Shockwave Radius"),
                ParamDef.floatParam("expansionPerStep", 1.2f, "Radius Growth Per Step"),
                ParamDef.floatParam("wobbleAmplitude", 0.8f, "Ring Wobble Amplitude"),
                ParamDef.intParam("wobbleFrequency", 8, "Ring Wobble Frequency (Base)"),
                ParamDef.intParam("stepDelayTicks", 2, "Delay Per Expansion Step"),
                ParamDef.floatParam("ringDamage", 4.0f, "Per-Ring Damage")
        ));
        result.addAll(SpellMakerUtil.spellOnlyParams());
        return result;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = caster.m_20182_();
        ParticleOptions ring = SpellMakerUtil.resolveParticle(values.getResourceLocation("ringParticle", "minecraft:cloud"));
        ParticleOptions dust = SpellMakerUtil.resolveParticle(values.getResourceLocation("dustParticle", "minecraft:poof"));

        expand(level, caster, values, center, ring, dust, 0.5);
    }

    private void expand(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, ParticleOptions ring, ParticleOptions dust, double radius) {
        if (!caster.m_6084_()) return;
        double maxRadius = values.getFloat("maxRadius", 14.0f);
        double amplitude = values.getFloat("wobbleAmplitude", 0.8f);
        int baseFreq = Math.max(1, values.getInt("wobbleFrequency", 8));
        // Wobble frequency rises as the ring grows
        double freq = baseFreq * (1.0 + radius / maxRadius);
        // Samples grow by 6 per block of radius, with a floor of 24, so a radius of 14 gives 84.
        // With a base frequency of 8, a radius of 7 against a maximum of 14 gives a frequency of
        // 12, which is 12 wobble cycles around the ring.
        int samples = (int) Math.max(24, radius * 6);

        for (int i = 0; i < samples; i++) {
            double angle = Math.PI * 2 * i / samples;
            double wobble = amplitude * Math.sin(angle * freq);
            double ringRadius = radius + wobble;
            Vec3 pos = center.m_82520_(Math.cos(angle) * ringRadius, 0.3, Math.sin(angle) * ringRadius);
            // Every second sample gets a ring particle and every sixth a dust puff, so 24 samples
            // produce 12 and 4 of them.
            if (ring != null && i % 2 == 0) {
                level.m_8767_(ring, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
            }
            if (dust != null && i % 6 == 0) {
                level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.1, 0.05, 0.1, 0.01);
            }
        }

        // The current radius is used for damage, so a target still within it is passed to
        // damageArea again on every later step.
        BranchingParticleUtil.damageArea(level, caster, center, radius, values.getFloat("ringDamage", 4.0f), values.getString("school", "irons_spellbooks:nature"));

        double nextRadius = radius + values.getFloat("expansionPerStep", 1.2f);
        // The chain stops once the next radius would pass maxRadius, and also when
        // expansionPerStep is zero or negative, which would otherwise repeat at the same or a
        // shrinking radius. With the defaults the radius runs 0.5, 1.7, … up to 13.7, which is 12
        // steps.
        if (nextRadius > maxRadius || nextRadius <= radius) return;

        // The delay between expansion steps is clamped to at least 1 tick.
        DelayedTaskScheduler.schedule(() -> expand(level, caster, values, center, ring, dust, nextRadius), Math.max(1, values.getInt("stepDelayTicks", 2)));
    }

}
