/*
 * Casts a two-phase homing attack that moves forward one tick at a time through
 * DelayedTaskScheduler. orbitTick recomputes a ring of count points around the caster each tick
 * and draws it. Once orbitDurationTicks is reached, it turns that tick's points into Sentinel
 * records and passes them to stepSentinels. Each stepSentinels call moves every remaining sentinel
 * one HomingStepUtil step toward a target found near it. It damages an area wherever the step
 * reports arrival, then reschedules itself with only the unfinished sentinels. Both phases stop
 * once caster.m_6084_() is false.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BranchingParticleUtil;
import com.example.myspellsaddon.spellmaker.HomingStepUtil;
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

/** A ring of sentinels orbits then each homes independently. */
public class OrbitalSentinelHomingSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "orbital_sentinel_homing"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Orbital Sentinel Homing"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("orbitParticle", "minecraft:end_rod", "Orbit Particle"),
                ParamDef.particleParam("homingParticle", "minecraft:electric_spark", "Homing Trail Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("sentinelCount", 5, "Sentinel Count"),
                ParamDef.floatParam("orbitRadius", 3.0f, "Orbit Radius"),
                ParamDef.intParam("orbitDurationTicks", 30, "Orbit Windup Duration"),
                ParamDef.floatParam("acquireRange", 20.0f, "Homing Acquire Range"),
                ParamDef.floatParam("sentinelSpeed", 1.5f, "Sentinel Speed (Blocks/Tick)"),
                ParamDef.floatParam("turnStrength", 0.30f, "Turn Strength (0-1)"),
                ParamDef.intParam("maxLifeTicks", 50, "Max Homing Lifetime"),
                ParamDef.floatParam("sentinelDamage", 7.0f, "Per-Sentinel Impact Damage"),
                ParamDef.floatParam("collisionRadius", 1.3f, "Sentinel Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    private static final int MAX_SENTINEL_COUNT = 24;

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions orbit = SpellMakerUtil.resolveParticle(values.getResourceLocation("orbitParticle", "minecraft:end_rod"));
        ParticleOptions homing = SpellMakerUtil.resolveParticle(values.getResourceLocation("homingParticle", "minecraft:electric_spark"));
        // Clamps sentinelCount to the range 1 to 24, so 0 or a negative value becomes 1. This also
        // keeps the angle division by count in orbitTick from dividing by zero.
        int count = Math.min(MAX_SENTINEL_COUNT, Math.max(1, values.getInt("sentinelCount", 5)));
        orbitTick(level, caster, values, orbit, homing, 0, count);
    }

    private void orbitTick(ServerLevel level, LivingEntity caster, ParamValues values, ParticleOptions orbit, ParticleOptions homing, int tick, int count) {
        if (!caster.m_6084_()) return;
        Vec3 casterPos = caster.m_20182_().m_82520_(0, 1.5, 0);
        double r = values.getFloat("orbitRadius", 3.0f);
        List<Vec3> sentinelPositions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Sentinels are spaced evenly by 2π/count, and the whole ring turns 0.3 rad per tick;
            // with count 5 at tick 2, sentinel 1 sits at 2π/5 + 0.6 ≈ 1.86 rad.
            double a = i * Math.PI * 2 / count + tick * 0.3;
            Vec3 pos = casterPos.m_82520_(Math.cos(a) * r, Math.sin(tick * 0.15 + i) * 0.3, Math.sin(a) * r);
            sentinelPositions.add(pos);
            if (orbit != null) level.m_8767_(orbit, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.1, 0.1, 0.1, 0.01);
        }
        int duration = Math.max(1, values.getInt("orbitDurationTicks", 30));
        // Launch happens on the call where tick equals duration, so with the default 30 the ring
        // is drawn 31 times, for ticks 0 to 30. The launch positions are this tick's ring points.
        if (tick >= duration) {
            List<Sentinel> sentinels = new ArrayList<>();
            for (Vec3 pos : sentinelPositions) {
                // The starting heading is derived from each ring position and casterPos, so each
                // sentinel starts with its own direction rather than a shared one.
                sentinels.add(new Sentinel(pos, pos.m_82546_(casterPos).m_82541_()));
            }
            stepSentinels(level, caster, values, sentinels, homing, 0);
            return;
        }
        DelayedTaskScheduler.schedule(() -> orbitTick(level, caster, values, orbit, homing, tick + 1, count), 1);
    }

    private static final class Sentinel {
        final Vec3 pos; final Vec3 heading;
        Sentinel(Vec3 pos, Vec3 heading) { this.pos = pos; this.heading = heading; }
    }

    private void stepSentinels(ServerLevel level, LivingEntity caster, ParamValues values, List<Sentinel> sentinels, ParticleOptions homing, int lifeTick) {
        // This check runs on every step, so if the caster fails m_6084_ mid-flight, all remaining
        // sentinels are dropped without dealing damage.
        if (!caster.m_6084_() || sentinels.isEmpty()) return;
        double range = values.getFloat("acquireRange", 20f);
        double speed = values.getFloat("sentinelSpeed", 1.5f);
        float turnStrength = values.getFloat("turnStrength", 0.3f);
        float collisionRadius = values.getFloat("collisionRadius", 1.3f);
        List<Sentinel> next = new ArrayList<>();
        for (Sentinel s : sentinels) {
            // Each sentinel searches its own cube of half-width range around its current position
            // and takes the first listed entity other than the caster. Nothing here sorts by
            // distance, and the target is chosen again every step, so sentinels may split between
            // targets or switch targets.
            LivingEntity target = level.m_6443_(LivingEntity.class,
                    new AABB(s.pos.f_82479_ - range, s.pos.f_82480_ - range, s.pos.f_82481_ - range, s.pos.f_82479_ + range, s.pos.f_82480_ + range, s.pos.f_82481_ + range),
                    e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);
            if (target == null) continue;  // sentinel dissipates with no target
            Vec3 targetPos = target.m_20182_().m_82520_(0, 1.0, 0);
            HomingStepUtil.Step step = HomingStepUtil.step(s.pos, s.heading, targetPos, speed, turnStrength);
            Vec3 newPos = step.position;
            if (homing != null) level.m_8767_(homing, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, 6, 0.1, 0.1, 0.1, 0.01);
            // An arriving sentinel deals sentinelDamage within collisionRadius of its new position
            // and is not added to next, so each sentinel damages at most once.
            if (step.arrived) {
                BranchingParticleUtil.damageArea(level, caster, newPos, collisionRadius,
                        values.getFloat("sentinelDamage", 7f), values.getString("school", "irons_spellbooks:evocation"));
            } else {
                next.add(new Sentinel(newPos, step.heading));
            }
        }
        int maxLife = Math.max(1, values.getInt("maxLifeTicks", 50));
        // The chain goes on only while some sentinel is still in flight and lifeTick is below
        // maxLife. With the default 50, steps run for lifeTick 0 to 50, which is 51 steps, and any
        // sentinel left after that vanishes without damage.
        if (!next.isEmpty() && lifeTick < maxLife) {
            DelayedTaskScheduler.schedule(() -> stepSentinels(level, caster, values, next, homing, lifeTick + 1), 1);
        }
    }
}
