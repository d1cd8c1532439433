/*
 * Draws tilted particle rings around a point from SpellMakerUtil.getTargetedPoint and pulls them
 * inward over several stages, damaging an area at each stage. cast resolves both particles once
 * and starts converge at stage 0. converge then reschedules itself through DelayedTaskScheduler
 * with stage + 1 until the last stage, where it deals collapse damage instead of scheduling again.
 * The center, the particles and the ParamValues are captured once and shared by every stage.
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

public class SaturnRingConvergenceSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "saturn_ring_convergence"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Saturn's Ring Convergence"; }

    /**
     * The ArrayList copy is needed because List.of is immutable, and the shared spell-only params
     * are appended after the template's own.
     */
    @Override
    public List<ParamDef> params() {
        List<ParamDef> base = new ArrayList<>(List.of(
                ParamDef.particleParam("ringParticle", "minecraft:end_rod", "Ring Particle"),
                ParamDef.particleParam("coreParticle", "minecraft:portal", "Core Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("ringCount", 4, "Orbital Rings"),
                ParamDef.floatParam("startRadius", 9F, "Starting Ring Radius"),
                ParamDef.floatParam("shrinkPerStage", 1.5F, "Radius Shrink"),
                ParamDef.intParam("stages", 6, "Convergence Stages"),
                ParamDef.intParam("stageDelayTicks", 8, "Stage Delay"),
                ParamDef.floatParam("stageDamage", 3F, "Stage Damage"),
                ParamDef.floatParam("collapseDamage", 22F, "Collapse Damage")
        ));
        base.addAll(SpellMakerUtil.spellOnlyParams());
        return base;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When the bound-spell override handles the cast, no rings, damage or stages run.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18F);
        ParticleOptions ring = SpellMakerUtil.resolveParticle(v.getResourceLocation("ringParticle", "minecraft:end_rod"));
        ParticleOptions core = SpellMakerUtil.resolveParticle(v.getResourceLocation("coreParticle", "minecraft:portal"));
        converge(level, caster, v, center, ring, core, 0);
    }

    private void converge(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, ParticleOptions ring, ParticleOptions core, int stage) {
        // Every stage checks the caster again, so a false result ends the chain with no further
        // stages and no collapse damage.
        if (!caster.m_6084_()) return;
        // Ring count is clamped to 1..8. Stages is at least 1, so a value of 0 still ends after
        // stage 0.
        int count = Math.max(1, Math.min(8, v.getInt("ringCount", 4)));
        int stages = Math.max(1, v.getInt("stages", 6));
        // Radius shrinks linearly per stage. With the defaults it is 9 - 1.5 * stage: 9 at stage 0
        // and 1.5 at stage 5. More stages can drive it negative.
        double base = v.getFloat("startRadius", 9F) - stage * v.getFloat("shrinkPerStage", 1.5F);
        for (int ri = 0; ri < count; ri++) {
            // Each ring is 0.7 wider than the previous one and has no radius below 1. Its tilt
            // grows by 0.22 rad per ring, so ring 0 stays flat.
            double radius = Math.max(1.0, base + ri * 0.7);
            double tilt = ri * 0.22;
            for (int i = 0; i < 42; i++) {
                // There are 42 points per ring. The phase turns 0.35 rad per stage and 1 rad per
                // ring index, so the rings rotate and do not line up.
                double a = i * Math.PI * 2.0 / 42.0 + stage * 0.35 + ri;
                double x = Math.cos(a) * radius;
                double z = Math.sin(a) * radius;
                double y = Math.sin(a) * Math.sin(tilt) * radius * 0.25;
                if (ring != null) level.m_8767_(ring, center.f_82479_ + x, center.f_82480_ + 1.5 + y, center.f_82481_ + z, 1, 0, 0, 0, 0);
            }
        }
        if (core != null) level.m_8767_(core, center.f_82479_, center.f_82480_ + 1.5, center.f_82481_, 30, 0.5, 0.5, 0.5, 0.03);
        // The stage damage radius is 0.35 * base, floored at 1.5. Stage 0 gives 3.15, and stage 5
        // (base 1.5) gives 0.525, which is raised to 1.5.
        BranchingParticleUtil.damageArea(level, caster, center, Math.max(1.5, base * 0.35), v.getFloat("stageDamage", 3F), v.getString("school", "irons_spellbooks:evocation"));
        // The final stage is stages - 1. It has already dealt its stage damage above and adds
        // collapse damage in a fixed radius of 4.
        if (stage >= stages - 1) {
            BranchingParticleUtil.damageArea(level, caster, center, 4.0, v.getFloat("collapseDamage", 22F), v.getString("school", "irons_spellbooks:evocation"));
        } else {
            // Next stage delay is at least one tick.
            DelayedTaskScheduler.schedule(() -> converge(level, caster, v, center, ring, core, stage + 1), Math.max(1, v.getInt("stageDelayTicks", 8)));
        }
    }
}
