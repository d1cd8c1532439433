/*
 * Runs a wandering swarm of invisible twisters as a chain of one-tick tasks. cast places the
 * twisters at random spots around the targeted point, then starts tick. tick moves each twister,
 * draws it, pulls and damages the living entities near it, and handles merging. It then schedules
 * itself again with ticksElapsed + 1 through DelayedTaskScheduler. Every scheduled call shares the
 * same states list and mutates its TwisterState objects in place. The chain stops once
 * ticksElapsed reaches durationTicks or the caster.m_6084_() check fails.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A cluster of miniature twisters that wander in a contained area around the targeted point,
 * pulling and lifting targets caught in their path. If two twisters collide they merge into a
 * temporary mega-twister that's larger, stronger, and damages more while it lasts before splitting apart again.
 */
public class TwisterSwarmSpellTemplate implements SpellMakerTemplate {

    /**
     * Mutable state for one twister, carried from tick to tick. A twister with alive false is
     * skipped entirely and cannot be absorbed. absorbed is assigned only at the moment merged
     * becomes true, and it is the twister revived when the merge ends.
     */
    private static final class TwisterState {
        Vec3 pos;
        Vec3 wanderTarget;
        boolean alive = true;
        boolean merged = false;
        int mergedTicksLeft = 0;
        TwisterState absorbed;
    }

    @Override
    public String id() { return "twister_swarm"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.ADVANCED; }

    @Override
    public String displayName() { return "Twister Swarm"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("vortexParticle", "minecraft:cloud", "Vortex Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:wind", "School"),
                ParamDef.intParam("twisterCount", 4, "Number of Mini Twisters"),
                ParamDef.floatParam("spawnRadius", 5f, "Initial Spawn Spread"),
                ParamDef.floatParam("targetDistance", 8f, "Max Cast Distance"),
                ParamDef.intParam("swarmDurationTicks", 160, "Total Swarm Duration"),
                ParamDef.floatParam("wanderSpeed", 0.06f, "Twister Movement Speed"),
                ParamDef.floatParam("wanderRadius", 6f, "Max Distance From Cast Center"),
                ParamDef.floatParam("pullRadius", 3f, "Pull-In Radius"),
                ParamDef.floatParam("pullStrength", 0.12f, "Pull Strength"),
                ParamDef.floatParam("liftStrength", 0.08f, "Upward Lift While Caught"),
                ParamDef.floatParam("tickDamage", 1f, "Damage Per Tick While Caught"),
                ParamDef.intParam("damageTickInterval", 10, "Damage Tick Rate"),
                ParamDef.boolParam("mergeOnCollision", true, "Twisters Merge When They Touch"),
                ParamDef.floatParam("mergeRadius", 1.5f, "Distance Counted as Collision"),
                ParamDef.intParam("mergedDurationTicks", 60, "How Long Merged Twister Lasts Before Splitting"),
                ParamDef.floatParam("mergedSizeMultiplier", 1.8f, "Size/Pull/Damage Multiplier While Merged"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // twisterCount is clamped to at least 1, so a cast always has one twister; spawnRadius and
        // wanderRadius are used unclamped.
        int count = Math.max(1, values.getInt("twisterCount", 4));
        float spawnRadius = values.getFloat("spawnRadius", 5f);
        float targetDistance = values.getFloat("targetDistance", 8f);
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, targetDistance);

        List<TwisterState> states = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Angle and distance are each drawn uniformly, so the offsets cluster toward the
            // center rather than filling the disc evenly. The offset is purely horizontal, so
            // every twister starts at the center's height.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = level.f_46441_.m_188500_() * spawnRadius;
            TwisterState state = new TwisterState();
            state.pos = center.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
            state.wanderTarget = pickWanderTarget(level, center, values.getFloat("wanderRadius", 6f));
            states.add(state);
        }

