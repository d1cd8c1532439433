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
 * Template for the "Gate of Judgment" cast: a scribbled gate that draws itself line by line,
 * then snaps open and unleashes a single expanding cone of force in front of it, hitting
 * everything the wavefront passes over once.
 *
 * <p>Each stage is chained through {@link DelayedTaskScheduler}.
 */
public class GateOfJudgmentSpellTemplate implements SpellMakerTemplate {

    // The gate's shape, as 2D positions in the gate's own local plane (the plane's orientation
    // is set up in cast). Indices 0-13 are the two pillars, 14-20 the top arch, 21-25 the
    // inner arch, 26-28 the three keystone vertices at the very top, 29-30 the two internal
    // scribble strokes.
    private static final double[][] POINTS = {
            // left pillar
            {-4.2, -3.0}, {-2.8, -3.0}, {-2.8, -0.5}, {-4.2, -0.5},
            {-3.0, -0.1}, {-4.0, -0.1}, {-3.5, 0.3},
            // right pillar (mirror of left)
            {4.2, -3.0}, {2.8, -3.0}, {2.8, -0.5}, {4.2, -0.5},
            {3.0, -0.1}, {4.0, -0.1}, {3.5, 0.3},
            // top arch, outer ring
            {-2.8, 0.5}, {-2.0, 2.0}, {-1.0, 3.0}, {0.0, 3.4}, {1.0, 3.0}, {2.0, 2.0}, {2.8, 0.5},
            // inner arch
            {-2.2, 0.6}, {-1.6, 1.8}, {0.0, 2.6}, {1.6, 1.8}, {2.2, 0.6},
            // keystone vertices
            {0.0, 4.4}, {-0.6, 3.6}, {0.6, 3.6},
            // internal scribble strokes
            {-1.6, 3.4}, {1.6, 3.4},
    };

    /**
     * Each pair indexes into POINTS, so every index must stay below POINTS.length (31). Edges are
     * drawn in array order, so reordering them changes the drawing animation. The second index of
     * each pair is where the vertex twinkle appears.
     */
    private static final int[][] EDGES = {
            // left pillar
            {0, 1}, {1, 2}, {2, 3}, {3, 0},
            {0, 2}, {1, 3}, // cross-bracing
            {2, 4}, {3, 5}, {4, 5}, // weave to flare joint
            {4, 6}, {5, 6}, // flare to near outer arch
            // right pillar (mirror)
            {7, 8}, {8, 9}, {9, 10}, {10, 7},
            {7, 9}, {8, 10},
            {9, 11}, {10, 12}, {11, 12}, // weave to flare joint
            {11, 13}, {12, 13}, // flare to near outer arch
            {6, 14}, // left pillar -> arch spring
            // top outer arch
            {14, 15}, {15, 16}, {16, 17}, {17, 18}, {18, 19}, {19, 20},
            {20, 13}, // right pillar -> arch spring
            // inner arch
            {21, 22}, {22, 23}, {23, 24}, {24, 25},
            {14, 21}, {20, 25}, // outer <-> inner arch band
            {17, 23}, // top-center band
            // keystone
            {27, 17}, {28, 17}, {27, 26}, {28, 26}, {27, 28},
            // internal scribble strokes
            {15, 29}, {16, 29}, {19, 30}, {18, 30},
    };

