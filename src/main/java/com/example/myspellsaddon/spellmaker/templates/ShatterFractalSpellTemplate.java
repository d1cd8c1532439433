package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A single hitscan beam that ricochets off terrain like reflected light. Every bounce point
 * spawns new beams that bounce again, recursing down to a configurable depth. The shared
 * segment budget (2000) limits the total number of segments per cast regardless of depth.
 */
public class ShatterFractalSpellTemplate implements SpellMakerTemplate {

  private static final int MAX_SEGMENTS = 2000;

  @Override
  public String id() {
    return "shatter_fractal";
  }

  @Override
  public TemplateCategory category() {
    return TemplateCategory.UNIQUE;
  }

  @Override
  public String displayName() {
    return "Shatter Fractal";
  }

  @Override
  public List<ParamDef> params() {
    List<ParamDef> params = new ArrayList<>(List.of(
        ParamDef.particleParam("particle", "minecraft:end_rod", "Beam Particle"),
        ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
        ParamDef.floatParam("beamDamage", 8.0F, "Damage Per Segment"),
        ParamDef.floatParam("beamWidth", 0.15F, "Beam Hitbox Width"),
        ParamDef.floatParam("segmentRange", 10.0F, "Max Range Per Segment"),
        ParamDef.intParam("maxDepth", 4, "Max Fracture Generations"),
        ParamDef.intParam("minFractureCount", 2, "Min Children Per Fracture"),
        ParamDef.intParam("maxFractureCount", 4, "Max Children Per Fracture"),
        ParamDef.floatParam("fractureSpreadDegrees", 45.0F, "Cone Spread of Fractured Children"),
        ParamDef.floatParam("damageFalloffPerFracture", 0.2F, "Damage Reduction Per Fracture Generation"),
        ParamDef.boolParam("bouncesOffEntities", true, "Fracture Off Enemies Too, Not Just Blocks"),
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

    Vec3 origin = caster.m_146892_();
    Vec3 dir = caster.m_20154_();
    float baseDamage = values.getFloat("beamDamage", 8.0F);
    // Depth 1 is the initial beam, so a maxDepth of 1 fires one beam and never fractures.
    int maxDepth = Math.max(1, values.getInt("maxDepth", 4));

    // Shared segment budget across the whole recursion tree, so the total segment count
    // stays bounded no matter how deep or wide the fractures get.
    int[] segmentBudget = {MAX_SEGMENTS};

    fireSegment(level, caster, values, origin, dir, baseDamage, 1, maxDepth, level.f_46441_, segmentBudget);
  }

  private void fireSegment(ServerLevel level, LivingEntity caster, ParamValues values,
      Vec3 start, Vec3 dir, float damage, int depth, int maxDepth,
      RandomSource random, int[] segmentBudget) {
    if (segmentBudget[0] <= 0)
      return;
    // The budget is taken before tracing, so the root beam counts against it and each call
    // consumes exactly one unit.
    segmentBudget[0]--;

    float segmentRange = values.getFloat("segmentRange", 10.0F);
    float beamWidth = values.getFloat("beamWidth", 0.15F);
    boolean bouncesOffEntities = values.getBoolean("bouncesOffEntities", true);
    String school = values.getString("school", "irons_spellbooks:evocation");
    ParticleOptions particle = SpellMakerUtil.resolveParticle(
        values.getResourceLocation("particle", "minecraft:end_rod"));

    // Hitscan this segment: the nearest of block or (optionally) entity impact, within range.
    HitResult hit = raycastNext(level, caster, start, dir, segmentRange, bouncesOffEntities, beamWidth);
    // On a miss the segment runs its full range and hit stays null, which also ends the recursion
    // below.
    Vec3 end = hit != null ? hit.m_82450_() : start.m_82549_(dir.m_82490_(segmentRange));

    if (particle != null) {
      SpellMakerUtil.spawnParticleLine(level, particle, start, end,
          Math.max(4, (int) (start.m_82554_(end) * 3)));
    }

    // Every segment deals damage to anything it passes through, not just at the end point.
    List<LivingEntity> struck = SpellMakerUtil.gatherAlongLine(level, start, end, caster);
    for (LivingEntity target : struck) {
      SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
    }

    // Recurse: fracture into multiple child beams at the bounce point, if we hit anything
    // and haven't reached max depth. Each child gets a falloff-reduced damage so
    // deeper fractures are progressively weaker.
    if (hit == null || depth >= maxDepth)
      return;

    int minFractureCount = Math.max(1, values.getInt("minFractureCount", 2));
    // This keeps 1 <= min <= max, so the random bound below is always at least 1.
    int maxFractureCount = Math.max(minFractureCount, values.getInt("maxFractureCount", 4));
    float fractureSpreadDegrees = values.getFloat("fractureSpreadDegrees", 45.0F);
    float damageFalloff = values.getFloat("damageFalloffPerFracture", 0.2F);
    int fractureCount = minFractureCount + random.m_188503_(maxFractureCount - minFractureCount + 1);
    // Falloff compounds per generation. With 8 damage and 0.2 falloff, children deal 6.4 and
    // grandchildren 5.12. A falloff above 1 clamps to zero instead of going negative.
    float childDamage = Math.max(0.0F, damage * (1.0F - damageFalloff));

    // For a block hit, reflect around the hit face like light off a mirror, then scatter
    // the fractures around that reflected axis. For an entity hit, there's no face to
    // reflect off, so the axis is a random direction in a cone around the reversed
    // incoming direction instead.
    Vec3 coneAxis;
    if (hit instanceof BlockHitResult blockHit) {
      Vec3 normal = Vec3.m_82528_(blockHit.m_82434_().m_122436_());
      coneAxis = reflect(dir, normal);
    } else {
      coneAxis = randomEntityBounceDirection(dir, random);
    }

    List<Vec3> childDirs = buildFractureDirections(coneAxis, fractureCount, fractureSpreadDegrees, random);
    for (Vec3 childDir : childDirs) {
      // Children are fired depth-first, so an early child's subtree can use up the budget and
      // later siblings are then skipped.
      if (segmentBudget[0] <= 0)
        break;
      // Nudge the start a hair along each child's own direction so it doesn't immediately
      // re-hit the block face it just bounced off of at zero distance.
      Vec3 childStart = end.m_82549_(childDir.m_82490_(0.05));
      fireSegment(level, caster, values, childStart, childDir, childDamage, depth + 1, maxDepth, random, segmentBudget);
    }
  }

  /**
   * Blocks are traced first, and the entity search is cut off at the block hit distance. An entity
   * is therefore returned only when it stands in front of the wall, and it then takes priority.
   * Returns null when neither is hit.
   */
  private HitResult raycastNext(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 dir,
      double maxDist, boolean bouncesOffEntities, float beamWidth) {
    Vec3 to = from.m_82549_(dir.m_82490_(maxDist));

    HitResult blockHit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
        ClipContext.Fluid.NONE, caster));
    boolean blockHitFound = blockHit.m_6662_() != HitResult.Type.MISS;
    // On a block miss the entity search spans the full maxDist.
    double blockDist = blockHitFound ? from.m_82554_(blockHit.m_82450_()) : maxDist;

    if (bouncesOffEntities) {
      Vec3 searchEnd = from.m_82549_(dir.m_82490_(blockDist));
      EntityHitResult entityHit = ProjectileUtil.m_37304_(level, caster, from, searchEnd,
          new AABB(from, searchEnd).m_82400_(beamWidth),
          e -> e instanceof LivingEntity && e != caster && e.m_6084_());
      if (entityHit != null)
        return entityHit;
    }

    return blockHitFound ? blockHit : null;
  }