        // The clamp to 1 means the first tick always runs unless the caster check fails.
        int durationTicks = Math.max(1, values.getInt("swarmDurationTicks", 160));
        tick(level, caster, values, center, states, 0, durationTicks);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues values,
                      Vec3 center, List<TwisterState> states, int ticksElapsed, int durationTicks) {
        // Returning here without scheduling is the only way the chain ends.
        if (!caster.m_6084_() || ticksElapsed >= durationTicks) return;

        // Parameters are looked up on every tick rather than captured once in cast.
        float wanderSpeed = values.getFloat("wanderSpeed", 0.06f);
        float wanderRadius = values.getFloat("wanderRadius", 6f);
        float pullRadius = values.getFloat("pullRadius", 3f);
        float pullStrength = values.getFloat("pullStrength", 0.12f);
        float liftStrength = values.getFloat("liftStrength", 0.08f);
        float tickDamage = values.getFloat("tickDamage", 1f);
        // damageTickInterval is clamped to at least 1 because it is the modulus below, and zero
        // would throw.
        int damageTickInterval = Math.max(1, values.getInt("damageTickInterval", 10));
        boolean mergeOnCollision = values.getBoolean("mergeOnCollision", true);
        float mergeRadius = values.getFloat("mergeRadius", 1.5f);
        int mergedDurationTicks = Math.max(1, values.getInt("mergedDurationTicks", 60));
        float mergedSizeMultiplier = values.getFloat("mergedSizeMultiplier", 1.8f);
        String school = values.getString("school", "irons_spellbooks:wind");
        ParticleOptions vortexParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("vortexParticle", "minecraft:cloud"));
        // Damage lands only on ticks that are multiples of the interval (0, 10, 20 with the
        // default 10), while pull and lift apply on every tick.
        boolean applyDamageThisTick = ticksElapsed % damageTickInterval == 0;

        for (TwisterState state : states) {
            if (!state.alive) continue;

            // A twister gets a fresh target when it has none or is within 0.5 blocks of its
            // current one, so it keeps roaming inside wanderRadius of the center.
            if (state.wanderTarget == null || state.pos.m_82554_(state.wanderTarget) < 0.5) {
                state.wanderTarget = pickWanderTarget(level, center, wanderRadius);
            }
            Vec3 dir = state.wanderTarget.m_82546_(state.pos);
            // The twister steps toward wanderTarget by wanderSpeed only when the direction is not
            // effectively zero.
            if (dir.m_82556_() > 0.0001) {
                state.pos = state.pos.m_82549_(dir.m_82541_().m_82490_(wanderSpeed));
            }

            // Merging scales the particle ring, pull radius, pull, lift and damage together. With
            // the default 1.8, the radius becomes 3 × 1.8 = 5.4 and the damage becomes 1.8 per
            // hit.
            float sizeMult = state.merged ? mergedSizeMultiplier : 1f;
            drawVortex(level, state.pos, sizeMult, ticksElapsed, vortexParticle);

            float radius = pullRadius * sizeMult;
            // The catch box is square horizontally (±radius) and reaches 2 blocks below to 4 above
            // the twister.
            AABB area = new AABB(
                    state.pos.f_82479_ - radius, state.pos.f_82480_ - 2.0, state.pos.f_82481_ - radius,
                    state.pos.f_82479_ + radius, state.pos.f_82480_ + 4.0, state.pos.f_82481_ + radius);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> e != caster && e.m_6084_())) {
                Vec3 toTwister = state.pos.m_82546_(target.m_20182_());
                double dist = toTwister.m_82553_();
                // Entities almost exactly at the twister's position are skipped, since their
                // direction to it is undefined.
                if (dist < 0.1) continue;
                Vec3 pull = toTwister.m_82541_().m_82490_(pullStrength * sizeMult);
                // Pull and lift are added on top of the entity's existing motion every tick, so
                // they build up while it stays caught.
                target.m_20256_(target.m_20184_().m_82520_(pull.f_82479_, liftStrength * sizeMult, pull.f_82481_));
                target.f_19864_ = true;
                if (applyDamageThisTick) {
                    // The per-hit damage is scaled by sizeMult, and the caster is passed as both
                    // of the first two entity arguments.
                    SpellMakerUtil.applyDamage(level, caster, caster, target, tickDamage * sizeMult, school, values);
                }
            }

            // A merged twister only counts down and never absorbs another. At zero, the absorbed
            // twister comes back at the position where it was absorbed, because its pos was not
            // updated while it was skipped.
            if (state.merged) {
                state.mergedTicksLeft--;
                if (state.mergedTicksLeft <= 0) {
                    state.merged = false;
                    state.absorbed.alive = true;
                }
                continue;
            }

            // Only an unmerged twister can absorb, and it takes the first alive, unmerged twister
            // within mergeRadius in list order. Earlier entries therefore absorb later ones. The
            // larger size takes effect from the next tick.
            if (mergeOnCollision) {
                for (TwisterState other : states) {
                    if (other == state || !other.alive || other.merged) continue;
                    if (state.pos.m_82554_(other.pos) <= mergeRadius) {
                        other.alive = false;
                        state.absorbed = other;
                        state.merged = true;
                        state.mergedTicksLeft = mergedDurationTicks;
                        break;
                    }
                }
            }
        }

        // The next step runs after 1 tick and reuses the same states list and center.
        DelayedTaskScheduler.schedule(
                () -> tick(level, caster, values, center, states, ticksElapsed + 1, durationTicks), 1);
    }

    /**
     * Picks a horizontal point at the center's height, with angle and distance both uniform, up to
     * wanderRadius away.
     */
    private Vec3 pickWanderTarget(ServerLevel level, Vec3 center, float wanderRadius) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        double dist = level.f_46441_.m_188500_() * wanderRadius;
        return center.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
    }

    /**
     * A null particle skips only the drawing; movement and damage still happen in tick. The ring
     * has 8 points spaced 45° apart and turns 20° per tick, a full turn every 18 ticks. It is
     * drawn at two heights, +0.2 and +1.2 × sizeMult, with radius 0.5 × sizeMult (0.9 when merged
     * with the default).
     */
    private void drawVortex(ServerLevel level, Vec3 pos, float sizeMult, int ticksElapsed, ParticleOptions particle) {
        if (particle == null) return;
        double ringRadius = 0.5 * sizeMult;
        double spin = Math.toRadians(ticksElapsed * 20.0);
        for (int k = 0; k < 8; k++) {
            double angle = (k * Math.PI / 4.0) + spin;
            double x = pos.f_82479_ + Math.cos(angle) * ringRadius;
            double z = pos.f_82481_ + Math.sin(angle) * ringRadius;
            level.m_8767_(particle, x, pos.f_82480_ + 0.2, z, 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(particle, x, pos.f_82480_ + 1.2 * sizeMult, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