    @Override
    public String id() {
        return "gate_of_judgment";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Gate of Judgment";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("coneParticle", "minecraft:soul_fire_flame", "Cone Blast Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("scale", 0.6F, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6.0F, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.0F, "Height Above Ground/Caster Feet"),
                ParamDef.intParam("edgesPerDrawStep", 3, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 8, "Ticks the Complete Gate Holds Before Opening"),
                ParamDef.floatParam("coneRange", 14.0F, "Max Cone Range"),
                ParamDef.floatParam("coneHalfAngleDegrees", 32.0F, "Cone Half-Angle (Full Spread = Double This)"),
                ParamDef.floatParam("coneVerticalTolerance", 4.0F, "Cone Vertical Tolerance"),
                ParamDef.intParam("coneExpansionSteps", 8, "Steps For The Cone To Reach Full Range"),
                ParamDef.intParam("coneStepDelayTicks", 2, "Delay Between Expansion Steps"),
                ParamDef.floatParam("coneDamage", 18.0F, "Damage Dealt Once To Anything The Wave Passes Over"),
                ParamDef.intParam("fadeDurationTicks", 20, "Fade-Out Duration After The Blast (ticks)"),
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

        float distance = values.getFloat("distanceFromCaster", 6.0F);
        float heightOffset = values.getFloat("heightOffset", 2.0F);
        // Horizontal forward only: keeps the gate from pitching/rolling with camera pitch, so its
        // stored local->world frame stays valid for the rest of the animation.
        Vec3 look = caster.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves no horizontal component. In that case the code falls
        // back to +Z rather than normalizing a near-zero vector, so flatLook is always unit
        // length.
        flatLook = flatLook.m_82556_() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : flatLook.m_82541_();
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0.0, heightOffset, 0.0);
        // For example, flatLook (0, 0, 1) gives right (-1, 0, 0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0.0, flatLook.f_82479_); // flatLook rotated 90 deg in the ground plane
        Vec3 up = new Vec3(0.0, 1.0, 0.0);

