/*
 * Builds a crab outline from fixed vertex and edge tables and draws it with particles a few edges
 * per tick at a spot in front of the caster. Once every edge is drawn, it waits a set number of
 * ticks, then flares once and damages each nearby living entity that touches one of the edges.
 * After that, the lines thin out over a fade period. cast fixes the centre and the plane axes
 * once, and every later step receives them. drawStep, then flare, then fadeOut run as a chain of
 * tasks through DelayedTaskScheduler, and the chain stops early once caster.m_6084_() is false.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Unique template: CONSTELLATION: CRAB. A crustacean silhouette — carapace shell, twin pincer claws,
 * four pairs of legs, eyestalks — drawn edge-by-edge as glowing star particles, then flares and hits
 * everything lying close to one of the completed shape's lines.
 */
public class ConstellationCrabSpellTemplate implements SpellMakerTemplate {

    // Crab silhouette vertices, (x, y) in local units (x = width, y = up/down, before scale).
    private static final double[][] POINTS = {
            { -3.2, 1.6 }, { -1.6, 2.6 }, { 0.0, 2.9 }, { 1.6, 2.6 }, { 3.2, 1.6 },
            { 2.8, -1.2 }, { 0.0, -2.0 }, { -2.8, -1.2 },
            { 0.0, 0.3 },
            { -0.7, 3.6 }, { 0.7, 3.6 }, { -0.7, 4.1 }, { 0.7, 4.1 },
            { -4.5, 3.0 }, { -6.5, 4.2 }, { -8.0, 5.5 }, { -7.5, 3.2 },
            { 4.5, 3.0 }, { 6.5, 4.2 }, { 8.0, 5.5 }, { 7.5, 3.2 },
            { -4.2, 0.8 }, { -5.8, -0.6 }, { -4.6, -0.4 }, { -6.4, -2.0 },
            { -4.2, -1.6 }, { -6.0, -3.4 }, { -3.4, -2.6 }, { -4.8, -4.6 },
            { 4.2, 0.8 }, { 5.8, -0.6 }, { 4.6, -0.4 }, { 6.4, -2.0 },
            { 4.2, -1.6 }, { 6.0, -3.4 }, { 3.4, -2.6 }, { 4.8, -4.6 },
    };

    // Pairs of POINTS indices to connect in order (carapace, eyestalks, claws, four-leg pairs).
    private static final int[][] EDGES = {
            { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 5, 6 }, { 6, 7 }, { 7, 0 },
            { 8, 0 }, { 8, 1 }, { 8, 2 }, { 8, 3 }, { 8, 4 }, { 8, 5 }, { 8, 6 }, { 8, 7 },
            { 0, 2 }, { 2, 4 }, { 4, 6 }, { 6, 0 },
            { 2, 9 }, { 9, 11 }, { 2, 10 }, { 10, 12 },
            { 1, 13 }, { 13, 14 }, { 14, 15 }, { 14, 16 }, { 15, 16 },
            { 3, 17 }, { 17, 18 }, { 18, 19 }, { 18, 20 }, { 19, 20 },
            { 0, 21 }, { 21, 22 }, { 0, 23 }, { 23, 24 },
            { 7, 25 }, { 25, 26 }, { 7, 27 }, { 27, 28 },
            { 4, 29 }, { 29, 30 }, { 4, 31 }, { 31, 32 },
            { 5, 33 }, { 33, 34 }, { 5, 35 }, { 35, 36 },
    };

    @Override
    public String id() {
        return "constellation_crab";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Constellation: Crab";
    }

    @Override
    public List<ParamDef> params() {
        // Each key declared here is read back later with the same default, so these defaults and
        // the fallbacks in the code agree. The damageOverTime and dot keys are not read in this
        // class; v is passed whole to applyDamage.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("flareParticle", "minecraft:flash", "Flare Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("scale", 0.45f, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 7.0f, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.2f, "Height Above Ground/Caster Feet"),
                ParamDef.boolParam("lieFlatOnGround", false, "Lie Flat on Ground (X/Z plane) Instead of Standing Upright (X/Y billboard)"),
                ParamDef.intParam("edgesPerDrawStep", 3, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 10, "Ticks the Complete Shape Holds Before Flaring"),
                ParamDef.floatParam("lineHitboxThickness", 0.35f, "Line Collision Thickness (for the flare hit)"),
                ParamDef.floatParam("flareDamage", 12.0f, "Damage Dealt on the Single Flare Pulse"),
                ParamDef.intParam("fadeDurationTicks", 20, "Fade-Out Duration After the Flare (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When tryBoundSpellOverride returns true, nothing is drawn and no tasks are scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) {
            return;
        }

        float distance = v.getFloat("distanceFromCaster", 7.0f);
        float heightOffset = v.getFloat("heightOffset", 2.2f);

        // Flat forward direction (ignoring look pitch), used to place the shape out in front.
        Vec3 look = caster.m_20154_();
        // Dropping the vertical component keeps the shape level no matter how far the caster looks
        // up or down.
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // If the flattened vector's m_82556_ is below 1.0E-4, a fixed +Z direction is used
        // instead, so m_82541_ never receives a near-zero vector.
        flatLook = flatLook.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : flatLook.m_82541_();

        // Example: flatLook (0,0,1), distance 7 and heightOffset 2.2 put the centre 7 along +Z and
        // 2.2 up from caster.m_20182_(). The centre is computed once, so the shape stays put if
        // the caster moves.
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0.0, heightOffset, 0.0);

