/*
 * Drives the coil as a chain of scheduled steps that cast starts at tick 0, with a budget of
 * periodTicks × coilCycles. Every coil step re-reads the params, resolves the tentacle particle
 * and places each tip on an oscillating radius. It handles hits itself through gatherInRadius and
 * applyDamage, adding the inward pull on the spot. Steps chain through DelayedTaskScheduler until
 * tick reaches the budget, and then finalCrush runs once at the center. A failed caster check at
 * the start of a step ends the chain with no crush.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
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
 * A ring of tentacles coils in and out around the targeted point, damaging
 * entities near the tentacle tips and pulling them toward the center while
 * a tentacle swings inward, then finishes with a crush at the center.
 */
public class LeviathanUndertowCoilSpellTemplate implements SpellMakerTemplate {
    private static final int MAX_TENTACLE_COUNT = 32;

    @Override public String id() { return "leviathan_undertow_coil"; }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ADVANCED;
    }

    @Override public String displayName() { return "Leviathan Undertow Coil"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("tentacleParticle", "minecraft:squid_ink", "Tentacle Particle"),
                ParamDef.particleParam("crushParticle", "minecraft:bubble_pop", "Final Crush Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("tentacleCount", 8, "Tentacle Count (must be even for alternating pull/push)"),
                ParamDef.floatParam("baseRadius", 5.0F, "Tentacle Base Radius"),
                ParamDef.floatParam("coilAmplitude", 2.5F, "Inward/Outward Coil Amplitude"),
                ParamDef.intParam("periodTicks", 14, "Coil Half-Cycle Period (ticks)"),
                ParamDef.intParam("coilCycles", 3, "Number of Coil Cycles Before Final Crush"),
                ParamDef.intParam("stepDelayTicks", 2, "Sim Step Delay"),
                ParamDef.floatParam("coilDamage", 2.0F, "Per-Tick Coil Contact Damage"),
                ParamDef.floatParam("pullStrength", 0.15F, "Inward Pull Force Applied to Caught Entities"),
                ParamDef.floatParam("crushDamage", 20.0F, "Final Crush Damage"),
                ParamDef.floatParam("crushRadius", 4.0F, "Final Crush Radius"),
                ParamDef.floatParam("collisionRadius", 1.0F, "Tentacle Tip Collision Thickness"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) {
            return;
        }

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18.0F);
        int period = Math.max(1, params.getInt("periodTicks", 14));
        int cycles = Math.max(1, params.getInt("coilCycles", 3));
        // The defaults give 14 × 3 = 42 ticks, reached after 21 steps of 2, so 22 coil calls run,
        // the last one followed by the crush.
        coil(level, caster, params, center, 0, period * cycles);
    }

    private void coil(ServerLevel level, LivingEntity caster, ParamValues params, Vec3 center, int tick, int totalTicks) {
        if (!caster.m_6084_()) {
            return;
        }

        // The lower bound is 2, so both phase signs occur. An odd count is accepted as it is: with
        // 3, tentacles 0 and 2 are both even-indexed and move together.
        int count = Math.min(MAX_TENTACLE_COUNT, Math.max(2, params.getInt("tentacleCount", 8)));
        double baseR = params.getFloat("baseRadius", 5.0F);
        double amp = params.getFloat("coilAmplitude", 2.5F);
        int period = Math.max(1, params.getInt("periodTicks", 14));
        float collisionRadius = params.getFloat("collisionRadius", 1.0F);
        float pullStrength = params.getFloat("pullStrength", 0.15F);
        // The school string is read once per step and shared by every hit in that step.
        String school = params.getString("school", "irons_spellbooks:ice");

        // Resolved again on every step; a null result only drops the particle line.
        ParticleOptions tentacleParticle = SpellMakerUtil.resolveParticle(params.getResourceLocation("tentacleParticle", "minecraft:squid_ink"));

        for (int i = 0; i < count; i++) {
            double baseAngle = i * Math.PI * 2.0D / count;
            // Neighbouring tentacles swing in opposite phase: while even ones
            // move outward, odd ones move inward, and the other way round.
            double phaseSign = (i % 2 == 0) ? 1.0D : -1.0D;
            // With period 14 at tick 4, sin(2π·4/14) ≈ 0.97, so with amp 2.5 even tentacles sit
            // about 2.4 outside baseR and odd ones about 2.4 inside. At tick 0 the sine is 0, so
            // no tentacle pulls on the first step.
            double coilOffset = phaseSign * amp * Math.sin(Math.PI * 2.0D * tick / period);
            double radius = baseR + coilOffset;

            Vec3 basePos = center.m_82520_(Math.cos(baseAngle) * baseR, 0.0D, Math.sin(baseAngle) * baseR);
            // The tip rises with the size of the swing: 1.2 plus a quarter of |coilOffset|, about
            // 1.8 at the 2.4 swing above.
            Vec3 tipPos = center.m_82520_(Math.cos(baseAngle) * radius, 1.2D + Math.abs(coilOffset) * 0.25D, Math.sin(baseAngle) * radius);

            if (tentacleParticle != null) {
                SpellMakerUtil.spawnParticleLine(level, tentacleParticle, basePos, tipPos, 8);
            }

            // Only tentacles currently swung inward pull caught entities toward the center.
            float coilDamage = params.getFloat("coilDamage", 2.0F);
            List<LivingEntity> hit = SpellMakerUtil.gatherInRadius(level, tipPos, collisionRadius, caster);
            for (LivingEntity t : hit) {
                // Contact damage hits every gathered entity on every step, whichever way the
                // tentacle is swinging; only the pull depends on the sign.
                SpellMakerUtil.applyDamage(level, caster, caster, t, coilDamage, school, params);
                if (coilOffset < 0) {
                    Vec3 towardCenter = center.m_82546_(t.m_20182_());
                    // towardCenter must pass this 0.0001 check before it is scaled to pullStrength
                    // and combined with the value read through m_20184_, written back with
                    // m_20256_, after which f_19864_ is set true. An entity that fails the check
                    // takes damage but no pull.
                    if (towardCenter.m_82556_() > 0.0001D) {
                        Vec3 pull = towardCenter.m_82541_().m_82490_(pullStrength);
                        t.m_20256_(t.m_20184_().m_82520_(pull.f_82479_, pull.f_82480_, pull.f_82481_));
                        t.f_19864_ = true;
                    }
                }
            }
        }

        // step is used only for scheduling; the terminal check below does not depend on it.
        int step = Math.max(1, params.getInt("stepDelayTicks", 2));
        // Using >= ends the chain even when step does not divide the budget evenly.
        if (tick >= totalTicks) {
            finalCrush(level, caster, params, center);
            return;
        }
        DelayedTaskScheduler.schedule(() -> coil(level, caster, params, center, tick + step, totalTicks), step);
    }

    /**
     * Resolves the crush particle and reads its values only here, so this work happens once per
     * cast, after the last coil step. Each entity gathered within crushRadius takes crushDamage
     * once.
     */
    private void finalCrush(ServerLevel level, LivingEntity caster, ParamValues params, Vec3 center) {
        ParticleOptions crushParticle = SpellMakerUtil.resolveParticle(params.getResourceLocation("crushParticle", "minecraft:bubble_pop"));
        float crushRadius = params.getFloat("crushRadius", 4.0F);
        if (crushParticle != null) {
            // 0.4 × crushRadius is passed for both horizontal axes, 1.6 with the default radius of
            // 4, and the burst sits 1 above the center.
            level.m_8767_(crushParticle, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 150, crushRadius * 0.4D, 1.2D, crushRadius * 0.4D, 0.1D);
        }
        float crushDamage = params.getFloat("crushDamage", 20.0F);
        String school = params.getString("school", "irons_spellbooks:ice");
        List<LivingEntity> crushed = SpellMakerUtil.gatherInRadius(level, center, crushRadius, caster);
        for (LivingEntity t : crushed) {
            SpellMakerUtil.applyDamage(level, caster, caster, t, crushDamage, school, params);
        }
    }
}