        // The frame (center, right, up, forward) is fixed here once and passed along unchanged.
        // The gate and cone stay where they were cast even if the caster moves.
        drawStep(level, caster, values, center, right, up, flatLook, 0, EDGES.length);
    }

    /**
     * Connects a few more edges of the gate each step, like a hand drawing the scribble frame by
     * frame, until every edge (including the extra internal strokes) has been drawn.
     */
    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up, Vec3 forward, int edgesDrawnSoFar, int totalEdges) {
        // A dead caster ends the chain, because no further step gets scheduled.
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.6F);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("starParticle", "minecraft:glow"));

        // The value is clamped to at least 1 so that every step makes progress. With 46 edges and
        // the default of 3, drawing takes 16 steps, and the last step draws one edge.
        int edgesPerStep = Math.max(1, values.getInt("edgesPerDrawStep", 3));
        // This keeps the final step from indexing past the end of EDGES.
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);

        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);

            if (lineParticle != null) {
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            }
            if (starParticle != null) {
                level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
            }
        }

        if (nextEdgeCount >= totalEdges) {
            // Whole gate is drawn, now hold for a beat before snapping open to unleash the cone.
            int holdTicks = Math.max(0, values.getInt("holdTicksAfterDraw", 8));
            // Each cast starts with its own empty hit set. A hold of 0 is allowed here, unlike the
            // other delays, which are clamped to at least 1.
            DelayedTaskScheduler.schedule(() -> unleash(level, caster, values, center, right, up, forward, 0, new HashSet<>()), holdTicks);
        } else {
            int drawIntervalTicks = Math.max(1, values.getInt("drawIntervalTicks", 1));
            DelayedTaskScheduler.schedule(() -> drawStep(level, caster, values, center, right, up, forward, nextEdgeCount, totalEdges), drawIntervalTicks);
        }
    }

    /**
     * A single forward wavefront grows out from the gate each step, spread over the cone's
     * half-angle around the direction the gate was facing. Everything the wavefront overlaps is
     * hit once; entities it already struck are skipped.
     */
    private void unleash(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 center, Vec3 right, Vec3 up, Vec3 forward, int step, Set<LivingEntity> alreadyHit) {
        if (!caster.m_6084_()) return;

        int steps = Math.max(1, values.getInt("coneExpansionSteps", 8));
        double maxRange = values.getFloat("coneRange", 14.0F);
        // Radius grows linearly up to maxRange on the last step. With defaults 14 and 8, step 0
        // reaches 1.75 and step 7 reaches 14.
        double currentRange = maxRange * (step + 1) / steps;
        double halfAngle = Math.toRadians(values.getFloat("coneHalfAngleDegrees", 32.0F));
        double verticalTolerance = values.getFloat("coneVerticalTolerance", 4.0F);
        ParticleOptions coneParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("coneParticle", "minecraft:soul_fire_flame"));

        if (coneParticle != null) {
            // Trace the wavefront's arc at the current radius, across the full cone around the
            // forward direction.
            int arcSamples = 24;
            for (int i = 0; i <= arcSamples; i++) {
                double t = (double) i / arcSamples;
                double angle = -halfAngle + (2.0 * halfAngle) * t;
                Vec3 dir = rotateAroundUp(forward, angle);
                Vec3 edgePoint = center.m_82549_(dir.m_82490_(currentRange));
                level.m_8767_(coneParticle, edgePoint.f_82479_, edgePoint.f_82480_, edgePoint.f_82481_,
                        2, 0.15, 0.15, 0.15, 0.01);
            }
        }

        // The query box always uses the full maxRange. The per-target distance and angle checks
        // below narrow it down to the current wavefront.
        AABB bounds = new AABB(center.f_82479_ - maxRange, center.f_82480_ - verticalTolerance, center.f_82481_ - maxRange,
                center.f_82479_ + maxRange, center.f_82480_ + verticalTolerance, center.f_82481_ + maxRange);
        // alreadyHit is only read; each later step gets its own copy with this step's hits added.
        // This is why an entity takes coneDamage at most once per cast.
        Set<LivingEntity> updatedHit = new HashSet<>(alreadyHit);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, bounds,
                e -> e != caster && e.m_6084_() && !alreadyHit.contains(e))) {
            Vec3 toTarget = target.m_20182_().m_82546_(center);
            double horizontalDist = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
            // Distance and height are measured from the gate center, not from the caster. The
            // center sits heightOffset above the caster's feet.
            if (horizontalDist > currentRange || Math.abs(toTarget.f_82480_) > verticalTolerance) continue;
            Vec3 flatToTarget = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
            // A target directly above or below the center has no horizontal direction, so it is
            // skipped and cannot be hit.
            if (flatToTarget.m_82556_() < 0.0001) continue;
            // The dot product is clamped to [-1, 1] so rounding cannot push acos to NaN. forward
            // is unit length, and flatToTarget is normalized here.
            double angleToTarget = Math.acos(Mth.m_14008_(forward.m_82526_(flatToTarget.m_82541_()), -1.0, 1.0));
            // The default of 32 degrees gives a total spread of 64 degrees.
            if (angleToTarget > halfAngle) continue;

            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("coneDamage", 18.0F), values.getString("school", "irons_spellbooks:ender"), values);
            updatedHit.add(target);
        }

        // Steps run from 0 to steps-1, so the last expansion step hands off to the fade. With
        // steps = 1, the cone fires once at full range.
        if (step >= steps - 1) {
            // Blast is fully spent: start the post-cast fade of the gate.
            DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, values, center, right, up,
                    Math.max(1, values.getInt("fadeDurationTicks", 20)), 0), 1);
            return;
        }
        DelayedTaskScheduler.schedule(() -> unleash(level, caster, values, center, right, up, forward, step + 1, updatedHit),
                Math.max(1, values.getInt("coneStepDelayTicks", 2)));
    }

    /**
     * Post-cast ambience: the gate lingers after the blast and fades out, with the particle lines
     * thinning each tick until the fade duration has passed.
     */
    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 center, Vec3 right, Vec3 up, int durationTicks, int age) {
        // The fade stops after durationTicks calls, or as soon as the caster dies.
        if (!caster.m_6084_() || age >= durationTicks) return;

        float scale = values.getFloat("scale", 0.6F);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        float progress = Mth.m_14036_((float) age / durationTicks, 0.0F, 1.0F);
        // Samples per line thin out as the fade progresses. With duration 20: age 0 gives 5, age
        // 10 gives 2, and age 19 truncates to 0, which is raised to 1.
        int samples = Math.max(1, (int) (5 * (1.0F - progress)));

        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }

        DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, values, center, right, up, durationTicks, age + 1), 1);
    }

    /** Maps a gate vertex into the world via the gate's local {@code right}/{@code up} basis. */
    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        // The local x axis maps along right and the local y axis along up, both scaled. For
        // example, the keystone tip {0, 4.4} at scale 0.6 lands 2.64 above center.
        return center.m_82549_(right.m_82490_(localPoint[0] * scale)).m_82549_(up.m_82490_(localPoint[1] * scale));
    }

    /** Rotates a horizontal direction around the world's up axis, in radians. */
    private static Vec3 rotateAroundUp(Vec3 dir, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // This is a standard 2D rotation in the x/z plane. y is forced to 0, so the result stays
        // horizontal.
        return new Vec3(dir.f_82479_ * cos - dir.f_82481_ * sin, 0.0, dir.f_82479_ * sin + dir.f_82481_ * cos);
    }
}
