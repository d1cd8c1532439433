/*
 * Builds a spell that draws a scorpion figure out of particle lines in front of the caster, edge
 * by edge, and then runs a timed chain of steps. cast fixes a center and two axis vectors once,
 * and each later step gets those same values passed in and reads its settings from the ParamValues
 * again. drawStep reschedules itself until all edges are drawn, then hands off to flare, which
 * schedules stingerStrike, which schedules fadeOut; each step is queued with DelayedTaskScheduler.
 * Every step first checks caster.m_6084_() and ends the whole chain when it is false.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Constellation: Scorpion. Draws a fixed vertex layout and line topology edge by edge,
 * flares the finished shape to damage anything touching its lines, fires a bolt from the
 * tip of the curling tail at a nearby target, then fades the lines out.
 */
public class ConstellationScorpionSpellTemplate implements SpellMakerTemplate {

    /** [local x, local y (up)] points: body, pincers, legs, then the curling tail (21-28). */
    private static final double[][] POINTS = {
            {-2.4, 0.8}, {0.0, 1.4}, {2.4, 0.8}, {2.0, -1.0},
            {0.0, -1.6}, {-2.0, -1.0}, {0.0, -0.2}, // 0-6 upper body/carapace
            {-4.0, 2.0}, {-5.8, 3.2}, {-7.2, 4.2}, {-6.8, 2.4}, // 7-10 left pincer
            {4.0, 2.0}, {5.8, 3.2}, {7.2, 4.2}, {6.8, 2.4},     // 11-14 right pincer
            {-3.4, 0.2}, {-3.6, -0.6}, {-3.0, -1.4},           // 15-17 left leg (3 stubs)
            {3.4, 0.2}, {3.6, -0.6}, {3.0, -1.4},              // 18-20 right leg
            {-0.4, -2.6}, {-0.2, -4.0}, {0.6, -4.8}, {1.8, -4.4},
            {2.6, -3.0}, {2.4, -1.2}, {1.6, 0.4}, {0.8, 1.6}    // 21-28 tail curl; 28 = stinger tip
    };

    /** Edges are [indexA, indexB] pairs into POINTS. */
    private static final int[][] EDGES = {
            {0, 1}, {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 0}, {6, 0}, {6, 1},
            {6, 2}, {6, 3}, {6, 4}, {6, 5}, // upper body web from apex 6
            {0, 7}, {7, 8}, {8, 9}, {8, 10}, {9, 10}, // left pincer
            {2, 11}, {11, 12}, {12, 13}, {12, 14}, {13, 14}, // right pincer
            {0, 15}, {5, 16}, {5, 17}, // left leg spurs
            {2, 18}, {3, 19}, {4, 20}, // right leg spurs
            {4, 21}, {21, 22}, {22, 23}, {23, 24}, {24, 25}, {25, 26}, {26, 27}, {27, 28} // curling tail
    };

    /**
     * Last point of the tail chain in POINTS; the bolt in stingerStrike starts from its world
     * position.
     */
    private static final int STINGER_TIP_INDEX = 28;

    @Override
    public String id() {
        return "constellation_scorpion";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Constellation: Scorpion";
    }