        // Build an orthonormal plane for the shape: either upright (billboard) or lying flat (on the ground).
        boolean lieFlat = v.getBoolean("lieFlatOnGround", false);
        // (-z, 0, x) has a zero dot product with (x, 0, z), so it is perpendicular to the forward
        // direction; facing (0,0,1) gives right = (-1,0,0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0.0, flatLook.f_82479_); // horizontal axis along the shape's width
        // When lying flat, local y points away from the caster, so the outline lies in the
        // horizontal plane at the centre's height.
        Vec3 up = lieFlat ? flatLook : new Vec3(0.0, 1.0, 0.0);

        int totalEdges = EDGES.length;
        // The first step runs right away within the cast call; 50 edges at 3 per step take 17
        // steps, and the last one draws only edges 48 and 49.
        drawStep(level, caster, v, center, right, up, 0, totalEdges);
    }

    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up,
                          int edgesDrawnSoFar, int totalEdges) {
        // Every scheduled step checks the caster again, so the whole chain stops once this check
        // fails.
        if (!caster.m_6084_()) return;

        // Scale and particles are read again from v on every step.
        float scale = v.getFloat("scale", 0.45f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("starParticle", "minecraft:glow"));

        // Clamping to at least 1 guarantees that each step moves forward; 0 would reschedule the
        // same edge range forever.
        int edgesPerStep = Math.max(1, v.getInt("edgesPerDrawStep", 3));
        // Capping at totalEdges keeps the loop inside EDGES on the last, partial step.
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);

        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            if (lineParticle != null) SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            // The twinkle goes at the edge's second endpoint b, which marks the vertex the line
            // just reached.
            if (starParticle != null) level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }

        // Only the step that reaches the last edge schedules the flare; earlier steps schedule the
        // next drawStep instead.
        if (nextEdgeCount >= totalEdges) {
            // A hold of 0 is allowed; negative values become 0.
            int holdTicks = Math.max(0, v.getInt("holdTicksAfterDraw", 10));
            DelayedTaskScheduler.schedule(() -> flare(level, caster, v, center, right, up), holdTicks);
            return;
        }

        // There is always at least one tick between draw steps.
        int drawIntervalTicks = Math.max(1, v.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(() ->
                drawStep(level, caster, v, center, right, up, nextEdgeCount, totalEdges), drawIntervalTicks);
    }

    private void flare(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up) {
        // If the caster fails the check during the hold, no damage and no fade happen.
        if (!caster.m_6084_()) return;

        float scale = v.getFloat("scale", 0.45f);
        float thickness = v.getFloat("lineHitboxThickness", 0.35f);
        float damage = v.getFloat("flareDamage", 12.0f);
        String school = v.getString("school", "irons_spellbooks:evocation");
        ParticleOptions flareParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("flareParticle", "minecraft:flash"));

        if (flareParticle != null) {
            level.m_8767_(flareParticle, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Pre-resolve every edge endpoint in world space for the closest-distance hit test.
        List<Vec3[]> worldEdges = new ArrayList<>(EDGES.length);
        // Endpoints are built once here rather than once per target, because every target is
        // tested against all 50 edges.
        for (int[] edge : EDGES) {
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            worldEdges.add(new Vec3[] { a, b });
        }

        // At scale 0.45 the reach is 4.95. Eleven local units is more than the farthest vertex,
        // (±8.0, 5.5), which lies about 9.71 units from the centre, so the search radius covers
        // the whole outline.
        float reach = 11.0f * scale;
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, reach, caster)) {
            for (Vec3[] edge : worldEdges) {
                // Thickness sets how close a target must be to a segment to count as touching it.
                if (SpellMakerUtil.touchesSegment(target, edge[0], edge[1], thickness)) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, v);
                    // After the first edge a target touches, applyDamage is not called again for
                    // that target during this flare.
                    break;
                }
            }
        }

        // A minimum of 1 gives at least one fade frame, and it also means fadeOut never divides by
        // zero.
        int fadeDurationTicks = Math.max(1, v.getInt("fadeDurationTicks", 20));
        // Age 0 runs in the same tick as the flare; each later frame is scheduled one tick apart.
        fadeOut(level, caster, v, center, right, up, fadeDurationTicks, 0);
    }

    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up,
                         int durationTicks, int age) {
        // The recursion ends once age reaches durationTicks; with 20, ages 0 to 19 run.
        if (!caster.m_6084_() || age >= durationTicks) return;

        float scale = v.getFloat("scale", 0.45f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("lineParticle", "minecraft:end_rod"));

        // Progressive decay: dense lines early, thinning down to a single sample per edge as the shape disperses.
        float progress = Mth.m_14036_((float) age / durationTicks, 0.0f, 1.0f);
        // Example with a duration of 20: age 0 gives 5 samples, age 10 gives 5×0.5 = 2.5, cast to
        // 2, and late ages are floored to 1.
        int samples = Math.max(1, (int) (5.0f * (1.0f - progress)));

        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }

        DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, v, center, right, up, durationTicks, age + 1), 1);
    }

    /** Converts a local (x, y) point into world space on the chosen plane. */
    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        // Moves the centre by x·scale along right and y·scale along up; the claw tip (-8.0, 5.5)
        // at scale 0.45 lands -3.6 along right and 2.475 along up.
        return center
                .m_82549_(right.m_82490_(localPoint[0] * scale))
                .m_82549_(up.m_82490_(localPoint[1] * scale));
    }
}
