/*
 * Builds a ring of particle beams from points around basePos up to a single apex above it. The
 * ring lasts a set duration, damages living entities inside a cone under the apex at a fixed
 * interval, and can end with a burst of damage at the apex. cast fixes the geometry once (base
 * ring, base position and apex) and hands it to tick. tick redraws the beams, may apply zone
 * damage, and reschedules itself one step later with ticksElapsed + 1. When ticksElapsed reaches
 * the duration, tick calls collapse instead of rescheduling, and applyZoneDamage uses
 * closestDistanceToSegment to tell beam contact from standing inside.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Prism Pyramid Spell (Unique)
 * <p>Unique formation: a ring of beams rises from the ground and converges into an apex,
 * forming a pyramidal shape around the caster. The pyramid persists for a duration applying
 * damage to anything inside, and can implode at the apex on expiry.</p>
 */
public class PrismPyramidSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "prism_pyramid"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Prism Pyramid"; }

    @Override
    public List<ParamDef> params() {
        // Keys and defaults here must match the fallbacks passed to values.getX in cast, tick,
        // applyZoneDamage and collapse.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:blaze_rod", "Visual"),
                ParamDef.particleParam("beamParticle", "minecraft:flame", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("beamCount", 14, "Number of Beams (ring density)"),
                ParamDef.floatParam("baseRadius", 5.0f, "Base Ring Radius"),
                ParamDef.floatParam("apexHeight", 10.0f, "Apex Height Above Base"),
                ParamDef.intParam("pyramidDurationTicks", 100, "How Long Pyramid Persists (ticks)"),
                ParamDef.floatParam("beamTouchDamage", 5.0f, "Instant Damage on Beam Contact"),
                ParamDef.floatParam("interiorTickDamage", 1.5f, "Damage for Standing Inside Pyramid"),
                ParamDef.intParam("interiorTickInterval", 10, "Interior Damage Tick Rate"),
                ParamDef.floatParam("beamHitboxThickness", 0.3f, "Beam Collision Thickness"),
                ParamDef.boolParam("collapseOnExpire", true, "Pyramid Implodes to Apex on Expiry"),
                ParamDef.floatParam("collapseDamage", 8.0f, "Damage on Final Implosion"),
                ParamDef.floatParam("collapseRadius", 4.0f, "Implosion AoE Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Each clamp guards a later step: at least 3 beams; apexHeight of at least 0.5, so the
        // height fraction in applyZoneDamage never divides by zero; and a duration of at least 1.
        // baseRadius is not clamped.
        int beamCount = Math.max(3, values.getInt("beamCount", 14));
        float baseRadius = values.getFloat("baseRadius", 5.0f);
        float apexHeight = Math.max(0.5f, values.getFloat("apexHeight", 10.0f));
        int durationTicks = Math.max(1, values.getInt("pyramidDurationTicks", 100));

        // The pyramid is fixed at the caster's position at cast time; later ticks reuse basePos
        // and do not follow the caster.
        Vec3 basePos = caster.m_20182_();
        Vec3 apex = basePos.m_82520_(0, apexHeight, 0);

        List<Vec3> beamBases = new ArrayList<>(beamCount);
        // Bases are spaced evenly by 2π / beamCount, so 14 beams sit about 0.449 rad (25.7°)
        // apart, all at the base height and baseRadius from the centre.
        for (int i = 0; i < beamCount; i++) {
            double angle = (2 * Math.PI / beamCount) * i;
            beamBases.add(new Vec3(basePos.f_82479_ + Math.cos(angle) * baseRadius, basePos.f_82480_, basePos.f_82481_ + Math.sin(angle) * baseRadius));
        }

        // Starts the loop at ticksElapsed 0 with no delay.
        tick(level, caster, values, beamBases, basePos, apex, baseRadius, apexHeight, durationTicks, 0);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues values,
                      List<Vec3> beamBases, Vec3 basePos, Vec3 apex,
                      float baseRadius, float apexHeight, int durationTicks, int ticksElapsed) {
        // A false caster.m_6084_() stops the loop and also skips the collapse, since collapse is
        // reached only through this method.
        if (!caster.m_6084_()) return;
        // Reached on the call where ticksElapsed equals durationTicks, after durationTicks drawing
        // calls (0 to durationTicks − 1); this call draws nothing.
        if (ticksElapsed >= durationTicks) {
            if (values.getBoolean("collapseOnExpire", true)) collapse(level, caster, values, apex);
            return;
        }

        // The particle is resolved again on every tick; if it resolves to null, no beams are drawn
        // but damage still applies.
        ParticleOptions beamParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("beamParticle", "minecraft:flame"));
        if (beamParticle != null) {
            for (Vec3 base : beamBases) {
                SpellMakerUtil.spawnParticleLine(level, beamParticle, base, apex, 10);
            }
        }

        // Damage lands when ticksElapsed is a multiple of the interval, including 0: with duration
        // 100 and interval 10 that is ticks 0, 10, …, 90, ten applications.
        int interiorTickInterval = Math.max(1, values.getInt("interiorTickInterval", 10));
        if (ticksElapsed % interiorTickInterval == 0) {
            applyZoneDamage(level, caster, values, beamBases, basePos, apex, baseRadius, apexHeight);
        }

        // Rescheduling with delay 1 means both the duration and the interval are counted in
        // scheduler steps.
        DelayedTaskScheduler.schedule(
                () -> tick(level, caster, values, beamBases, basePos, apex, baseRadius, apexHeight, durationTicks, ticksElapsed + 1),
                1);
    }

    private void applyZoneDamage(ServerLevel level, LivingEntity caster, ParamValues values,
                                 List<Vec3> beamBases, Vec3 basePos, Vec3 apex,
                                 float baseRadius, float apexHeight) {
        float beamTouchDamage = values.getFloat("beamTouchDamage", 5.0f);
        float interiorTickDamage = values.getFloat("interiorTickDamage", 1.5f);
        float beamHitboxThickness = values.getFloat("beamHitboxThickness", 0.3f);
        String school = values.getString("school", "irons_spellbooks:fire");

        // The query box is a square of side 2 × baseRadius reaching from the base height to the
        // apex height, wider than the cone near the top; the checks below narrow it.
        AABB bounds = new AABB(
                basePos.f_82479_ - baseRadius, basePos.f_82480_, basePos.f_82481_ - baseRadius,
                basePos.f_82479_ + baseRadius, apex.f_82480_, basePos.f_82481_ + baseRadius);

        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, bounds,
                entity -> entity != caster && entity.m_6084_());

        for (LivingEntity target : targets) {
            Vec3 p = target.m_20182_();

            // Rough containment check: inside the conical volume
            double heightFrac = (p.f_82480_ - basePos.f_82480_) / apexHeight;
            // Only the target's position is tested, so an entity whose position lies below the
            // base or above the apex is skipped even when the box returned it.
            if (heightFrac < 0.0 || heightFrac > 1.0) continue;
            // The allowed radius shrinks linearly with height: with baseRadius 5 and apexHeight
            // 10, a target 4 above the base has heightFrac 0.4 and radiusAtHeight 3, and is kept
            // while horizDist ≤ 3.5 because of the 0.5 margin.
            double radiusAtHeight = baseRadius * (1.0 - heightFrac);
            double horizDist = Math.sqrt(Math.pow(p.f_82479_ - basePos.f_82479_, 2) + Math.pow(p.f_82481_ - basePos.f_82481_, 2));
            if (horizDist > radiusAtHeight + 0.5) continue;

            // Check proximity to any beam for direct-hit damage
            boolean touchingBeam = false;
            // The first beam within beamHitboxThickness decides, so touching several beams still
            // counts once.
            for (Vec3 base : beamBases) {
                if (closestDistanceToSegment(p, base, apex) <= beamHitboxThickness) {
                    touchingBeam = true;
                    break;
                }
            }

            // Beam contact replaces the interior damage rather than adding to it: with defaults a
            // target on a beam takes 5.0 per application, and one inside but off the beams takes
            // 1.5.
            float damage = touchingBeam ? beamTouchDamage : interiorTickDamage;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
    }

    private void collapse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 apex) {
        float collapseDamage = values.getFloat("collapseDamage", 8.0f);
        float collapseRadius = values.getFloat("collapseRadius", 4.0f);
        String school = values.getString("school", "irons_spellbooks:fire");

        // Both particle bursts are centred on the apex; the second spreads by 0.3 × collapseRadius
        // on each axis, 1.2 with the default radius 4.
        level.m_8767_(ParticleTypes.f_123747_, apex.f_82479_, apex.f_82480_, apex.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123797_, apex.f_82479_, apex.f_82480_, apex.f_82481_, 30,
                collapseRadius * 0.3, collapseRadius * 0.3, collapseRadius * 0.3, 0.2);

        // The implosion box is a cube of side 2 × collapseRadius centred on the apex, not the
        // base: with apexHeight 10 and collapseRadius 4 it covers heights 6 to 14 above the base,
        // so it reaches ground-level targets only when the apex is low.
        AABB area = new AABB(apex.f_82479_ - collapseRadius, apex.f_82480_ - collapseRadius, apex.f_82481_ - collapseRadius,
                apex.f_82479_ + collapseRadius, apex.f_82480_ + collapseRadius, apex.f_82481_ + collapseRadius);
        // This filter excludes only the caster, unlike the zone query, which also requires
        // entity.m_6084_().
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, entity -> entity != caster);
        for (LivingEntity target : targets) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, collapseDamage, school, values);
        }
    }

    /**
     * Returns the distance from point to the segment between segStart and segEnd; applyZoneDamage
     * compares it with beamHitboxThickness for each beam, from its base to the apex.
     */
    private static double closestDistanceToSegment(Vec3 point, Vec3 segStart, Vec3 segEnd) {
        Vec3 segDir = segEnd.m_82546_(segStart);
        double lenSq = segDir.m_82556_();
        // A segment whose squared length is under 1.0E-6 is treated as the single point segStart,
        // which avoids dividing by a near-zero lenSq when computing t.
        if (lenSq < 1.0E-6) return point.m_82554_(segStart);
        // t is bounded to 0.0–1.0, so closest stays on the segment and a point beyond either end
        // is measured to that end.
        double t = Mth.m_14008_(point.m_82546_(segStart).m_82526_(segDir) / lenSq, 0.0, 1.0);
        Vec3 closest = segStart.m_82549_(segDir.m_82490_(t));
        return point.m_82554_(closest);
    }
}
