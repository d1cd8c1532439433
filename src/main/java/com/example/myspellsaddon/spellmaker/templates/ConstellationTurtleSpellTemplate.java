/*
 * Places a turtle-shaped figure of 23 star points and 37 edges a set distance ahead of the caster.
 * It draws the figure with particles a few edges per step, waits, deals one damage pass to
 * entities touching any edge, then fades the lines out. cast fixes the frame (center, right, up)
 * once, and every later stage reuses it through worldPoint with the shared POINTS and EDGES
 * tables. drawStep reschedules itself through DelayedTaskScheduler until the last edge is drawn,
 * then schedules flare after the hold delay. flare starts fadeOut, which reschedules itself every
 * tick, and each stage ends its chain when the caster check fails.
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
 * Constellation: the Turtle. Stands the constellation upright at a distance in front of the caster,
 * draws its stick figure edge-by-edge (the same incremental line-draw used by Constellation: Stag), then
 * flares -- a single damage pass along every line at once that hits any living entity standing within a
 * configurable thickness of any edge -- before dissipating.
 *
 * <p>Star points are described at scale 1.0; +y is up and +x runs along the caster's right.</p>
 */
public class ConstellationTurtleSpellTemplate implements SpellMakerTemplate {

    /** Star-point positions in the turtle's local frame (x along the right vector, y along up, scaled by {@code scale}). */
    private static final double[][] POINTS = {
            {  0.0,  9.0 },   // 0
            { -0.8,  8.0 },   // 1
            {  0.8,  8.0 },   // 2
            {  0.0,  7.2 },   // 3
            { -1.6,  6.6 },   // 4
            {  1.6,  6.6 },   // 5
            { -3.6,  6.9 },   // 6
            { -3.2,  5.6 },   // 7
            {  3.6,  6.9 },   // 8
            {  3.2,  5.6 },   // 9
            { -1.9,  5.6 },   // 10
            {  1.9,  5.6 },   // 11
            {  0.0,  6.1 },   // 12
            { -2.1,  3.6 },   // 13
            {  2.1,  3.6 },   // 14
            {  0.0,  4.0 },   // 15
            { -1.6,  1.6 },   // 16
            {  1.6,  1.6 },   // 17
            { -2.6,  1.9 },   // 18
            {  2.6,  1.9 },   // 19
            { -0.6,  0.9 },   // 20
            {  0.6,  0.9 },   // 21
            {  0.0, -0.6 },   // 22
    };

    /** Line-segment pairs, drawn in array order from the head down to the tail. */
    private static final int[][] EDGES = {
            { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 3 },
            { 3, 4 }, { 3, 5 }, { 4, 5 },
            { 4, 6 }, { 4, 7 }, { 6, 7 },
            { 5, 8 }, { 5, 9 }, { 8, 9 },
            { 4, 10 }, { 5, 11 }, { 10, 12 }, { 11, 12 }, { 3, 12 }, { 10, 11 },
            { 10, 13 }, { 11, 14 }, { 12, 15 }, { 13, 15 }, { 14, 15 }, { 13, 14 },
            { 13, 16 }, { 14, 17 }, { 13, 18 }, { 16, 18 }, { 14, 19 }, { 17, 19 },
            { 16, 17 }, { 16, 20 }, { 17, 21 }, { 20, 21 }, { 20, 22 }, { 21, 22 },
    };

    @Override
    public String id() { return "constellation_turtle"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.UNIQUE; }

    @Override
    public String displayName() { return "Constellation: Turtle"; }

    @Override
    public List<ParamDef> params() {
        // The defaults here are repeated as fallback arguments in cast, drawStep, flare and
        // fadeOut (for example scale 0.6, heightOffset 2.0, hold 10, fade 20), so a changed
        // default must be changed in both places.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("flareParticle", "minecraft:flash", "Flare Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("scale", 0.6f, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6.0f, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.0f, "Height Above Ground/Caster Feet"),
                ParamDef.boolParam("lieFlatOnGround", false, "Lie Flat on Ground (X/Z plane) Instead of Standing Upright (X/Y billboard)"),
                ParamDef.intParam("edgesPerDrawStep", 2, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 10, "Ticks the Complete Shape Holds Before Flaring"),
                ParamDef.floatParam("lineHitboxThickness", 0.35f, "Line Collision Thickness (for the flare hit)"),
                ParamDef.floatParam("flareDamage", 12.0f, "Damage Dealt on the Single Flare Pulse"),
                ParamDef.intParam("fadeDurationTicks", 20, "Fade-Out Duration After the Flare (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // The shared spell-only parameters are appended after the template's own, so they always
        // come last in the list.
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports that it handled the cast, no constellation is
        // drawn at all.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float distance = values.getFloat("distanceFromCaster", 6.0f);
        float heightOffset = values.getFloat("heightOffset", 2.0f);

        Vec3 look = caster.m_20154_();
        // Dropping the vertical part keeps the figure's frame level however far the caster looks
        // up or down.
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A nearly vertical look leaves almost nothing of the flattened vector, so a fixed +z
        // direction is used instead of scaling a near-zero vector.
        flatLook = flatLook.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flatLook.m_82541_();

        // The center sits distance blocks out along the flattened direction and is lifted by
        // heightOffset; every star point is placed relative to it.
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0, heightOffset, 0);

        boolean lieFlat = values.getBoolean("lieFlatOnGround", false);
        // (-z, 0, x) is the flattened direction turned a quarter turn in the horizontal plane; for
        // a flat direction of (0, 0, 1) it gives (-1, 0, 0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
        // Lying flat, the figure's local y runs forward from the caster, so the head star (y = 9)
        // ends up farthest away instead of highest.
        Vec3 up = lieFlat ? flatLook : new Vec3(0, 1, 0);

        // The chain starts at edge 0. Later steps capture this same center and basis, so the
        // figure stays where it was cast even if the caster moves.
        drawStep(level, caster, values, center, right, up, 0, EDGES.length);
    }

