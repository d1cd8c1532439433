/*
 * Runs a three-phase chain on DelayedTaskScheduler: drawStep reveals EDGES in batches, scatter
 * fires the shards once, and fadeOut redraws every edge for a number of ticks. cast computes the
 * center and the right/up/forward frame once, and every phase receives them through captured
 * lambda arguments, so the figure never follows the caster after casting. Each phase rereads its
 * values from ParamValues and stops the whole chain as soon as caster.m_6084_() is false.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A butterfly constellation drawn edge by edge on a vertical quad (right/up
 * basis vectors) hovering in front of the caster. After a short hold, a number
 * of shards fly out in random directions within a cone around the caster's
 * horizontal look direction and damage entities where they land, while the
 * drawn lines fade out.
 */
public class ScatterButterflyConstellationSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for shardCount, so a large configured value cannot spawn unbounded shard paths
     * and damage checks in one tick.
     */
    private static final int MAX_SHARD_COUNT = 64;

    /**
     * Local (right, up) coordinates before scaling. Index 0 is the body center. Entries 1-9 form
     * the left wing, and 10-18 mirror them with x negated. Index 19 lies below the center, and 20
     * and 21 sit above it.
     */
    private static final double[][] POINTS = {
            {0.0, 0.0},
            {-0.3, 0.8}, {-1.5, 3.0}, {-2.8, 4.4}, {-4.2, 4.6}, {-3.6, 3.2}, {-2.4, 2.0}, {-1.0, -0.6}, {-2.4, -0.2}, {-1.8, 0.6},
            {0.3, 0.8},  {1.5, 3.0},  {2.8, 4.4},  {4.2, 4.6},  {3.6, 3.2},  {2.4, 2.0},  {1.0, -0.6},  {2.4, -0.2},  {1.8, 0.6},
            {0.0, -1.2},
            {-0.3, 1.6},
            {0.3, 1.6}
    };

    /**
     * Pairs of POINTS indices, and every index must stay below POINTS.length. drawStep reveals the
     * pairs in array order: left wing, mirrored right wing, the join {1,10}, the body lines
     * through 0 and 19, and finally 20 and 21. There are 36 edges in all.
     */
    private static final int[][] EDGES = {
            {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 1}, {1, 3}, {1, 5}, {2, 4}, {2, 6},
            {1, 7}, {7, 8}, {8, 9}, {9, 1}, {1, 8},
            {10, 11}, {11, 12}, {12, 13}, {13, 14}, {14, 15}, {15, 10}, {10, 12}, {10, 14}, {11, 13}, {11, 15},
            {10, 16}, {16, 17}, {17, 18}, {18, 10}, {10, 17},
            {1, 10},
            {0, 19}, {1, 0}, {10, 0},
            {1, 20}, {10, 21}
    };

    @Override public String id() { return "scatter_butterfly_constellation"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Constellation: Scatter Butterfly"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> base = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("shardParticle", "minecraft:flash", "Scatter Shard Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("scale", 0.55F, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6F, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.2F, "Height Above Ground/Caster Feet"),
                ParamDef.intParam("edgesPerDrawStep", 3, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 8, "Ticks the Complete Shape Holds Before Scattering"),
                ParamDef.intParam("shardCount", 16, "Scatter Shard Count"),
                ParamDef.floatParam("scatterConeAngleDegrees", 130F, "Scatter Spread Cone (Full Angle)"),
                ParamDef.floatParam("scatterRange", 9F, "Max Shard Travel Distance"),
                ParamDef.floatParam("shardDamage", 4F, "Per-Shard Impact Damage"),
                ParamDef.floatParam("shardImpactRadius", 1.3F, "Per-Shard Impact Radius"),
                ParamDef.intParam("fadeDurationTicks", 14, "Fade-Out Duration For Any Residual Lines (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // The shared spell-only params are appended to the copy, because List.of alone is
        // immutable.
        base.addAll(SpellMakerUtil.spellOnlyParams());
        return base;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // A handled bound-spell override skips the whole constellation.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        float distance = v.getFloat("distanceFromCaster", 6F);
        float heightOffset = v.getFloat("heightOffset", 2.2F);

        Vec3 look = caster.m_20154_();
        // The look is flattened to the horizontal plane so the quad stays upright whatever the
        // pitch. A nearly vertical look leaves almost nothing to normalize, so (0,0,1) replaces
        // it.
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        flatLook = flatLook.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flatLook.m_82541_();
        // With the defaults the center sits 6 blocks ahead along the flattened look and 2.2 above
        // the caster's position.
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0, heightOffset, 0);

        // Vertical quad basis facing the caster.
        Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
        Vec3 up = new Vec3(0, 1, 0);

        // Drawing starts at edge 0, with totalEdges set to the 36 entries of EDGES.
        drawStep(level, caster, v, center, right, up, flatLook, 0, EDGES.length);
    }

    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up, Vec3 forward, int edgesDrawnSoFar, int totalEdges) {
        if (!caster.m_6084_()) return;

        float scale = v.getFloat("scale", 0.55F);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("starParticle", "minecraft:glow"));
        int edgesPerStep = Math.max(1, v.getInt("edgesPerDrawStep", 3));

        // With 3 edges per step, step k draws edges 3k to 3k+2, so all 36 take 12 steps. The min
        // keeps a final partial batch inside the array.
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);
        for (int ei = edgesDrawnSoFar; ei < nextEdgeCount; ei++) {
            int[] edge = EDGES[ei];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            if (lineParticle != null) {
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            }
            if (starParticle != null) {
                // Only the second endpoint of each edge twinkles, so a vertex sparkles when an
                // edge arriving at it is drawn.
                level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
            }
        }

        // After the last batch the shape holds for holdTicks, which may be 0, before scattering.
        // No further draw step is scheduled.
        if (nextEdgeCount >= totalEdges) {
            int holdTicks = Math.max(0, v.getInt("holdTicksAfterDraw", 8));
            DelayedTaskScheduler.schedule(() -> scatter(level, caster, v, center, right, up, forward), holdTicks);
            return;
        }

        // The draw interval is at least one tick, so a configured 0 cannot collapse all steps into
        // the current tick.
        int drawIntervalTicks = Math.max(1, v.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(() -> drawStep(level, caster, v, center, right, up, forward, nextEdgeCount, totalEdges), drawIntervalTicks);
    }

    private void scatter(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up, Vec3 forward) {
        if (!caster.m_6084_()) return;

        ParticleOptions shardParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("shardParticle", "minecraft:flash"));
        // The shard count is clamped to 1..MAX_SHARD_COUNT.
        int count = Math.min(MAX_SHARD_COUNT, Math.max(1, v.getInt("shardCount", 16)));
        double coneRad = Math.toRadians(v.getFloat("scatterConeAngleDegrees", 130F));
        double range = v.getFloat("scatterRange", 9F);

        // Random direction around the forward vector: yaw spread over the full
        // cone angle, pitch over 60% of it.
        double baseYaw = Math.atan2(forward.f_82481_, forward.f_82479_);
        // Each shard draws its own yaw, pitch and distance. With 130 degrees, yaw deviates up to
        // 65 either side and pitch up to 39, and travel lies between half and all of range (4.5 to
        // 9 by default).
        for (int i = 0; i < count; i++) {
            double yaw = baseYaw + (level.f_46441_.m_188500_() - 0.5) * coneRad;
            double pitch = (level.f_46441_.m_188500_() - 0.5) * coneRad * 0.6;
            double dist = range * (0.5 + level.f_46441_.m_188500_() * 0.5);
            // Because baseYaw came from atan2(z, x), zero offsets give cos/sin back along forward.
            // The pitch factor keeps (dx, dy, dz) at unit length.
            double dx = Math.cos(pitch) * Math.cos(yaw);
            double dy = Math.sin(pitch);
            double dz = Math.cos(pitch) * Math.sin(yaw);
            Vec3 landing = center.m_82520_(dx * dist, dy * dist, dz * dist);

            if (shardParticle != null) {
                // The trail has 10 samples from center to landing. It is only drawn when the
                // particle resolves, but the damage below applies either way.
                BranchingParticleUtil.drawPath(level, shardParticle, t -> center.m_165921_(landing, t), 10);
                level.m_8767_(shardParticle, landing.f_82479_, landing.f_82480_, landing.f_82481_, 14, 0.25, 0.25, 0.25, 0.02);
            }
            // Each shard gathers targets around its own landing point, so several shards can reach
            // the same target.
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, landing, v.getFloat("shardImpactRadius", 1.3F), caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, v.getFloat("shardDamage", 4F), v.getString("school", "irons_spellbooks:evocation"), v);
            }
        }

        // Redraw the whole shape with thinning lines over the fade duration.
        DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, v, center, right, up, Math.max(1, v.getInt("fadeDurationTicks", 14)), 0), 1);
    }

    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up, int durationTicks, int age) {
        // age counts fade calls from 0, so the fade runs durationTicks times, one per tick, unless
        // the caster check fails first.
        if (!caster.m_6084_() || age >= durationTicks) return;
        float scale = v.getFloat("scale", 0.55F);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("lineParticle", "minecraft:end_rod"));
        float progress = Mth.m_14036_((float) age / durationTicks, 0f, 1f);
        // The samples per edge thin from 5 toward 1. Over 14 ticks, age 0 gives 5, age 7 gives 2,
        // and age 13 truncates 0.36 to 0, which is raised to 1.
        int samples = Math.max(1, (int) (5 * (1f - progress)));
        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }
        // The chain is rescheduled even when lineParticle is null, so it always runs its full
        // duration.
        DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, v, center, right, up, durationTicks, age + 1), 1);
    }

    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] local, float scale) {
        // Maps a local point to world space as center + right * x * scale + up * y * scale. At
        // scale 0.55 the wing tip (4.2, 4.6) lands 2.31 along right and 2.53 up.
        return center.m_82549_(right.m_82490_(local[0] * scale)).m_82549_(up.m_82490_(local[1] * scale));
    }
}