  private List<Vec3> buildFractureDirections(Vec3 coneAxis, int count, float spreadDegrees,
      RandomSource random) {
    // Crossing the axis with a nearly parallel vector would give a near-zero result. Switching
    // helpers when the axis is close to vertical keeps perp1 well defined.
    Vec3 arbitrary = Math.abs(coneAxis.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
    Vec3 perp1 = coneAxis.m_82537_(arbitrary).m_82541_();
    // The axis and perp1 are unit and orthogonal, so perp2 completes an orthonormal frame around
    // the axis.
    Vec3 perp2 = coneAxis.m_82537_(perp1).m_82541_();

    List<Vec3> dirs = new ArrayList<>(count);
    double spreadRad = Math.toRadians(spreadDegrees);
    for (int i = 0; i < count; i++) {
      // Evenly spread reference angle around the cone, jittered slightly so it doesn't look
      // geometrically perfect/synthetic.
      double azimuth = 2 * Math.PI * i / count + random.m_188501_() * 0.3;
      // With the 45 degree default, each child tilts between 18 and 45 degrees off the axis.
      double angle = spreadRad * (0.4 + random.m_188501_() * 0.6); // not always the full edge of the cone

      Vec3 offset = perp1.m_82490_(Math.cos(azimuth)).m_82549_(perp2.m_82490_(Math.sin(azimuth)));
      Vec3 childDir = coneAxis.m_82490_(Math.cos(angle)).m_82549_(offset.m_82490_(Math.sin(angle)));
      dirs.add(childDir.m_82541_());
    }
    return dirs;
  }

  /**
   * Mirror reflection r = d - 2(d·n)n. A ray going (1, -1, 0) onto a floor with normal (0, 1, 0)
   * leaves along (1, 1, 0), which is then normalized.
   */
  private Vec3 reflect(Vec3 incoming, Vec3 normal) {
    double dot = incoming.m_82526_(normal);
    return incoming.m_82546_(normal.m_82490_(2 * dot)).m_82541_();
  }

  /**
   * When an entity blocks the beam (instead of a wall), there's no face to reflect off, so
   * instead pick a random direction 20 to 120 degrees away from the reversed incoming ray.
   */
  private Vec3 randomEntityBounceDirection(Vec3 incomingDir, RandomSource random) {
    Vec3 base = incomingDir.m_82490_(-1);
    // Angles past 90 degrees tip the result back toward the original travel direction, so some
    // entity bounces carry on past the target.
    double angleRad = Math.toRadians(20 + random.m_188501_() * 100.0F);
    double azimuth = random.m_188501_() * Math.PI * 2;

    Vec3 arbitrary = Math.abs(base.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
    Vec3 perp1 = base.m_82537_(arbitrary).m_82541_();
    Vec3 perp2 = base.m_82537_(perp1).m_82541_();

    Vec3 offset = perp1.m_82490_(Math.cos(azimuth)).m_82549_(perp2.m_82490_(Math.sin(azimuth)));
    return base.m_82490_(Math.cos(angleRad)).m_82549_(offset.m_82490_(Math.sin(angleRad))).m_82541_();
  }
}
