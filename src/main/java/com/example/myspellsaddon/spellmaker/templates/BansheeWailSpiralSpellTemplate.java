/*
 * Casts an expanding, spinning ring of damage centred where the caster stood at cast time. cast()
 * fixes the centre, the duration and a hit set. tick() then rebuilds the ring once per tick
 * through DelayedTaskScheduler, each pass scheduling the next with age + 1 until the caster check
 * fails or age passes durationTicks. Each pass draws particle lines between neighbouring points
 * and hands the same points to checkCollision, which tests gathered entities by point-to-segment
 * distance. The alreadyHit set is shared by all passes, so each entity is struck at most once per
 * cast.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A horizontal ring of points centered on the caster expands outward over
 * {@code expandDurationTicks} while spinning at {@code spinSpeed} degrees per tick, drawing
 * line-particles between consecutive points. Any entity touching the current expanded ring
 * receives damage and a configurable Fear/Slow effect, once per entity per cast.
 * <p>
 * Collision check and particle line-draw run each tick via {@link DelayedTaskScheduler}.
 */
public class BansheeWailSpiralSpellTemplate implements SpellMakerTemplate {

    /**
     * This caps the ring points per pass, which bounds both the particle lines drawn and the
     * segment tests run per target.
     */
    private static final int MAX_POINT_COUNT = 120;

