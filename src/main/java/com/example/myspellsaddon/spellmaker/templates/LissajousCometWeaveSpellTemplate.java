/*
 * Moves one comet point through a scheduled chain of weave steps that cast begins at tick 0. Each
 * step recomputes the point only from tick / totalTicks and the amplitude, frequency and phase
 * params, so a position does not depend on earlier steps. The step then puffs comet particles at
 * that point and damages around it. When tick reaches totalTicks, the step also draws the dive
 * from its own position to the center, applies the dive damage and queues nothing more. A failed
 * caster check at the start of a step stops the chain before any dive.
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
 * A single comet point traces a Lissajous-like curve above the targeted
 * point, damaging entities along its trail, then dives back to the center
 * and bursts on impact.
 */
public class LissajousCometWeaveSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "lissajous_comet_weave"; }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override public String displayName() { return "Lissajous Comet Weave"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("cometParticle", "minecraft:end_rod", "Comet Particle"),
                ParamDef.particleParam("diveParticle", "minecraft:flame", "Dive Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("horizontalAmplitude", 5.0F, "Horizontal Amplitude"),
                ParamDef.floatParam("verticalAmplitude", 3.0F, "Vertical Amplitude"),
                ParamDef.intParam("freqA", 3, "Horizontal Frequency"),
                ParamDef.intParam("freqB", 2, "Vertical Frequency"),
                ParamDef.floatParam("phaseDeltaDegrees", 90.0F, "Phase Delta"),
                ParamDef.floatParam("heightOffset", 6.0F, "Base Height Above Target"),
                ParamDef.intParam("totalTicks", 60, "Total Weave Ticks"),
                ParamDef.intParam("stepDelayTicks", 1, "Sim Step Delay"),
                ParamDef.floatParam("trailDamage", 2.5F, "Per-Tick Trail Damage"),
                ParamDef.floatParam("diveRadius", 4.0F, "Dive Impact Radius"),
                ParamDef.floatParam("diveDamage", 24.0F, "Dive Impact Damage"),
                ParamDef.floatParam("collisionRadius", 1.0F, "Comet Trail Collision Thickness")));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) {
            return;
        }

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18.0F);
        // Both particles are resolved once here and handed down the chain; a null one only removes
        // its visuals.
        ParticleOptions comet = SpellMakerUtil.resolveParticle(params.getResourceLocation("cometParticle", "minecraft:end_rod"));
        ParticleOptions dive = SpellMakerUtil.resolveParticle(params.getResourceLocation("diveParticle", "minecraft:flame"));
        weave(level, caster, params, center, comet, dive, 0);
    }

    private void weave(ServerLevel level, LivingEntity caster, ParamValues params, Vec3 center, ParticleOptions comet, ParticleOptions dive, int tick) {
        if (!caster.m_6084_()) {
            return;
        }

        // At least 1, so the phase division below never divides by zero.
        int totalTicks = Math.max(1, params.getInt("totalTicks", 60));
        double ampX = params.getFloat("horizontalAmplitude", 5.0F);
        double ampY = params.getFloat("verticalAmplitude", 3.0F);
        // The frequencies are whole numbers of at least 1, widened to double for the trigonometry.
        double freqA = Math.max(1, params.getInt("freqA", 3));
        double freqB = Math.max(1, params.getInt("freqB", 2));
        // 90 degrees becomes π/2, which shifts the vertical swing a quarter turn against the
        // horizontal one.
        double delta = Math.toRadians(params.getFloat("phaseDeltaDegrees", 90.0F));
        double height = params.getFloat("heightOffset", 6.0F);
        float collisionRadius = params.getFloat("collisionRadius", 1.0F);

        // Horizontal figure: x = A sin(fa*t), z = A cos(fa*t/2); the vertical
        // swing y = height + B sin(fb*t + delta) keeps it above the target.
        double phase = Math.PI * 2.0D * tick / totalTicks;
        // phase makes one full turn over totalTicks. With the defaults at tick 15, phase = π/2, x
        // = 5·sin(3π/2) = -5, z = 5·cos(3π/4) ≈ -3.54, and y = 6 + 3·sin(π + π/2) = 3.
        double offsetX = ampX * Math.sin(freqA * phase);
        double offsetZ = ampX * Math.cos(freqA * phase * 0.5D);
        double offsetY = height + ampY * Math.sin(freqB * phase + delta);

        Vec3 pos = center.m_82520_(offsetX, offsetY, offsetZ);
        if (comet != null) {
            level.m_8767_(comet, pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0.15D, 0.15D, 0.15D, 0.01D);
        }
        // Trail damage is applied on every step, including the final one, before the dive damage.
        BranchingParticleUtil.damageArea(level, caster, pos, collisionRadius,
                params.getFloat("trailDamage", 2.5F), params.getString("school", "irons_spellbooks:evocation"));

        // With the default step of 1, steps run at ticks 0 to 60, sixty-one calls in all. A larger
        // step can overshoot the total, and the >= check below still ends the chain.
        int step = Math.max(1, params.getInt("stepDelayTicks", 1));
        // At the default end, tick 60, the offset is x 0, y 9, z -5, while at tick 0 it was z 5,
        // because the z term completes only half as many turns. The dive starts from that last
        // point.
        if (tick >= totalTicks) {
            // Final dive: a particle line from the last position back to the
            // center, then an impact burst there.
            if (dive != null) {
                // The dive path and the impact burst share the dive particle, so both are skipped
                // together when it is null, while the damage below still applies.
                BranchingParticleUtil.drawPath(level, dive, t -> pos.m_165921_(center, t), 20);
                level.m_8767_(dive, center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_, 130, 2.0D, 1.0D, 2.0D, 0.1D);
            }
            BranchingParticleUtil.damageArea(level, caster, center, params.getFloat("diveRadius", 4.0F),
                    params.getFloat("diveDamage", 24.0F), params.getString("school", "irons_spellbooks:evocation"));
            return;
        }

        // Each step is queued separately, so step ticks pass between comet positions.
        DelayedTaskScheduler.schedule(() -> weave(level, caster, params, center, comet, dive, tick + step), step);
    }
}
