/*
 * Casts a ground shockwave followed by a ring of rubble spikes, both paced by DelayedTaskScheduler
 * instead of running inside one call. cast puts a dust puff at the caster's feet, then starts
 * expandWave at age 0 with an empty hit set. expandWave schedules itself one tick later with age +
 * 1 until age passes the duration or the caster is no longer alive. It then hands off to
 * secondRing, which waits secondRingDelayTicks before placing the spikes. The alreadyHit set is
 * shared by every wave tick of one cast, so wave damage lands at most once per entity, while spike
 * damage does not consult it.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Golem Fist Slam — a ground Shockwave Ring expands outward (parameterized speed +
 * max radius + hitbox thickness) dissipating on expiry, followed — only after
 * the first ring has fully finished — by a configurable ring of Rubble Spikes
 * around the impact point. All outputs parameterized.
 */
public class GolemFistSlamSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper clamp for spikeCount in secondRing, which bounds the particle bursts and area queries
     * each spike ring performs.
     */
    private static final int MAX_SPIKES = 64;
    /**
     * Upper clamp for wavePointCount; expandWave also applies a floor of 3.
     */
    private static final int MAX_WAVE_POINTS = 120;

    @Override public String id() { return "golem_fist_slam"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Golem Fist Slam"; }

    @Override
    public List<ParamDef> params() {
        // Template-specific entries come first and the shared spell-only entries are appended
        // after them. The DoT entries are not read in this class; they reach applyDamage only
        // through the whole ParamValues.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("waveParticle", "minecraft:cloud", "Shockwave Particle"),
                ParamDef.particleParam("spikeParticle", "minecraft:bone_meal", "Rubble Spike Particle"),
                ParamDef.particleParam("dustParticle", "minecraft:poof", "Impact Dust Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("wavePointCount", 24, "Shockwave Ring Points"),
                ParamDef.floatParam("waveMaxRadius", 7f, "Shockwave Max Radius"),
                ParamDef.intParam("waveExpandDurationTicks", 14, "Shockwave Expansion Duration (ticks)"),
                ParamDef.floatParam("waveHitboxThickness", 0.4f, "Shockwave Collision Thickness"),
                ParamDef.floatParam("waveDamage", 6f, "Shockwave Damage"),
                ParamDef.intParam("spikeCount", 10, "Rubble Spike Count (fixed ring)"),
                ParamDef.floatParam("spikeRingRadius", 5f, "Rubble Spike Ring Radius"),
                ParamDef.floatParam("spikeDamage", 9f, "Rubble Spike Damage"),
                ParamDef.floatParam("spikeCollisionRadius", 1.2f, "Rubble Spike Collision Thickness"),
                ParamDef.intParam("secondRingDelayTicks", 8, "Delay Before Rubble Ring After Shockwave Finishes"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound override reports true it replaces this cast entirely, so no dust, wave or
        // spikes are produced.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The center is captured once and reused by every wave tick and by the spike ring, so the
        // caster moving afterwards moves neither effect.
        Vec3 center = caster.m_20182_();

        ParticleOptions dust = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("dustParticle", "minecraft:poof"));
        // A particle id that does not resolve gives null, and the dust puff is skipped rather than
        // failing the cast.
        if (dust != null) {
            level.m_8767_(dust, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 20, 0.4, 0.1, 0.4, 0.02);
        }

        // The floor of 1 keeps expandWave's age / durationTicks division from dividing by zero.
        // With the default 14 the wave draws ages 0 through 14, which is 15 ticks.
        int durationTicks = Math.max(1, values.getInt("waveExpandDurationTicks", 14));
        // One set per cast, captured by every rescheduled wave tick.
        Set<LivingEntity> alreadyHit = new HashSet<>();
        expandWave(level, caster, values, center, durationTicks, 0, alreadyHit);
    }

    /** Repeating expansion task; each tick spawns more ring points outward. */
    private void expandWave(ServerLevel level, LivingEntity caster, ParamValues values,
                            Vec3 center, int durationTicks, int age, Set<LivingEntity> alreadyHit) {
        // The test is age > durationTicks rather than >=, so the tick where age equals
        // durationTicks still draws and hits at full radius before the hand-off.
        if (!caster.m_6084_() || age > durationTicks) {
            // Wave finished (or caster died) — kick the second ring next (non-blocking delay).
            secondRing(level, caster, values, center);
            return;
        }
        // Clamped to 3..120, so a setting of 200 becomes 120 and a setting of 1 becomes 3.
        int pointCount = Math.min(MAX_WAVE_POINTS, Math.max(3, values.getInt("wavePointCount", 24)));
        float maxRadius = values.getFloat("waveMaxRadius", 7f);
        // Linear growth. With maxRadius 7 and duration 14, age 7 gives progress 0.5 and a radius
        // of 3.5, while age 0 gives radius 0 and every point sits on the center.
        float progress = Mth.m_14036_((float) age / durationTicks, 0f, 1f);
        float currentRadius = maxRadius * progress;

        ParticleOptions waveParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("waveParticle", "minecraft:cloud"));

        // Ring points are built as offsets from center.
        Vec3[] ring = new Vec3[pointCount];
        for (int i = 0; i < pointCount; i++) {
            // Points are spaced evenly by angle; the default 24 points are 15 degrees apart.
            double theta = 2.0 * Math.PI * i / pointCount;
            ring[i] = new Vec3(Math.cos(theta) * currentRadius, 0, Math.sin(theta) * currentRadius);
            if (waveParticle != null) {
                Vec3 p = center.m_82549_(ring[i]);
                level.m_8767_(waveParticle, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // Hitbox follows the ring's leading edge; already-hit entities don't re-trigger.
        float thickness = values.getFloat("waveHitboxThickness", 0.4f);
        float waveDamage = values.getFloat("waveDamage", 6f);
        String school = values.getString("school", "irons_spellbooks:nature");
        // The gather is only a coarse pass out to the outer edge of the band. The exact band test
        // below decides who is hit.
        List<LivingEntity> nearby = SpellMakerUtil.gatherInRadius(level, center, currentRadius + thickness, caster);
        for (LivingEntity target : nearby) {
            if (alreadyHit.contains(target)) continue;
            // Only x and z are compared, so a target's height does not change whether the flat
            // ring reaches it.
            double dist = Math.sqrt(Math.pow(target.m_20185_() - center.f_82479_, 2) + Math.pow(target.m_20189_() - center.f_82481_, 2));
            // The hit band is currentRadius ± thickness. At radius 3.5 with thickness 0.4, targets
            // from 3.1 to 3.9 blocks out are hit.
            if (Math.abs(dist - currentRadius) <= thickness) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, waveDamage, school, values);
                // Recorded so that later ticks, whose bands can overlap this one, do not damage
                // the same target again.
                alreadyHit.add(target);
            }
        }

        // Schedules the next tick with age + 1. Every value the wave needs travels through the
        // lambda's captures.
        DelayedTaskScheduler.schedule(
                () -> expandWave(level, caster, values, center, durationTicks, age + 1, alreadyHit), 1);
    }

    private void secondRing(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center) {
        // A negative delay is clamped to 0.
        int delayTicks = Math.max(0, values.getInt("secondRingDelayTicks", 8));
        DelayedTaskScheduler.schedule(() -> {
            // Checked when the delayed task runs, so a caster who dies during the delay gets no
            // spikes.
            if (!caster.m_6084_()) return;
            // Clamped to 1..64.
            int spikeCount = Math.min(MAX_SPIKES, Math.max(1, values.getInt("spikeCount", 10)));
            float ringRadius = values.getFloat("spikeRingRadius", 5f);
            float spikeDamage = values.getFloat("spikeDamage", 9f);
            float collisionRadius = values.getFloat("spikeCollisionRadius", 1.2f);
            String school = values.getString("school", "irons_spellbooks:nature");

            ParticleOptions spikeParticle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("spikeParticle", "minecraft:bone_meal"));

            for (int i = 0; i < spikeCount; i++) {
                // Spikes are spaced evenly around the stored center; the default 10 gives 36
                // degrees between neighbors at spikeRingRadius.
                double angle = 2.0 * Math.PI * i / spikeCount;
                Vec3 spikePos = center.m_82520_(Math.cos(angle) * ringRadius, 0, Math.sin(angle) * ringRadius);
                if (spikeParticle != null) {
                    level.m_8767_(spikeParticle, spikePos.f_82479_, spikePos.f_82480_ + 0.5, spikePos.f_82481_,
                            16, 0.2, 0.6, 0.2, 0.04);
                }
                // Each spike runs its own area query and no hit set is kept, so a target within
                // reach of two neighboring spikes is damaged by both.
                List<LivingEntity> hit = SpellMakerUtil.gatherInRadius(level, spikePos, collisionRadius, caster);
                for (LivingEntity target : hit) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target, spikeDamage, school, values);
                }
            }
        }, delayTicks);
    }
}