    /** One draw tick: trace a few more edges, then either schedule the next tick or, once the last edge lands, schedule the flare. */
    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up, int edgesDrawnSoFar, int totalEdges) {
        // Returning here without scheduling anything ends the whole sequence; no flare or fade
        // follows.
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.6f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("starParticle", "minecraft:glow"));

        // Clamping to at least 1 makes sure each step draws something, so the chain always reaches
        // the last edge.
        int edgesPerStep = Math.max(1, values.getInt("edgesPerDrawStep", 2));
        // With 37 edges and the default of 2 per step, this takes 19 steps, and the last step
        // draws only edge 36.
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);

        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            if (lineParticle != null) SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            // Only the second endpoint of each edge gets a twinkle, so a star sparkles when an
            // edge reaches it.
            if (starParticle != null) level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }

        if (nextEdgeCount >= totalEdges) {
            // Negative hold values are treated as 0.
            int holdTicks = Math.max(0, values.getInt("holdTicksAfterDraw", 10));
            DelayedTaskScheduler.schedule(
                    () -> flare(level, caster, values, center, right, up),
                    holdTicks);
            return;
        }

        // The interval is at least one tick, so the next step never runs in the same tick as this
        // one.
        int drawIntervalTicks = Math.max(1, values.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(
                () -> drawStep(level, caster, values, center, right, up, nextEdgeCount, totalEdges),
                drawIntervalTicks);
    }

    /**
     * Fires the flare: a single damage pass that hits any living entity whose position lies within
     * {@code lineHitboxThickness} of any edge of the drawn constellation. Then starts the fade-out
     * over what's left of the shape.
     */
    private void flare(ServerLevel level, LivingEntity caster, ParamValues values,
                       Vec3 center, Vec3 right, Vec3 up) {
        // A failed caster check here skips both the damage and the fade-out.
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.6f);
        float thickness = values.getFloat("lineHitboxThickness", 0.35f);
        float damage = values.getFloat("flareDamage", 12.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions flareParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("flareParticle", "minecraft:flash"));

        if (flareParticle != null) {
            // A single flare particle is spawned at the figure's center, not along the edges.
            level.m_8767_(flareParticle, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        }

        // Precompute the edges in world space once, then test each candidate entity against all of them.
        List<Vec3[]> worldEdges = new ArrayList<>(EDGES.length);
        // Converting every edge once keeps the per-entity test below from recomputing 37 edges for
        // each target.
        for (int[] edge : EDGES) {
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            worldEdges.add(new Vec3[] { a, b });
        }

        // The farthest star from the center is the head at (0, 9), which lies 9 × scale away. A
        // radius of 10 × scale therefore reaches every edge's endpoints: with scale 0.6 the radius
        // is 6.0 and the head is 5.4 away.
        float reach = 10.0f * scale;
        // The caster is passed to the gather call so the caster is left out of the candidates.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, reach, caster)) {
            for (Vec3[] edge : worldEdges) {
                if (SpellMakerUtil.touchesSegment(target, edge[0], edge[1], thickness)) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    // Breaking after the first touching edge means a target is damaged at most
                    // once per flare, even where edges meet.
                    break;
                }
            }
        }

        // Clamping to at least 1 keeps the age / duration division in fadeOut away from zero.
        int fadeDurationTicks = Math.max(1, values.getInt("fadeDurationTicks", 20));
        // The first fade stroke is drawn in this same tick, with no delay after the flare.
        fadeOut(level, caster, values, center, right, up, fadeDurationTicks, 0);
    }

    /** Dissipates the shape by re-stroking it a little less each tick. */
    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 center, Vec3 right, Vec3 up, int durationTicks, int age) {
        // A stroke is drawn for ages 0 through durationTicks - 1; the call at age == durationTicks
        // only stops the chain.
        if (!caster.m_6084_() || age >= durationTicks) return;

        float scale = values.getFloat("scale", 0.6f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        float progress = Mth.m_14036_((float) age / durationTicks, 0f, 1f);
        // Samples per edge shrink from 5 toward 1 as age advances. With a duration of 20, age 10
        // gives progress 0.5 and 5 × 0.5 = 2.5, truncated to 2. Late ages truncate to 0 and are
        // raised back to 1.
        int samples = Math.max(1, (int) (5 * (1.0f - progress)));

        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }

        // Each call schedules only its own successor, one tick later, with age increased by one.
        DelayedTaskScheduler.schedule(
                () -> fadeOut(level, caster, values, center, right, up, durationTicks, age + 1),
                1);
    }

    /** Maps a turtle-local-frame point (x, y, scaled) into world space given the shape's right/up basis. */
    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        // With the default scale 0.6 and the upright frame, the head star (0, 9) lands 5.4 above
        // the center, and star (-3.6, 6.9) lands 2.16 along right in the negative direction.
        return center.m_82549_(right.m_82490_(localPoint[0] * scale)).m_82549_(up.m_82490_(localPoint[1] * scale));
    }
}