    @Override
    public List<ParamDef> params() {
        // The template's own settings come first, and the shared spell-only settings are appended
        // after them.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("flareParticle", "minecraft:flash", "Flare Particle"),
                ParamDef.particleParam("stingerParticle", "minecraft:soul_fire_flame", "Stinger Bolt Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("scale", 0.5f, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6.5f, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.0f, "Height Above Ground/Caster Feet"),
                ParamDef.boolParam("lieFlatOnGround", false, "Lie Flat on Ground (X/Z plane) Instead of Standing Upright (X/Y billboard)"),
                ParamDef.intParam("edgesPerDrawStep", 3, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 10, "Ticks the Complete Shape Holds Before Flaring"),
                ParamDef.floatParam("lineHitboxThickness", 0.35f, "Line Collision Thickness (for the flare hit)"),
                ParamDef.floatParam("flareDamage", 10.0f, "Damage Dealt on the Flare Pulse"),
                ParamDef.floatParam("stingerRange", 16.0f, "Stinger Target Acquire Range"),
                ParamDef.floatParam("stingerDamage", 9.0f, "Stinger Bolt Damage"),
                ParamDef.boolParam("damageOverTime", true, "Poison DoT On Stinger Hit"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)"),
                ParamDef.intParam("fadeDurationTicks", 20, "Fade-Out Duration After The Stinger (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When this reports true, the template draws and damages nothing.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float distance = values.getFloat("distanceFromCaster", 6.5f);
        float heightOffset = values.getFloat("heightOffset", 2.0f);

        // Drops the vertical part of the look vector so the figure sits at a horizontal distance
        // from the caster, however steep the view is.
        Vec3 look = caster.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A flattened vector this small has no usable heading, so +Z is used instead; otherwise it
        // is normalized, making distance a true block count.
        flatLook = flatLook.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : flatLook.m_82541_();

        // Center is the caster position plus distance along the flat heading, raised by
        // heightOffset; with the defaults that is 6.5 ahead and 2.0 up.
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0, heightOffset, 0);
        boolean lieFlat = values.getBoolean("lieFlatOnGround", false);
        // Turns the flat heading by a quarter turn in the horizontal plane, so local x runs across
        // the caster's view; a heading of (0,0,1) gives right = (-1,0,0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
        // When lying flat, local y points away from the caster along the ground, which puts the
        // figure in the X/Z plane instead of standing upright.
        Vec3 up = lieFlat ? flatLook : new Vec3(0, 1, 0);

        // The first batch of edges is drawn right away in the casting tick.
        drawStep(level, caster, values, center, right, up, 0, EDGES.length);
    }

    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up, int edgesDrawnSoFar, int totalEdges) {
        // Each step checks this again, because the caster can change between scheduled ticks.
        if (!caster.m_6084_()) return;
        float scale = values.getFloat("scale", 0.5f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("starParticle", "minecraft:glow"));
        // The floor of 1 makes sure every step draws at least one edge, so edgesDrawnSoFar always
        // grows and the chain ends.
        int edgesPerStep = Math.max(1, values.getInt("edgesPerDrawStep", 3));

        // Clamps the last batch: 36 edges at 3 per step take 12 steps, and each step adds exactly
        // 3.
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);
        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            if (lineParticle != null) SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            // A twinkle appears at the second endpoint of each edge as it is drawn.
            if (starParticle != null) level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }

        // Once the final batch is out, the chain stops scheduling drawStep and schedules the flare
        // after the hold time (0 or more ticks).
        if (nextEdgeCount >= totalEdges) {
            int holdTicks = Math.max(0, values.getInt("holdTicksAfterDraw", 10));
            DelayedTaskScheduler.schedule(() -> flare(level, caster, values, center, right, up), holdTicks);
            return;
        }
        int drawIntervalTicks = Math.max(1, values.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(() -> drawStep(level, caster, values, center, right, up,
                nextEdgeCount, totalEdges), drawIntervalTicks);
    }

    /**
     * Rebuilds every edge in world space and hurts each living entity near the center that touches
     * any line, at most once per entity.
     */
    private void flare(ServerLevel level, LivingEntity caster, ParamValues values,
                        Vec3 center, Vec3 right, Vec3 up) {
        if (!caster.m_6084_()) return;
        float scale = values.getFloat("scale", 0.5f);
        float thickness = values.getFloat("lineHitboxThickness", 0.35f);
        float damage = values.getFloat("flareDamage", 10.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        ParticleOptions flareParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("flareParticle", "minecraft:flash"));
        if (flareParticle != null) level.m_8767_(flareParticle, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);

        List<Vec3[]> worldEdges = new ArrayList<>(EDGES.length);
        for (int[] edge : EDGES) {
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            worldEdges.add(new Vec3[]{a, b});
        }

        // Reach grows with scale like the points do; at scale 0.5 the search radius is 4.5. The
        // farthest vertex, (±7.2, 4.2), lies about 8.3 local units from the center, so it stays
        // inside the radius.
        float reach = 9.0f * scale;
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, reach, caster)) {
            for (Vec3[] edge : worldEdges) {
                if (SpellMakerUtil.touchesSegment(target, edge[0], edge[1], thickness)) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    // The break stops a target that touches several edges from taking damage
                    // again.
                    break;
                }
            }
        }

        // The stinger follows the flare after a fixed 4 ticks.
        DelayedTaskScheduler.schedule(() -> stingerStrike(level, caster, values, center, right, up), 4);
    }

    private void stingerStrike(ServerLevel level, LivingEntity caster, ParamValues values,
                                Vec3 center, Vec3 right, Vec3 up) {
        if (!caster.m_6084_()) return;
        float scale = values.getFloat("scale", 0.5f);
        Vec3 stingerPos = worldPoint(center, right, up, POINTS[STINGER_TIP_INDEX], scale);
        ParticleOptions stinger = SpellMakerUtil.resolveParticle(values.getResourceLocation("stingerParticle", "minecraft:soul_fire_flame"));

        double range = values.getFloat("stingerRange", 16.0f);
        // The search box is a cube of half-width range around the tip, so the default 16 covers 32
        // blocks per side. It keeps the first entity returned, which need not be the nearest one.
        LivingEntity target = level.m_6443_(LivingEntity.class,
                        new AABB(stingerPos.f_82479_ - range, stingerPos.f_82480_ - range, stingerPos.f_82481_ - range,
                                stingerPos.f_82479_ + range, stingerPos.f_82480_ + range, stingerPos.f_82481_ + range),
                        e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);

        if (target != null) {
            // Aims one block above the target's position instead of at its feet.
            Vec3 targetPos = target.m_20182_().m_82520_(0, 1.0, 0);
            if (stinger != null) {
                BranchingParticleUtil.drawPath(level, stinger,
                        t -> stingerPos.m_165921_(targetPos, t), 16);
                level.m_8767_(stinger, targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, 25, 0.3, 0.3, 0.3, 0.03);
            }
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("stingerDamage", 9.0f),
                    values.getString("school", "irons_spellbooks:evocation"), values);

        }

        // Fading is scheduled even when no target was found, so the figure always goes away after
        // this step.
        DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, values, center, right, up,
                Math.max(1, values.getInt("fadeDurationTicks", 20)), 0), 1);
    }

    /**
     * Redraws every edge once per tick with fewer particles each time, until age reaches
     * durationTicks.
     */
    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 center, Vec3 right, Vec3 up, int durationTicks, int age) {
        if (!caster.m_6084_() || age >= durationTicks) return;
        float scale = values.getFloat("scale", 0.5f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        // samples shrinks from 5 toward 1. With duration 20, age 0 gives 5, age 10 gives (int)2.5
        // = 2, and age 19 gives (int)0.25 = 0, which the floor lifts to 1.
        float progress = Mth.m_14036_((float) age / durationTicks, 0.0f, 1.0f);
        int samples = Math.max(1, (int) (5.0f * (1.0f - progress)));
        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }
        DelayedTaskScheduler.schedule(() -> fadeOut(level, caster, values, center, right, up, durationTicks, age + 1), 1);
    }

    /**
     * Maps a local [x, y] point onto the plane spanned by right and up, scaled around center; the
     * tip (0.8, 1.6) at scale 0.5 sits 0.4 along right and 0.8 along up.
     */
    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        return center.m_82549_(right.m_82490_(localPoint[0] * scale)).m_82549_(up.m_82490_(localPoint[1] * scale));
    }
}
