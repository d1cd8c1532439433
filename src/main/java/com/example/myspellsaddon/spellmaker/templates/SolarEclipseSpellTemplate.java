/*
 * Casts a timed sequence of pulses at a point the caster targets. cast spawns one opening sun
 * burst and clamps pulseCount. It then starts eclipsePulse at step 0. Each step draws a corona
 * ring whose angle and size depend on the step number, and deals pulse damage within the full
 * radius. Steps reschedule themselves through DelayedTaskScheduler until the last one. The last
 * step also fires the collapse burst and its larger damage in the same call.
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

/**
 * Solar Eclipse: a rotating corona ring at the targeted point whose size
 * oscillates with each damaging pulse, ending in a large collapse burst.
 */
public class SolarEclipseSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "solar_eclipse";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Solar Eclipse";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("sunParticle", "minecraft:flame", "Solar Particle"),
                ParamDef.particleParam("coronaParticle", "minecraft:end_rod", "Corona Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("radius", 6.0f, "Eclipse Radius"),
                ParamDef.floatParam("damagePerPulse", 3.0f, "Corona Damage"),
                ParamDef.floatParam("collapseDamage", 18.0f, "Collapse Damage"),
                ParamDef.intParam("pulseCount", 6, "Corona Pulses"),
                ParamDef.intParam("pulseDelayTicks", 8, "Pulse Delay"),
                ParamDef.floatParam("collapseRadius", 7.0f, "Collapse Radius")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The targeting range is fixed at 18 and is not one of the template's params.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18.0f);
        ParticleOptions sun = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("sunParticle", "minecraft:flame"));
        ParticleOptions corona = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("coronaParticle", "minecraft:end_rod"));
        if (sun != null) {
            level.m_8767_(sun, center.f_82479_, center.f_82480_ + 2, center.f_82481_, 80, 2.0, 0.2, 2.0, 0.02);
        }
        // The clamp guarantees at least one step, and that step is also the collapse step.
        int pulses = Math.max(1, values.getInt("pulseCount", 6));
        eclipsePulse(level, caster, values, center, sun, corona, 0, pulses);
    }

    private void eclipsePulse(ServerLevel level, LivingEntity caster, ParamValues v,
                              Vec3 center, ParticleOptions sun, ParticleOptions corona,
                              int step, int max) {
        if (!caster.m_6084_()) return;
        float radius = v.getFloat("radius", 6.0f);
        String school = v.getString("school", "irons_spellbooks:fire");
        // Corona ring: rotates each step, radius oscillates
        if (corona != null) {
            for (int i = 0; i < 48; i++) {
                // Each step turns the whole ring by 0.18 radians, so the points drift around the
                // centre from pulse to pulse.
                double a = i * Math.PI * 2 / 48 + step * 0.18;
                // The factor ranges from 0.3 to 1.0 of radius; at radius 6, step 0 gives 0.65 × 6
                // = 3.9 and step 1 gives about (0.65 + 0.35 × 0.565) × 6 ≈ 5.09.
                double r = radius * (0.65 + 0.35 * Math.sin(step * 0.6));
                level.m_8767_(corona, center.f_82479_ + Math.cos(a) * r,
                        center.f_82480_ + 1.5, center.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
        }
        // Damage always uses the full radius, not the oscillating ring size r.
        BranchingParticleUtil.damageArea(level, caster, center, radius,
                v.getFloat("damagePerPulse", 3.0f), school);

        // With pulseCount 6, steps 0 to 5 each pulse, and step 5 also collapses at once with no
        // extra delay.
        if (step >= max - 1) {
            // Collapse: final burst
            if (sun != null) {
                level.m_8767_(sun, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 140, 3, 1.5, 3, 0.08);
            }
            BranchingParticleUtil.damageArea(level, caster, center,
                    v.getFloat("collapseRadius", 7.0f),
                    v.getFloat("collapseDamage", 18.0f), school);
            return;
        }
        // The delay is clamped to at least 1 tick, so a zero or negative pulseDelayTicks still
        // defers the next step.
        int delay = Math.max(1, v.getInt("pulseDelayTicks", 8));
        DelayedTaskScheduler.schedule(
                () -> eclipsePulse(level, caster, v, center, sun, corona, step + 1, max), delay);
    }
}
