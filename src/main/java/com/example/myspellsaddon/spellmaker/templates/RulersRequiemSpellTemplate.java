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
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class RulersRequiemSpellTemplate implements SpellMakerTemplate {
    private static final int MAX_RING_POINTS = 48;
    private static final int MAX_SPIKES_PER_RING = 48;

    @Override public String id() { return "rulers_requiem"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Rulers Requiem"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("frostParticle", "minecraft:snowflake", "Act I Frost Shockwave Particle"),
            ParamDef.particleParam("spikeParticle", "minecraft:soul_fire_flame", "Act II Ice Spike Particle"),
            ParamDef.particleParam("requiemParticle", "minecraft:end_rod", "Act III Requiem Pulse Particle"),

            ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),

            ParamDef.intParam("shockwavePointCount", 28, "Act I: Shockwave Ring Points"),
            ParamDef.floatParam("shockwaveMaxRadius", 12f, "Act I: Max Shockwave Radius"),
            ParamDef.intParam("shockwaveDurationTicks", 20, "Act I: Shockwave Expansion Duration (ticks)"),
            ParamDef.floatParam("shockwaveHitboxThickness", 0.5f, "Act I: Shockwave Collision Thickness"),
            ParamDef.floatParam("shockwaveDamage", 4f, "Act I: Shockwave Damage"),
            ParamDef.intParam("frostboundSlowAmplifier", 1, "Act I: Slowness Amplifier on Marked Targets"),
            ParamDef.intParam("frostboundDurationTicks", 200, "Act I: How Long the Slow Lasts if Never Executed"),

            ParamDef.intParam("eruptionWaveCount", 3, "Act II: Number of Escalating Eruption Rings"),
            ParamDef.intParam("spikesPerRing", 14, "Act II: Spikes Per Ring"),
            ParamDef.floatParam("firstRingRadius", 5f, "Act II: First Ring Radius"),
            ParamDef.floatParam("ringRadiusStep", 4f, "Act II: Radius Increase Per Ring"),
            ParamDef.floatParam("firstRingDamage", 6f, "Act II: First Ring Spike Damage"),
            ParamDef.floatParam("ringDamageStep", 3f, "Act II: Damage Increase Per Ring"),
            ParamDef.intParam("ringIntervalTicks", 12, "Act II: Ticks Between Rings"),
            ParamDef.floatParam("spikeCollisionRadius", 1.3f, "Act II: Spike Collision Thickness"),

            ParamDef.intParam("requiemDelayAfterAct2Ticks", 20, "Act III: Delay After Final Act II Ring"),
            ParamDef.floatParam("requiemBaseDamage", 8f, "Act III: Base Pulse Damage (unmarked targets)"),
            ParamDef.floatParam("requiemShatterDamage", 40f, "Act III: Shatter Execution Damage (Frostbound targets)"),
            ParamDef.floatParam("requiemRadius", 16f, "Act III: Requiem Pulse Radius"),

            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // The shared spell-only parameters follow the template's own parameters.
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The centre is captured once, and all three acts use it even if the caster moves.
        Vec3 center = caster.m_20182_();
        int shockwaveDuration = Math.max(1, values.getInt("shockwaveDurationTicks", 20));
        // alreadyHit holds entity references and lives only through act I. frostbound holds UUIDs
        // and is carried into acts II and III.
        actOne(level, caster, values, center, shockwaveDuration, 0, new HashSet<>(), new HashSet<>());
    }

    /** Act I: Frost Shockwave — expanding ring, Frostbound marking */
    private void actOne(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, int durationTicks, int age, Set<LivingEntity> alreadyHit, Set<UUID> frostbound) {
        if (!caster.m_6084_()) return;
        if (age > durationTicks) {
            beginActTwo(level, caster, values, center, frostbound);
            return;
        }

        // Clamped to [3, MAX_RING_POINTS]: a request for 100 gives 48, and a request for 1 gives
        // 3.
        int pointCount = Math.min(MAX_RING_POINTS, Math.max(3, values.getInt("shockwavePointCount", 28)));
        float maxRadius = values.getFloat("shockwaveMaxRadius", 12f);
        float progress = Mth.m_14036_((float) age / durationTicks, 0f, 1f);
        // With defaults the ring grows 12 / 20 = 0.6 blocks per tick, so age 10 gives radius 6.
        float currentRadius = maxRadius * progress;

        ParticleOptions frostParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("frostParticle", "minecraft:snowflake"));
        if (frostParticle != null) {
            for (int i = 0; i < pointCount; i++) {
                double theta = (Math.PI * 2 * i) / pointCount;
                Vec3 p = center.m_82520_(Math.cos(theta) * currentRadius, 0.1, Math.sin(theta) * currentRadius);
                level.m_8767_(frostParticle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }

        float thickness = values.getFloat("shockwaveHitboxThickness", 0.5f);
        float damage = values.getFloat("shockwaveDamage", 4f);
        String school = values.getString("school", "irons_spellbooks:ice");
        // The search radius is the outer edge of the band; the inner edge is checked below.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, currentRadius + thickness, caster)) {
            if (alreadyHit.contains(target)) continue;
            // Only horizontal distance from the centre counts in the band test.
            double dist = Math.sqrt(Math.pow(target.m_20185_() - center.f_82479_, 2) + Math.pow(target.m_20189_() - center.f_82481_, 2));
            // With radius 6 and thickness 0.5, targets from 5.5 to 6.5 blocks out are hit. When
            // the ring grows more than twice the thickness per tick, a still target can fall
            // between two samples and not be hit.
            if (Math.abs(dist - currentRadius) <= thickness) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                markFrostbound(target, values, frostbound);
                alreadyHit.add(target);
            }
        }

        DelayedTaskScheduler.schedule(() -> actOne(level, caster, values, center, durationTicks, age + 1, alreadyHit, frostbound), 1);
    }

    private void markFrostbound(LivingEntity target, ParamValues values, Set<UUID> frostbound) {
        // The set ignores repeat marks, but the effect below is applied again on every call.
        frostbound.add(target.m_20148_());
        // Duration is clamped to at least 1 tick and the amplifier to at least 0.
        int frostboundDurationTicks = Math.max(1, values.getInt("frostboundDurationTicks", 200));
        int amplifier = Math.max(0, values.getInt("frostboundSlowAmplifier", 1));
        // Applies the effect MobEffects.f_19597_ for the configured duration and amplifier.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, frostboundDurationTicks, amplifier, false, true));
    }

    private void beginActTwo(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, Set<UUID> frostbound) {
        // At least one ring always fires, provided the caster check passes.
        int waveCount = Math.max(1, values.getInt("eruptionWaveCount", 3));
        eruptRing(level, caster, values, center, 0, waveCount, frostbound);
    }

    /** Act II: Escalating Frost Eruption — each ring wider and stronger than the last */
    private void eruptRing(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, int ringIndex, int waveCount, Set<UUID> frostbound) {
        if (!caster.m_6084_()) return;
        // After the final ring, act III waits requiemDelay ticks instead of ringIntervalTicks.
        if (ringIndex >= waveCount) {
            int requiemDelay = Math.max(1, values.getInt("requiemDelayAfterAct2Ticks", 20));
            DelayedTaskScheduler.schedule(() -> actThree(level, caster, values, center, frostbound), requiemDelay);
            return;
        }

        // Clamped to [1, MAX_SPIKES_PER_RING].
        int spikes = Math.min(MAX_SPIKES_PER_RING, Math.max(1, values.getInt("spikesPerRing", 14)));
        // With defaults, ring 0 has radius 5 and damage 6, ring 1 has 9 and 9, and ring 2 has 13
        // and 12.
        float ringRadius = values.getFloat("firstRingRadius", 5f) + values.getFloat("ringRadiusStep", 4f) * ringIndex;
        float ringDamage = values.getFloat("firstRingDamage", 6f) + values.getFloat("ringDamageStep", 3f) * ringIndex;

        float collisionRadius = values.getFloat("spikeCollisionRadius", 1.3f);
        String school = values.getString("school", "irons_spellbooks:ice");

        ParticleOptions spikeParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("spikeParticle", "minecraft:soul_fire_flame"));
        // Spikes are spaced evenly around the ring, and each spike damages whatever stands within
        // collisionRadius of it.
        for (int i = 0; i < spikes; i++) {
            double a = (Math.PI * 2 * i) / spikes;
            Vec3 spikePos = center.m_82520_(Math.cos(a) * ringRadius, 0, Math.sin(a) * ringRadius);
            // A null particle skips only the visual; spike damage still applies.
            if (spikeParticle != null) level.m_8767_(spikeParticle, spikePos.f_82479_, spikePos.f_82480_ + 0.5, spikePos.f_82481_, 18, 0.25, 0.6, 0.25, 0.05);

            // Act II does not track targets already hit, so one target can be damaged by two
            // neighbouring spikes. At radius 5 with 14 spikes, neighbours are 10 * sin(pi / 14) ≈
            // 2.23 apart, which is less than the 2.6-block collision diameter. A target can also
            // be hit again in later rings.
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, spikePos, collisionRadius, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, ringDamage, school, values);
                // Targets that the shockwave missed can still be marked here before act III.
                markFrostbound(target, values, frostbound);
            }
        }

        // The delay between rings is at least one tick.
        int ringIntervalTicks = Math.max(1, values.getInt("ringIntervalTicks", 12));
        DelayedTaskScheduler.schedule(() -> eruptRing(level, caster, values, center, ringIndex + 1, waveCount, frostbound), ringIntervalTicks);
    }

    /** Act III: Rulers Requiem Pulse — one massive pulse, Frostbound targets take the shatter */
    private void actThree(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, Set<UUID> frostbound) {
        if (!caster.m_6084_()) return;

        float requiemRadius = values.getFloat("requiemRadius", 16f);
        float baseDamage = values.getFloat("requiemBaseDamage", 8f);
        float shatterDamage = values.getFloat("requiemShatterDamage", 40f);
        String school = values.getString("school", "irons_spellbooks:ice");

        ParticleOptions requiemParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("requiemParticle", "minecraft:end_rod"));
        if (requiemParticle != null) {
            // The spread is 0.3 of the pulse radius, which is 4.8 blocks for the default 16.
            level.m_8767_(requiemParticle, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 60, requiemRadius * 0.3, 1.5, requiemRadius * 0.3, 0.15);
        }

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, requiemRadius, caster)) {
            // Marks are matched by UUID, so they still count whichever LivingEntity instance the
            // gather returns. With defaults, a marked target takes 40 and any other target takes
            // 8.
            boolean wasFrostbound = frostbound.contains(target.m_20148_());
            // Each target in range takes exactly one hit from the pulse.
            SpellMakerUtil.applyDamage(level, caster, caster, target, wasFrostbound ? shatterDamage : baseDamage, school, values);
        }
    }
}
