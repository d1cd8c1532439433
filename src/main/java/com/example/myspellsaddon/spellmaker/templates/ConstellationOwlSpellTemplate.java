/*
 * Builds an owl outline from fixed vertex and edge tables and draws it with particles in front of
 * the caster, a few edges per tick. Once drawing ends and a hold time passes, feather trails shoot
 * from the centre to points spaced evenly around a horizontal ring. Living entities near each
 * landing point take damage. The outline then fades out with thinner and thinner lines. cast fixes
 * the centre and the plane axes once, and drawStep, ringBurst and fadeOut pass them along as a
 * chain of DelayedTaskScheduler tasks that ends early if caster.m_6084_() fails.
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
 * Unique template: Constellation: Owl. Draws a glowing owl outline in the air edge by edge
 * using particle lines, then bursts in a full ring of feather bolts.
 */
public class ConstellationOwlSpellTemplate implements SpellMakerTemplate {

    /**
     * Caps the feather count from the featherCount setting, because each feather runs its own
     * trail, particle burst and entity search.
     */
    private static final int MAX_FEATHER_COUNT = 64;

    // Owl silhouette: head (ear tufts, eyes, beak, face) above a body (wings, chest, feet).
    // Coordinates are (x = width, y = up). Scaled by the scale slider before use.
    private static final double[][] POINTS = {
            {  0.0,  3.4 }, { -1.2,  4.6 }, {  0.0,  5.2 }, {  1.2,  4.6 }, {  1.0,  2.6 }, { -1.0,  2.6 }, { -1.6,  5.4 }, {  1.6,  5.4 },
            { -0.5,  3.6 }, { -0.9,  3.6 }, { -0.7,  3.2 }, {  0.5,  3.6 }, {  0.9,  3.6 }, {  0.7,  3.2 },
            {  0.0,  0.6 },
            { -1.6,  2.2 }, {  1.6,  2.2 },
            {  1.4, -0.8 }, {  0.0, -1.8 }, { -1.4, -0.8 },
            { -2.0,  1.8 }, { -4.6,  1.4 }, { -5.8, -0.4 }, { -3.6, -0.8 },
            {  2.0,  1.8 }, {  4.6,  1.4 }, {  5.8, -0.4 }, {  3.6, -0.8 },
            { -0.6, -2.4 }, {  0.6, -2.4 }
    };

    // Pairs of POINTS indices to draw, in order.
    private static final int[][] EDGES = {
            { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 5 }, { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 5, 1 }, { 1, 6 }, { 3, 7 },
            { 8, 9 }, { 9, 10 }, { 10, 8 }, { 11, 12 }, { 12, 13 }, { 13, 11 },
            { 14, 15 }, { 14, 16 }, { 14, 17 }, { 14, 18 }, { 14, 19 },
            { 15, 16 }, { 16, 17 }, { 17, 18 }, { 18, 19 }, { 19, 15 },
            { 0, 14 },
            { 15, 20 }, { 20, 21 }, { 21, 22 }, { 22, 23 }, { 23, 15 }, { 15, 22 },
            { 16, 24 }, { 24, 25 }, { 25, 26 }, { 26, 27 }, { 27, 16 }, { 16, 26 },
            { 18, 28 }, { 18, 29 }
    };

    @Override
    public String id() {
        return "constellation_owl";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Constellation: Owl";
    }

    @Override
    public List<ParamDef> params() {
        // The keys here are read back with the same defaults. The damageOverTime and dot keys are
        // not read in this class; v reaches applyDamage whole.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("featherParticle", "minecraft:soul_fire_flame", "Feather Burst Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("scale", 0.55f, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6.5f, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.5f, "Height Above Ground/Caster Feet"),
                ParamDef.boolParam("lieFlatOnGround", false, "Lie Flat on Ground (X/Z plane) Instead of Standing Upright (X/Y billboard)"),
                ParamDef.intParam("edgesPerDrawStep", 3, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 8, "Ticks the Complete Owl Holds Before Bursting"),
                ParamDef.intParam("featherCount", 20, "Feather Bolt Count (Full 360°)"),
                ParamDef.floatParam("burstRange", 9.0f, "Feather Bolt Range"),
                ParamDef.floatParam("featherDamage", 5.0f, "Per-Feather Impact Damage"),
                ParamDef.floatParam("featherCollisionRadius", 1.3f, "Feather Impact Collision Thickness"),
                ParamDef.intParam("fadeDurationTicks", 18, "Fade-Out Duration After The Burst (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // A true result from tryBoundSpellOverride ends the cast before any drawing or scheduling.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) {
            return;
        }

        float distance = v.getFloat("distanceFromCaster", 6.5f);
        float heightOffset = v.getFloat("heightOffset", 2.5f);

        // Flat forward direction (ignoring look pitch), used to place the shape out in front.
        Vec3 look = caster.m_20154_();
        // Zeroing y keeps the owl level whatever the caster's pitch.
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A flattened vector whose m_82556_ is under 1.0E-4 is swapped for +Z, so m_82541_ never
        // gets a near-zero vector.
        flatLook = flatLook.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : flatLook.m_82541_();

        // Example: facing (0,0,1) with distance 6.5 and heightOffset 2.5 places the centre 6.5
        // along +Z and 2.5 up; it is fixed for the rest of the chain.
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0.0, heightOffset, 0.0);

