/*
 * Builds a spider-shaped particle constellation ahead of the caster and runs a staged attack from
 * it. cast fixes the center and a right/up basis, then drawStep lights EDGES in batches through
 * DelayedTaskScheduler. After the hold, stompLeg strikes the eight feet one delay apart, and
 * webBurst fires a ring of strands out from the center. fadeOut then thins the outline tick by
 * tick until its duration ends. All stages share the cast-time basis and the same ParamValues,
 * re-read their settings each time, and end the chain early when the caster check at their top
 * fails.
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
 * A spider constellation drawn edge by edge in front of the caster, which then stomps
 * each of its 8 legs in turn before firing a full circle of web strands radiating
 * outward from its center. 29 anchor points: a head fan, a body fan, and 8 two-segment
 * legs (knee and foot) branching off the body.
 *
 * <p>Once everything is lit and has held for the configured time, each foot strikes one
 * at a time, then all web strands fire at once around the whole circle. The drawing then
 * fades out over the configured fade duration.
 */
public class ConstellationSpiderSpellTemplate implements SpellMakerTemplate {

    // upper bound for the web strand count.
    private static final int MAX_WEB_STRAND_COUNT = 64;

    @Override public String id() { return "constellation_spider"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Constellation: Spider"; }

    // local (right, up) coordinates: 0-5 head, 6-12 body, 13-20 left legs, 21-28 right legs
    private static final double[][] POINTS = {
            {  0.0,  2.2}, { -1.0,  3.0}, {  0.0,  3.4}, {  1.0,  3.0}, {  0.8,  1.6},
            { -0.8,  1.6}, {  0.0, -0.6}, { -1.8,  1.2}, {  0.0,  1.8}, {  1.8,  1.2},
            {  2.2, -1.4}, {  0.0, -2.8}, { -2.2, -1.4}, { -2.6,  0.6}, { -4.6,  0.2},
            { -2.8, -0.4}, { -4.8, -1.0}, { -2.4, -1.4}, { -4.2, -2.4}, { -1.6, -2.2},
            { -2.8, -3.8},  { 2.6,  0.6}, { 4.6,  0.2}, { 2.8, -0.4}, { 4.8, -1.0},
            { 2.4, -1.4}, { 4.2, -2.4}, { 1.6, -2.2}, { 2.8, -3.8},
    };

    /**
     * Drawn in table order: 10 head edges, 12 body edges, 3 junction edges, then 16 leg edges, 41
     * in all. Each leg is listed as body-to-knee before knee-to-foot, so the twinkle lands on the
     * foot last. Body points 7 and 12 carry the negative-right legs, and points 9 and 10 carry the
     * positive-right legs.
     */
    private static final int[][] EDGES = {
            // head
            {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 1},
            // body
            {6, 7}, {6, 8}, {6, 9}, {6, 10}, {6, 11}, {6, 12}, {7, 8}, {8, 9}, {9, 10}, {10, 11}, {11, 12}, {12, 7},
            // head-body junction
            {0, 6}, {4, 8}, {5, 8},
            // 8 legs, each: body point - knee - foot
            {7, 13}, {13, 14}, {7, 15}, {15, 16},
            {12, 17}, {17, 18}, {12, 19}, {19, 20},
            {9, 21}, {21, 22}, {9, 23}, {23, 24},
            {10, 25}, {25, 26}, {10, 27}, {27, 28},
    };

    // strike order - left-side feet top to bottom, then right-side feet top to bottom.
    private static final int[] LEG_FEET = {14, 16, 18, 20, 22, 24, 26, 28};

    @Override
    public List<ParamDef> params() {
        // Copied into an ArrayList so the shared spell-only parameters can be appended. Later
        // stages clamp webStrandCount to 1..64, and edgesPerDrawStep, drawIntervalTicks,
        // stompDelayTicks and fadeDurationTicks to at least 1. holdTicksAfterDraw is clamped to at
        // least 0.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("stompParticle", "minecraft:poof", "Leg Stomp Particle"),
                ParamDef.particleParam("webParticle", "minecraft:electric_spark", "Web Burst Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),

                ParamDef.floatParam("scale", 0.55f, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6.5f, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.0f, "Height Above Ground/Caster Feet"),
                ParamDef.boolParam("lieFlatOnGround", false,
                        "Lie Flat on Ground (X/Z plane) Instead of Standing Upright (X/Y billboard)"),

                ParamDef.intParam("edgesPerDrawStep", 3, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 8, "Ticks the Complete Shape Holds Before Stomping"),

                ParamDef.floatParam("stompRadius", 1.6f, "Per-Leg Stomp Radius"),
                ParamDef.floatParam("stompDamage", 3.5f, "Per-Leg Stomp Damage"),
                ParamDef.intParam("stompDelayTicks", 3, "Delay Between Each Leg's Stomp"),

                ParamDef.intParam("webStrandCount", 16, "Web Burst Strand Count (360\u00b0)"),
                ParamDef.floatParam("webRange", 8.0f, "Web Burst Strand Range"),
                ParamDef.floatParam("webDamage", 6.0f, "Web Burst Impact Damage"),
                ParamDef.floatParam("webCollisionRadius", 1.3f, "Web Strand Impact Collision Thickness"),

                ParamDef.intParam("fadeDurationTicks", 20, "Fade-Out Duration After The Web Burst (ticks)"),

                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override helper reports true, nothing is drawn and no stage is scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float distance = values.getFloat("distanceFromCaster", 6.5f);
        float heightOffset = values.getFloat("heightOffset", 2.0f);

        Vec3 look = caster.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // The flattened look vector is near zero only when the look is almost vertical; a fixed
        // horizontal direction replaces it so no zero vector gets normalized.
        flatLook = flatLook.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flatLook.m_82541_();

        // Offsets from the caster's position by distance along the flat direction and heightOffset
        // straight up.
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0, heightOffset, 0);

        boolean lieFlat = values.getBoolean("lieFlatOnGround", false);
        // (x, z) becomes (-z, x), a unit horizontal perpendicular used as local +right; facing (0,
        // 0, 1) gives (-1, 0, 0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
        // Lying flat swaps world up for the forward direction, so the shape's top points away from
        // the caster along the ground.
        Vec3 up = lieFlat ? flatLook : new Vec3(0, 1, 0);

        drawStep(level, caster, values, center, right, up, 0, EDGES.length);
    }

    /**
     * center, right and up are fixed at cast time, so every later stage draws and strikes in the
     * same place even if the caster moves.
     */
    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up, int edgesDrawnSoFar, int totalEdges) {
        // Returning here schedules nothing more, which cancels the stomps, the web burst and the
        // fade.
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("starParticle", "minecraft:glow"));