    @Override public String id() { return "banshee_wail_spiral"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Banshee Wail Spiral"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sculk_soul", "Wail Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.intParam("pointCount", 20, "Points Around the Spiral"),
                ParamDef.floatParam("maxRadius", 9f, "Max Expansion Radius"),
                ParamDef.intParam("expandDurationTicks", 30, "Expansion Duration (ticks)"),
                ParamDef.floatParam("spinSpeed", 12f, "Additional Spin Speed While Expanding (deg/tick)"),
                ParamDef.floatParam("ringHitboxThickness", 0.4f, "Ring Collision Thickness"),
                ParamDef.floatParam("damage", 3f, "Damage on Contact"),
                ParamDef.boolParam("applyFearSlow", true, "Apply Fear/Slow Effect on Contact"),
                ParamDef.mobEffectParam("fearSlowEffect", "minecraft:slowness", "Fear/Slow Effect"),
                ParamDef.intParam("fearSlowDurationTicks", 60, "Fear/Slow Debuff Duration on Contact"),
                ParamDef.intParam("fearSlowAmplifier", 0, "Fear/Slow Amplifier"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // If the override handles the cast, no pass is ever scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        // The centre is captured once, so later passes do not follow the caster as it moves.
        Vec3 center = caster.m_20182_();
        // The floor of 1 ensures the progress division in tick() never divides by zero.
        int durationTicks = Math.max(1, v.getInt("expandDurationTicks", 30));
        // One set is created per cast and passed to every scheduled pass.
        Set<LivingEntity> alreadyHit = new HashSet<>();

        tick(level, caster, v, center, durationTicks, 0, alreadyHit);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center,
                      int durationTicks, int age, Set<LivingEntity> alreadyHit) {
        // Age runs from 0 through durationTicks inclusive, so the default of 30 gives 31 passes;
        // the last one has progress 1 and the full radius.
        if (!caster.m_6084_() || age > durationTicks) return;

        // Params are reread on every pass. pointCount is clamped to 3..MAX_POINT_COUNT, so the
        // ring always has at least three segments.
        int pointCount = Math.min(MAX_POINT_COUNT, Math.max(3, v.getInt("pointCount", 20)));
        float maxRadius = v.getFloat("maxRadius", 9f);
        // The radius grows linearly: with duration 30 and maxRadius 9, age 15 gives progress 0.5
        // and a radius of 4.5.
        float progress = Mth.m_14036_((float) age / durationTicks, 0f, 1f);
        float currentRadius = maxRadius * progress;

        // Spin accumulates with age; at 12 degrees per tick, age 15 has rotated the ring by 180
        // degrees.
        float spinAngle = age * v.getFloat("spinSpeed", 12f);

        // Points are offsets from the centre in the horizontal plane (y = 0), evenly spaced by 2π
        // / pointCount and shifted by the spin.
        Vec3[] ring = new Vec3[pointCount];
        for (int i = 0; i < pointCount; i++) {
            double theta = (Math.PI * 2 * i) / pointCount + Math.toRadians(spinAngle);
            ring[i] = new Vec3(Math.cos(theta) * currentRadius, 0, Math.sin(theta) * currentRadius);
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:sculk_soul"));
        if (particle != null) {
            for (int i = 0; i < pointCount; i++) {
                // The modulo wraps the last point back to the first, closing the ring.
                SpellMakerUtil.spawnParticleLine(level, particle,
                        center.m_82549_(ring[i]), center.m_82549_(ring[(i + 1) % pointCount]), 3);
            }
        }

        // Collision uses the same points as the drawn lines, so the damaging ring matches the
        // visible one.
        checkCollision(level, caster, v, center, ring, pointCount, currentRadius, alreadyHit);

        // The next pass is scheduled after drawing and collision, one tick later, with age + 1 and
        // the same centre, params and hit set.
        DelayedTaskScheduler.schedule(() -> tick(level, caster, v, center, durationTicks, age + 1, alreadyHit), 1);
    }

    private void checkCollision(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center,
                                 Vec3[] ring, int pointCount, float currentRadius, Set<LivingEntity> alreadyHit) {
        float thickness = v.getFloat("ringHitboxThickness", 0.4f);
        float damage = v.getFloat("damage", 3f);
        String school = v.getString("school", "irons_spellbooks:ender");
        boolean applyFearSlow = v.getBoolean("applyFearSlow", true);
        int fearSlowDurationTicks = Math.max(0, v.getInt("fearSlowDurationTicks", 60));
        int fearSlowAmplifier = Math.max(0, v.getInt("fearSlowAmplifier", 0));
        MobEffect fearSlowEffect = SpellMakerUtil.resolveMobEffect(v.getResourceLocation(
                "fearSlowEffect", "minecraft:slowness"));

        // Coarse gather only — the actual collision test is the per-segment distance check below.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, currentRadius + thickness, caster)) {
            // Entities already hit are skipped, so later and larger rings never strike them again.
            if (alreadyHit.contains(target)) continue;

            boolean touching = false;
            for (int i = 0; i < pointCount; i++) {
                // The distance is measured in 3D from the target's position to each segment, and
                // all segments lie in the ring plane. A target whose position is more than
                // thickness above or below that plane therefore never counts as touching.
                double d = closestDistanceToSegment(target.m_20182_(),
                        center.m_82549_(ring[i]), center.m_82549_(ring[(i + 1) % pointCount]));
                if (d <= thickness) {
                    touching = true;
                    break;
                }
            }
            if (!touching) continue;

            // This overload receives the whole ParamValues rather than separate damage-over-time
            // values.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, v);
            // The effect is applied only when it is enabled, its duration is positive and the
            // effect id resolved to a non-null effect.
            if (applyFearSlow && fearSlowDurationTicks > 0 && fearSlowEffect != null) {
                target.m_7292_(new MobEffectInstance(fearSlowEffect, fearSlowDurationTicks,
                        fearSlowAmplifier, false, true));
            }
            // An entity is marked only after a touch is confirmed, so one inside the gather radius
            // but off the ring can still be hit on a later pass.
            alreadyHit.add(target);
        }
    }

    /**
     * Projects the point onto the segment and clamps the projection parameter to [0, 1], so the
     * closest point always lies on the segment itself.
     */
    private static double closestDistanceToSegment(Vec3 point, Vec3 segStart, Vec3 segEnd) {
        Vec3 segDir = segEnd.m_82546_(segStart);
        double lenSq = segDir.m_82556_();
        if (lenSq < 1.0e-6) {
            // Degenerate segment (zero- or near-zero-length radius, i.e. age 0 before expansion
            // begins) — treat as distance to a single point rather than dividing by ~0.
            return point.m_82554_(segStart);
        }
        // Example: for a segment from (0,0,0) to (2,0,0) and the point (1,0,1), t = 2 / 4 = 0.5,
        // the closest point is (1,0,0) and the distance is 1.
        double t = Mth.m_14008_(point.m_82546_(segStart).m_82526_(segDir) / lenSq, 0, 1);
        Vec3 closest = segStart.m_82549_(segDir.m_82490_(t));
        return point.m_82554_(closest);
    }
}
