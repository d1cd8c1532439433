/*
 * Expands a ring of points outward from the caster's cast-time position. A ring tick rebuilds the
 * ring at a radius proportional to its age, draws particle lines between neighbouring points, runs
 * a collision sweep, and then schedules the next tick with a delay of 1. The center and the
 * alreadyHit set are created once in cast and passed through every tick, so each entity is damaged
 * at most once per cast. The chain ends when the caster stops being alive or age passes the
 * duration.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A horizontal ring of points around the caster expands outward over time. Anything that comes
 * within the ring's thickness of a segment between two adjacent points gets hit, once per entity.
 */
public class ShockwaveRingSpellTemplate implements SpellMakerTemplate {

  @Override
  public String id() {
    return "shockwave_ring";
  }

  @Override
  public TemplateCategory category() {
    return TemplateCategory.UNIQUE;
  }

  @Override
  public String displayName() {
    return "Shockwave Ring";
  }

  @Override
  public List<ParamDef> params() {
    List<ParamDef> params = new ArrayList<>(List.of(
        ParamDef.particleParam("ringParticle", "minecraft:cloud", "Ring Particle"),
        ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
        ParamDef.intParam("pointCount", 24, "Points Around the Ring"),
        ParamDef.floatParam("maxRadius", 8.0F, "Max Expansion Radius"),
        ParamDef.intParam("expandDurationTicks", 20, "Expansion Duration (ticks)"),
        ParamDef.floatParam("ringHitboxThickness", 0.4F, "Ring Collision Thickness"),
        ParamDef.floatParam("damage", 8.0F, "Damage on Sweep Contact"),
        ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
        ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
        ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
    ));
    params.addAll(SpellMakerUtil.spellOnlyParams());
    return params;
  }

  @Override
  public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
    if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values))
      return;

    // Ring sits on the ground plane (y = caster's feet), fixed at cast position, not
    // following the caster as it expands — origin is snapshotted once up front.
    Vec3 center = caster.m_20182_();
    // The floor of 1 keeps the age / durationTicks division in tick from dividing by zero.
    int durationTicks = Math.max(1, values.getInt("expandDurationTicks", 20));
    Set<LivingEntity> alreadyHit = new HashSet<>();
    // Age 0 runs immediately, so the first ring has radius 0.
    tick(level, caster, values, center, durationTicks, 0, alreadyHit);
  }

  private void tick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center,
      int durationTicks, int age, Set<LivingEntity> alreadyHit) {
    // Ages 0 through durationTicks all run, which gives durationTicks + 1 rings. With the default
    // of 20, that is 21 ticks.
    if (!caster.m_6084_() || age > durationTicks)
      return;

    int pointCount = Math.max(3, values.getInt("pointCount", 24));
    float maxRadius = values.getFloat("maxRadius", 8.0F);
    float progress = Mth.m_14036_((float) age / durationTicks, 0.0F, 1.0F);
    // With maxRadius 8 and duration 20, age 5 gives progress 0.25 and a radius of 2. The ring
    // grows 0.4 per tick.
    float currentRadius = maxRadius * progress;

    Vec3[] ring = new Vec3[pointCount];
    for (int i = 0; i < pointCount; i++) {
      double theta = 2 * Math.PI * i / pointCount;
      // Points are offsets from the center with y = 0 and are converted to world positions only
      // when used.
      ring[i] = new Vec3(Math.cos(theta) * currentRadius, 0, Math.sin(theta) * currentRadius);
    }

    ParticleOptions particle = SpellMakerUtil.resolveParticle(
        values.getResourceLocation("ringParticle", "minecraft:cloud"));
    if (particle != null) {
      for (int i = 0; i < pointCount; i++) {
        Vec3 a = center.m_82549_(ring[i]);
        // The modulo wraps the last point back to the first, so the particle outline closes.
        Vec3 b = center.m_82549_(ring[(i + 1) % pointCount]);
        SpellMakerUtil.spawnParticleLine(level, particle, a, b, 3);
      }
    }

    checkSweepCollision(level, caster, values, center, ring, pointCount, currentRadius, alreadyHit);

    DelayedTaskScheduler.schedule(
        () -> tick(level, caster, values, center, durationTicks, age + 1, alreadyHit), 1);
  }

  /**
   * Tests each segment of the current ring against nearby entities; anything within the
   * ring's thickness of a segment is damaged, once per entity over the whole expansion.
   */
  private void checkSweepCollision(ServerLevel level, LivingEntity caster, ParamValues values,
      Vec3 center, Vec3[] ring, int pointCount, float currentRadius, Set<LivingEntity> alreadyHit) {
    float thickness = values.getFloat("ringHitboxThickness", 0.4F);
    float damage = values.getFloat("damage", 8.0F);
    String school = values.getString("school", "irons_spellbooks:evocation");

    // Broad-phase box of the ring's full extent plus thickness horizontally, ±2 vertically; the
    // exact per-segment test below decides hits.
    AABB bounds = new AABB(
        center.f_82479_ - currentRadius - thickness, center.f_82480_ - 2, center.f_82481_ - currentRadius - thickness,
        center.f_82479_ + currentRadius + thickness, center.f_82480_ + 2, center.f_82481_ + currentRadius + thickness);

    for (LivingEntity target : level.m_6443_(LivingEntity.class, bounds,
        e -> e != caster && e.m_6084_())) {
      // Entities damaged on any earlier tick are skipped, which gives the once-per-expansion rule.
      if (alreadyHit.contains(target))
        continue;

      boolean touching = false;
      for (int i = 0; i < pointCount; i++) {
        Vec3 a = center.m_82549_(ring[i]);
        Vec3 b = center.m_82549_(ring[(i + 1) % pointCount]);
        // The distance is full 3D from the target's position, so the target's height counts. With
        // the default thickness of 0.4, an entity standing 0.5 above the ring's plane never
        // counts, even inside the box. If the ring's growth per tick is more than twice the
        // thickness, an entity can sit between two bands and be missed.
        if (closestDistanceToSegment(target.m_20182_(), a, b) <= thickness) {
          touching = true;
          break;
        }
      }
      if (touching) {
        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        alreadyHit.add(target);
      }
    }
  }

  /**
   * Projects the point onto the line through the segment and clamps the projection to the segment.
   * For example, point (3,0,1) against (0,0,0)→(2,0,0) gives t = 6/4 = 1.5, clamped to 1, so the
   * distance is √2 to (2,0,0).
   */
  private static double closestDistanceToSegment(Vec3 point, Vec3 segStart, Vec3 segEnd) {
    Vec3 segDir = segEnd.m_82546_(segStart);
    double lenSq = segDir.m_82556_();
    // At age 0 the radius is 0 and every point sits on the center, so segments have no length and
    // the distance is to the center.
    if (lenSq < 1e-6)
      return point.m_82554_(segStart);

    double t = Mth.m_14008_(point.m_82546_(segStart).m_82526_(segDir) / lenSq, 0, 1);
    return point.m_82554_(segStart.m_82549_(segDir.m_82490_(t)));
  }
}
