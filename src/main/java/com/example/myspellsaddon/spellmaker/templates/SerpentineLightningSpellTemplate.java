/*
 * Builds a horizontal S-shaped lightning path in front of a point one block above the caster. The
 * path is drawn and zapped segment by segment within the cast call, and an area blast is then
 * scheduled at the path's last point. The loop carries the previous point forward, so each segment
 * joins the last one and the final point becomes the impact center. Parameters are read with
 * defaults that match params(), and a bound-spell override can take over the whole cast.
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

/**
 * Lightning snakes forward from the caster in an S-curve, then explodes at the end of its path.
 * Each path segment deals a small zap. The impact at the end deals the area damage.
 */
public class SerpentineLightningSpellTemplate implements SpellMakerTemplate {

  /**
   * Upper clamp on the user-set segment count, since every segment costs a particle path and an
   * entity query.
   */
  private static final int MAX_SEGMENTS = 80;

  @Override
  public String id() {
    return "serpentine_lightning";
  }

  @Override
  public TemplateCategory category() {
    return TemplateCategory.ADVANCED;
  }

  @Override
  public String displayName() {
    return "Serpentine Lightning";
  }

  @Override
  public List<ParamDef> params() {
    List<ParamDef> params = new ArrayList<>(List.of(
        ParamDef.particleParam("boltParticle", "minecraft:electric_spark", "Bolt Particle"),
        ParamDef.particleParam("impactParticle", "minecraft:flash", "Impact Particle"),
        ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
        ParamDef.floatParam("travelDistance", 14.0F, "Travel Distance"),
        ParamDef.floatParam("startAmplitude", 2.5F, "Starting Lateral Amplitude"),
        ParamDef.floatParam("endAmplitude", 0.5F, "Ending Lateral Amplitude"),
        ParamDef.floatParam("startWavelength", 6.0F, "Starting Wavelength"),
        ParamDef.floatParam("endWavelength", 2.0F, "Ending Wavelength (Near Target)"),
        ParamDef.intParam("segments", 30, "Path Segments"),
        ParamDef.floatParam("segmentDamage", 3.0F, "Per-Segment Damage"),
        ParamDef.floatParam("impactDamage", 12.0F, "Final Impact Damage"),
        ParamDef.floatParam("impactRadius", 2.5F, "Final Impact Radius"),
        ParamDef.floatParam("collisionRadius", 1.0F, "Segment Collision Thickness")
    ));
    params.addAll(SpellMakerUtil.spellOnlyParams());
    return params;
  }

  @Override
  public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
    // When the override handles the cast, none of the path, zaps or impact below run.
    if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values))
      return;

    Vec3 origin = caster.m_20182_().m_82520_(0, 1, 0);
    Vec3 look = caster.m_20154_();
    // The look vector has its vertical component zeroed before normalizing, so the path stays
    // level however steeply the caster looks.
    Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
    // Rotating (x, z) to (-z, x) gives a unit vector at right angles to dir; lateral offsets along
    // it bend the path sideways.
    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); // horizontal perpendicular

    ParticleOptions bolt = SpellMakerUtil.resolveParticle(values.getResourceLocation("boltParticle", "minecraft:electric_spark"));
    ParticleOptions impact = SpellMakerUtil.resolveParticle(values.getResourceLocation("impactParticle", "minecraft:flash"));
    double distance = values.getFloat("travelDistance", 14.0F);
    double startAmp = values.getFloat("startAmplitude", 2.5F);
    double endAmp = values.getFloat("endAmplitude", 0.5F);
    double startWave = values.getFloat("startWavelength", 6.0F);
    double endWave = values.getFloat("endWavelength", 2.0F);
    // The count is clamped to 4..80, so a value of 2 becomes 4 and 200 becomes 80.
    int segments = Math.min(MAX_SEGMENTS, Math.max(4, values.getInt("segments", 30)));
    float collisionRadius = values.getFloat("collisionRadius", 1.0F);

    // Plot the whole serpentine path up front. Amplitude and wavelength interpolate linearly
    // from their start to end values along the path.
    Vec3 previous = origin;
    // The loop starts at i = 1, so the origin itself is never a path point or a collision check.
    for (int i = 1; i <= segments; i++) {
      double t = (double) i / segments;
      double amp = startAmp + (endAmp - startAmp) * t;
      double wavelength = startWave + (endWave - startWave) * t;
      double forwardDist = distance * t;
      // With the defaults at i = 15 of 30: t = 0.5, amp = 1.5, wavelength = 4 and forwardDist = 7,
      // so lateral = 1.5 * sin(3.5π) = -1.5. At i = 30, sin(2π * 14 / 2) = 0, so the path ends on
      // the center line.
      double lateral = amp * Math.sin(2 * Math.PI * forwardDist / wavelength);

      Vec3 point = origin
          .m_82520_(dir.f_82479_ * forwardDist, 0, dir.f_82481_ * forwardDist)
          .m_82520_(side.f_82479_ * lateral, 0, side.f_82481_ * lateral);

      // previous is reassigned every iteration, so the lambda needs this effectively final copy of
      // the segment's start.
      Vec3 segmentStart = previous;
      if (bolt != null) {
        BranchingParticleUtil.drawPath(level, bolt, tt -> segmentStart.m_165921_(point, tt), 8);
      }

      // Each segment is also a tiny collision point — anything within it takes the small zap.
      List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
          new AABB(point.f_82479_ - collisionRadius, point.f_82480_ - 1.5, point.f_82481_ - collisionRadius,
              point.f_82479_ + collisionRadius, point.f_82480_ + 1.5, point.f_82481_ + collisionRadius),
          e -> e != caster && e.m_6084_());
      // Each segment queries independently, with no record of earlier hits. With segments about
      // 0.47 apart by default and boxes 2 wide, one entity can fall in several boxes and be passed
      // to applyDamage once for each.
      for (LivingEntity target : hit) {
        SpellMakerUtil.applyDamage(level, caster, caster, target,
            values.getFloat("segmentDamage", 3.0F),
            values.getString("school", "irons_spellbooks:lightning"), false, 0, 0);
      }

      previous = point;
    }

    // Impact at the end of the path.
    Vec3 finalImpact = previous;
    // The impact runs through the scheduler with a delay of 2, and its damage, radius and school
    // are read only when it runs.
    DelayedTaskScheduler.schedule(() -> {
      // If the caster is no longer alive by then, both the impact particles and the area damage
      // are skipped.
      if (!caster.m_6084_())
        return;
      if (impact != null) {
        // Sends 90 particles at the impact point with a spread of 1.5, 1.0 and 1.5 and a speed of
        // 0.1.
        level.m_8767_(impact, finalImpact.f_82479_, finalImpact.f_82480_, finalImpact.f_82481_,
            90, 1.5, 1.0, 1.5, 0.1);
      }
      BranchingParticleUtil.damageArea(level, caster, finalImpact,
          values.getFloat("impactRadius", 2.5F),
          values.getFloat("impactDamage", 12.0F),
          values.getString("school", "irons_spellbooks:lightning"));
    }, 2);
  }
}