        // Build an orthonormal plane for the shape: either upright (billboard) or lying flat (on the ground).
        boolean lieFlat = v.getBoolean("lieFlatOnGround", false);
        // Perpendicular to forward because (-z)·x + x·z = 0; facing +Z gives right = (-1,0,0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0.0, flatLook.f_82479_); // horizontal axis along the shape's width
        // When lying flat, local y runs away from the caster, so the owl lies in a horizontal
        // plane.
        Vec3 up = lieFlat ? flatLook : new Vec3(0.0, 1.0, 0.0);

        // The 43 edges at 3 per step need 15 steps, the first one immediate; the last step draws
        // only edge 42.
        drawStep(level, caster, v, center, right, up, 0, EDGES.length);
    }

    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up,
                          int edgesDrawnSoFar, int totalEdges) {
        // Checked on every step, so the chain stops as soon as this check fails.
        if (!caster.m_6084_()) return;

        float scale = v.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("starParticle", "minecraft:glow"));

        // At least one edge per step, so the edge count always grows and the chain ends.
        int edgesPerStep = Math.max(1, v.getInt("edgesPerDrawStep", 3));
        // Keeps the last partial step inside EDGES.
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);

        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            if (lineParticle != null) SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            // The twinkle appears at endpoint b, where the line just arrived.
            if (starParticle != null) level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }

        // Only the final step schedules the burst, after a hold that may be 0 ticks.
        if (nextEdgeCount >= totalEdges) {
            int holdTicks = Math.max(0, v.getInt("holdTicksAfterDraw", 8));
            DelayedTaskScheduler.schedule(() -> ringBurst(level, caster, v, center, right, up), holdTicks);
            return;
        }

        // Draw steps are spaced by at least one tick.
        int drawIntervalTicks = Math.max(1, v.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(() ->
                drawStep(level, caster, v, center, right, up, nextEdgeCount, totalEdges), drawIntervalTicks);
    }

    private void ringBurst(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up) {
        // If the caster fails the check during the hold, there is no burst, no damage and no fade.
        if (!caster.m_6084_()) return;

        ParticleOptions feather = SpellMakerUtil.resolveParticle(v.getResourceLocation("featherParticle", "minecraft:soul_fire_flame"));
        // Clamped to 1..64, so the division by count below is never by zero.
        int count = Math.min(MAX_FEATHER_COUNT, Math.max(1, v.getInt("featherCount", 20)));
        double range = v.getFloat("burstRange", 9.0f);
        float collisionRadius = v.getFloat("featherCollisionRadius", 1.3f);

        for (int i = 0; i < count; i++) {
            // Angles are evenly spaced; with 20 feathers they are 18° apart.
            double a = i * Math.PI * 2.0 / count;
            // The ring lies in world X/Z at the centre's height, whatever the right and up axes or
            // lieFlat are. Angle 0 with range 9 lands 9 along +X, and 90° lands along +Z.
            Vec3 landing = center.m_82520_(Math.cos(a) * range, 0.0, Math.sin(a) * range);

            if (feather != null) {
                // Draws a 12-sample trail made by the lambda from center and landing, before the
                // impact burst at landing.
                BranchingParticleUtil.drawPath(level, feather, t -> center.m_165921_(landing, t), 12);
                level.m_8767_(feather, landing.f_82479_, landing.f_82480_, landing.f_82481_, 10, 0.2, 0.2, 0.2, 0.02);
            }

            // Each landing point searches separately, so a target within collisionRadius of
            // several landing points is passed to applyDamage once for each. With 20 feathers at
            // range 9, neighbouring points are about 2.82 apart.
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, landing, collisionRadius, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, v.getFloat("featherDamage", 5.0f),
                        v.getString("school", "irons_spellbooks:evocation"), v);
            }
        }

        // The fade starts one tick after the burst, and its duration is at least 1, which keeps
        // its division away from zero.
        DelayedTaskScheduler.schedule(() ->
                fadeOut(level, caster, v, center, right, up, Math.max(1, v.getInt("fadeDurationTicks", 18)), 0), 1);
    }

    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3 right, Vec3 up,
                         int durationTicks, int age) {
        // Frames run for ages 0 up to durationTicks − 1, then the recursion stops.
        if (!caster.m_6084_() || age >= durationTicks) return;

        float scale = v.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(v.getResourceLocation("lineParticle", "minecraft:end_rod"));

        // Progressive decay: dense lines early, thinning down to a single sample per edge as the shape disperses.
        float progress = Mth.m_14036_((float) age / durationTicks, 0.0f, 1.0f);
        // Example with 18 ticks: age 0 gives 5 samples, age 9 gives 2.5, cast to 2, and the last
        // ages are floored to 1.
        int samples = Math.max(1, (int) (5.0f * (1.0f - progress)));

        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }

        // Each frame schedules the next one a single tick later.
        DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, v, center, right, up, durationTicks, age + 1), 1);
    }

    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        // Adds x·scale along right and y·scale along up to the centre; the wing tip (-5.8, -0.4)
        // at scale 0.55 lands -3.19 along right and -0.22 along up.
        return center.m_82549_(right.m_82490_(localPoint[0] * scale)).m_82549_(up.m_82490_(localPoint[1] * scale));
    }
}
