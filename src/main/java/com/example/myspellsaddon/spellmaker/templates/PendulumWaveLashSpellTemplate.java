/*
 * Sweeps a fan of horizontal beams out from 1.2 blocks above the caster's position, swinging each
 * one sinusoidally around the cast-time look yaw. On every simulation step it damages living
 * entities near each beam tip, and it ends with a burst of collapse particles and an area hit at
 * the origin. cast fixes the origin, yaw, particles and total tick budget once, then calls
 * oscillate at tick 0. oscillate draws the beams, applies hits and reschedules itself through
 * DelayedTaskScheduler, with tick advanced by the step delay, until tick reaches totalTicks. The
 * chain stops silently once the caster is no longer alive.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PendulumWaveLashSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper clamp for strandCount in oscillate, since each strand adds a particle path and an
     * entity query to every step.
     */
    private static final int MAX_STRAND_COUNT = 32;

    @Override
    public String id() {
        return "pendulum_wave_lash";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Pendulum Wave Lash";
    }

    @Override
    public List<ParamDef> params() {
        // Copied into an ArrayList because List.of is immutable and the shared spell-only
        // parameters are appended after it.
        List<ParamDef> result = new ArrayList<>(List.of(
                ParamDef.particleParam("strandParticle", "minecraft:electric_spark", "Strand Particle"),
                ParamDef.particleParam("collapseParticle", "minecraft:end_rod", "Collapse Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("strandCount", 5, "Strand Count"),
                ParamDef.floatParam("beamLength", 9.0f, "Beam Length"),
                ParamDef.floatParam("amplitudeDegrees", 40.0f, "Swing Amplitude"),
                ParamDef.intParam("periodTicks", 20, "Ticks Per Full Swing"),
                ParamDef.intParam("periodCount", 3, "Number Of Full Periods"),
                ParamDef.intParam("stepDelayTicks", 2, "Sim Step Delay"),
                ParamDef.floatParam("tipDamage", 3.0f, "Beam Tip Damage"),
                ParamDef.floatParam("collapseRadius", 4.5f, "Collapse Radius"),
                ParamDef.floatParam("collapseDamage", 22.0f, "Collapse Damage"),
                ParamDef.floatParam("collisionRadius", 1.2f, "Beam Tip Collision Thickness")
        ));
        result.addAll(SpellMakerUtil.spellOnlyParams());
        return result;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports that it handled the cast, none of this template's
        // beams run.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        // Yaw in radians in the x/z plane, matching the cos/sin pair oscillate uses for the tip's
        // x and z; for example, a look straight along +z gives π/2.
        double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);
        ParticleOptions strand = SpellMakerUtil.resolveParticle(values.getResourceLocation("strandParticle", "minecraft:electric_spark"));
        ParticleOptions collapse = SpellMakerUtil.resolveParticle(values.getResourceLocation("collapseParticle", "minecraft:end_rod"));
        // Both factors are clamped to at least 1, so totalTicks is at least 1; the defaults give
        // 20 × 3 = 60 ticks.
        int period = Math.max(1, values.getInt("periodTicks", 20));
        int periods = Math.max(1, values.getInt("periodCount", 3));
        int totalTicks = period * periods;

        oscillate(level, caster, values, origin, baseYaw, strand, collapse, 0, totalTicks);
    }

    private void oscillate(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, double baseYaw, ParticleOptions strand, ParticleOptions collapse, int tick, int totalTicks) {
        if (!caster.m_6084_()) return;
        // Clamped to 1..32, so a value of 0 draws one strand and 50 draws 32.
        int strandCount = Math.min(MAX_STRAND_COUNT, Math.max(1, values.getInt("strandCount", 5)));
        double amplitude = Math.toRadians(values.getFloat("amplitudeDegrees", 40.0f));
        int period = Math.max(1, values.getInt("periodTicks", 20));
        double length = values.getFloat("beamLength", 9.0f);
        float collisionRadius = values.getFloat("collisionRadius", 1.2f);

        for (int strandIndex = 0; strandIndex < strandCount; strandIndex++) {
            // Each strand lags the previous one slightly, producing the pendulum-wave pattern
            double phaseShift = strandIndex * (Math.PI / (strandCount * 2.0));
            // With the default 5 strands the shift step is π/10, so strand 4 runs 2π/5 ahead of
            // strand 0, and the whole fan always spans less than π/2 of phase. At tick 5 with
            // period 20, strand 0's phase is π/2, which gives the full amplitude swing.
            double phase = (2 * Math.PI * tick / period) + phaseShift;
            double swing = amplitude * Math.sin(phase);
            double yaw = baseYaw + swing;
            // The y offset is zero, so every tip stays at origin height and the beams sweep a flat
            // plane.
            Vec3 tip = origin.m_82520_(Math.cos(yaw) * length, 0, Math.sin(yaw) * length);
            if (strand != null) {
                BranchingParticleUtil.drawPath(level, strand, pct -> origin.m_165921_(tip, pct), 16);
            }

            // The box is 2 × collisionRadius wide in x and z and 3 blocks tall, centred on the
            // tip, so only the tip region is tested, not the length of the beam; the caster and
            // dead entities are filtered out.
            List<LivingEntity> hit = level.m_6443_(LivingEntity.class, new AABB(
                    tip.f_82479_ - collisionRadius, tip.f_82480_ - 1.5, tip.f_82481_ - collisionRadius,
                    tip.f_82479_ + collisionRadius, tip.f_82480_ + 1.5, tip.f_82481_ + collisionRadius
            ), entity -> entity != caster && entity.m_6084_());
            // An entity inside the tip boxes of several strands takes tipDamage once per strand on
            // the same step.
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("tipDamage", 3.0f), values.getString("school", "irons_spellbooks:evocation"), false, 0, 0);
            }
        }

        // The last step runs once tick reaches totalTicks, after the beams have been drawn and hit
        // one final time; with a step of 2 and 60 total ticks that is 31 steps (0, 2, …, 60).
        if (tick >= totalTicks) {
            if (collapse != null) {
                // 120 particles spread across 30% of the beam length horizontally and 1 block
                // vertically.
                level.m_8767_(collapse, origin.f_82479_, origin.f_82480_, origin.f_82481_, 120, length * 0.3, 1.0, length * 0.3, 0.08);
            }
            BranchingParticleUtil.damageArea(level, caster, origin, values.getFloat("collapseRadius", 4.5f), values.getFloat("collapseDamage", 22.0f), values.getString("school", "irons_spellbooks:evocation"));
            return;
        }

        // The step delay is clamped to at least 1, both as the tick increment and as the wait, so
        // tick strictly increases and the chain reaches totalTicks.
        DelayedTaskScheduler.schedule(() -> oscillate(level, caster, values, origin, baseYaw, strand, collapse, tick + Math.max(1, values.getInt("stepDelayTicks", 2)), totalTicks), Math.max(1, values.getInt("stepDelayTicks", 2)));
    }

}