        // At least 1 edge per step so the drawing always advances; 41 edges at 3 per step take 14
        // steps, and the last step draws 2.
        int edgesPerStep = Math.max(1, values.getInt("edgesPerDrawStep", 3));
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);

        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);

            // A null particle is skipped for that batch without stopping the progression.
            if (lineParticle != null) SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            if (starParticle != null) level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }

        if (nextEdgeCount >= totalEdges) {
            int holdTicks = Math.max(0, values.getInt("holdTicksAfterDraw", 8));
            // Once the last batch is drawn, the stomps start at leg index 0 after the hold time,
            // which is never negative.
            DelayedTaskScheduler.schedule(() -> stompLeg(level, caster, values, center, right, up, 0), holdTicks);
            return;
        }

        int drawIntervalTicks = Math.max(1, values.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(
                () -> drawStep(level, caster, values, center, right, up, nextEdgeCount, totalEdges),
                drawIntervalTicks);
    }

    /**
     * Strikes one foot per call and reschedules itself with legIndex + 1, so legIndex always runs
     * 0..7 within LEG_FEET. LEG_FEET lists the four negative-right feet first, from highest to
     * lowest local up value, then the four positive-right feet in the same order.
     */
    private void stompLeg(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up, int legIndex) {
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions stomp = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("stompParticle", "minecraft:poof"));

        // Only the foot point is struck; knees and body points deal no damage.
        Vec3 footPos = worldPoint(center, right, up, POINTS[LEG_FEET[legIndex]], scale);

        if (stomp != null) level.m_8767_(stomp, footPos.f_82479_, footPos.f_82480_, footPos.f_82481_, 14, 0.3, 0.1, 0.3, 0.02);
        // stompRadius is used in blocks and does not follow scale.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, footPos, values.getFloat("stompRadius", 1.6f), caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("stompDamage", 3.5f),
                    values.getString("school", "irons_spellbooks:evocation"), values);
        }

        // Runs at index 7, the eighth foot. With the default 3-tick delay, the eight stomps span
        // 21 ticks and the web burst follows 3 ticks after the last one.
        if (legIndex >= LEG_FEET.length - 1) {
            DelayedTaskScheduler.schedule(() -> webBurst(level, caster, values, center, right, up),
                    Math.max(1, values.getInt("stompDelayTicks", 3)));
            return;
        }
        DelayedTaskScheduler.schedule(
                () -> stompLeg(level, caster, values, center, right, up, legIndex + 1),
                Math.max(1, values.getInt("stompDelayTicks", 3)));
    }

    /**
     * Strands form a ring in the world's horizontal plane around the center, using world axes
     * rather than right/up. The ring keeps that orientation even when the drawing lies flat or
     * stands upright, and its size ignores scale.
     */
    private void webBurst(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up) {
        if (!caster.m_6084_()) return;

        ParticleOptions web = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("webParticle", "minecraft:electric_spark"));
        // Clamped to 1..64; the default of 16 strands puts them 22.5 degrees apart.
        int strands = Math.min(MAX_WEB_STRAND_COUNT, Math.max(1, values.getInt("webStrandCount", 16)));
        double range = values.getFloat("webRange", 8.0f);
        float collisionRadius = values.getFloat("webCollisionRadius", 1.3f);

        for (int i = 0; i < strands; i++) {
            // Angles step evenly from 0, so strand 0 always lies along world +x from the center.
            double a = i * Math.PI * 2.0 / strands;
            Vec3 landing = center.m_82520_(Math.cos(a) * range, 0, Math.sin(a) * range);

            if (web != null) {
                // The path runs from the center to the landing point for show only; hits are
                // checked just around the landing point.
                BranchingParticleUtil.drawPath(level, web, t -> center.m_165921_(landing, t), 12);
                level.m_8767_(web, landing.f_82479_, landing.f_82480_, landing.f_82481_, 10, 0.2, 0.2, 0.2, 0.02);
            }

            // Each landing point has its own zone. At range 8 with 16 strands, neighbouring
            // landings sit about 3.12 blocks apart, so the default 1.3 radius (2.6 across) does
            // not overlap. More strands or a larger radius would make zones overlap, and an entity
            // in two zones gets applyDamage called twice.
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, landing, collisionRadius, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target,
                        values.getFloat("webDamage", 6.0f),
                        values.getString("school", "irons_spellbooks:evocation"), values);
            }
        }

        // The fade starts one tick after the burst, at age 0, with its duration clamped to at
        // least one tick.
        DelayedTaskScheduler.schedule(
                () -> fadeOut(level, caster, values, center, right, up,
                        Math.max(1, values.getInt("fadeDurationTicks", 20)), 0),
                1);
    }

    /**
     * Redraws all 41 edges each tick with fewer particles per edge, and stops once age reaches
     * durationTicks.
     */
    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 center, Vec3 right, Vec3 up, int durationTicks, int age) {
        if (!caster.m_6084_() || age >= durationTicks) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        float progress = Mth.m_14036_((float) age / durationTicks, 0.0f, 1.0f);
        // With the default 20 ticks, age 0 draws 5 samples per edge, age 10 draws (int) 2.5 = 2,
        // and the final ticks are held at the minimum of 1.
        int samples = Math.max(1, (int) (5 * (1.0f - progress)));

        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }

        DelayedTaskScheduler.schedule(
                () -> fadeOut(level, caster, values, center, right, up, durationTicks, age + 1),
                1);
    }

    /**
     * Computes center + right * x * scale + up * y * scale; for example, foot point 28 at (2.8,
     * -3.8) with scale 0.55 sits 1.54 along right and 2.09 below the center along up.
     */
    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        return center.m_82549_(right.m_82490_(localPoint[0] * scale)).m_82549_(up.m_82490_(localPoint[1] * scale));
    }
}
