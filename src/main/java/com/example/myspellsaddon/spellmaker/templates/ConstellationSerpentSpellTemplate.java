/*
 * Builds a serpent-shaped particle constellation at a point ahead of the caster and turns it into
 * a timed attack. cast fixes the center and a right/up basis once. drawStep then reschedules
 * itself through DelayedTaskScheduler, lighting a few EDGES per step, and after the last edge it
 * schedules ribVolley. ribVolley fires one bolt per rib and damages entities at each landing
 * point, then hands off to fadeOut. fadeOut redraws the whole outline each tick with fewer
 * particles until its duration runs out. Every stage re-reads its settings from the same
 * ParamValues, maps POINTS through worldPoint, and ends the chain early when the caster check at
 * its top fails.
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
 * A serpent constellation drawn edge by edge in front of the caster. 21 anchor points
 * form a head, a winding spine down to the tail, and 7 side ribs, each branching off a
 * spine point and ending in its own tip.
 *
 * <p>Once the whole outline is lit and has held for the configured time, every rib fires
 * one bolt at the same moment, outward from its spine point along the rib's direction,
 * damaging living entities around each landing point. The drawing then fades out.
 */
public class ConstellationSerpentSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "constellation_serpent"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Constellation: Serpent"; }

    // local (right, up) coordinates: 0-4 head, 5-13 spine down to the tail, 14-20 rib tips
    private static final double[][] POINTS = {
            {  0.0,  8.0}, { -0.6,  8.8}, {  0.6,  8.8}, {  0.0,  7.2}, {  0.9,  8.3},
            {  0.6,  6.4}, { -0.7,  5.6}, {  0.7,  4.6}, { -0.7,  3.6}, {  0.6,  2.6},
            { -0.6,  1.6}, {  0.4,  0.6}, { -0.3, -0.4}, {  0.0, -1.4}, {  2.2,  6.2},
            {  2.6,  4.4}, {  2.4,  2.4}, {  2.0,  0.4}, { -2.4,  5.4}, { -2.6,  3.4},
            { -2.2,  1.4},
    };

    /**
     * Index pairs into POINTS, drawn in this order: the first 14 trace the head and spine, and the
     * last 7 join each rib's spine point to its tip. The twinkle appears at the second index of
     * each pair, so swapping a pair moves where the star shows.
     */
    private static final int[][] EDGES = {
            {0, 1}, {0, 2}, {1, 3}, {2, 3}, {2, 4},
            {3, 5}, {5, 6}, {6, 7}, {7, 8}, {8, 9},
            {9, 10}, {10, 11}, {11, 12}, {12, 13},
            {5, 14}, {7, 15}, {9, 16}, {11, 17},
            {6, 18}, {8, 19}, {10, 20},
    };

    // each rib runs from a spine point to the tip at the same index.
    private static final int[] RIB_SPINE_POINTS = {5, 6, 7, 8, 9, 10, 11};
    /**
     * Must stay the same length as RIB_SPINE_POINTS, because ribVolley walks both arrays with one
     * index. The pairs (5-14, 6-18, 7-15, 8-19, ...) match the rib edges in EDGES and alternate
     * between positive-right and negative-right tips.
     */
    private static final int[] RIB_TIP_POINTS   = {14, 18, 15, 19, 16, 20, 17};

    @Override
    public List<ParamDef> params() {
        // Copied into an ArrayList because List.of gives an unmodifiable list and the shared
        // spell-only parameters are appended next. These defaults are repeated as fallbacks in
        // cast and in each stage, so a default change has to be made in both places.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("volleyParticle", "minecraft:electric_spark", "Rib Volley Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),

                ParamDef.floatParam("scale", 0.55f, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6.5f, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.0f, "Height Above Ground/Caster Feet"),
                ParamDef.boolParam("lieFlatOnGround", false,
                        "Lie Flat on Ground (X/Z plane) Instead of Standing Upright (X/Y billboard)"),

                ParamDef.intParam("edgesPerDrawStep", 2, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 8, "Ticks the Complete Serpent Holds Before Striking"),

                ParamDef.floatParam("volleyRange", 8.0f, "Rib Volley Bolt Range"),
                ParamDef.floatParam("volleyDamage", 5.5f, "Per-Bolt Impact Damage"),
                ParamDef.floatParam("volleyCollisionRadius", 1.1f, "Bolt Impact Collision Thickness"),

                ParamDef.intParam("fadeDurationTicks", 18, "Fade-Out Duration After The Volley (ticks)"),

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
        // A near-zero length means the look vector was almost vertical, with no usable horizontal
        // part, so a fixed horizontal direction is used instead of normalizing a zero vector.
        flatLook = flatLook.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flatLook.m_82541_();

        // The center is offset from the caster's position by distance along the flat direction and
        // heightOffset straight up; with the defaults that is 6.5 blocks ahead and 2.0 above.
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0, heightOffset, 0);

        boolean lieFlat = values.getBoolean("lieFlatOnGround", false);
        // Turning the flat direction (x, z) into (-z, x) gives a unit horizontal perpendicular,
        // used as local +right; for example, facing (0, 0, 1) gives right = (-1, 0, 0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
        // Upright mode uses world up, while lying flat reuses the forward direction, so local up
        // then points away from the caster along the ground.
        Vec3 up = lieFlat ? flatLook : new Vec3(0, 1, 0);

        // Starts with zero edges drawn; passing EDGES.length as the total lets each step clamp its
        // batch to the end of the table.
        drawStep(level, caster, values, center, right, up, 0, EDGES.length);
    }

    /**
     * center, right and up are captured at cast time and passed along, so the drawing stays where
     * it was cast even if the caster moves or turns afterwards.
     */
    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up, int edgesDrawnSoFar, int totalEdges) {
        // Returning here schedules nothing further, so a failed caster check cancels the volley
        // and the fade as well.
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("starParticle", "minecraft:glow"));

        // Clamped to at least 1 so a zero or negative setting cannot stall the drawing. For
        // example, 21 edges at 2 per step take 11 steps, and the last step draws a single edge.
        int edgesPerStep = Math.max(1, values.getInt("edgesPerDrawStep", 2));
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);

        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);

            // A particle that resolves to null is simply skipped, and the edge count still
            // advances.
            if (lineParticle != null) SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            if (starParticle != null) level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }

        if (nextEdgeCount >= totalEdges) {
            // Negative hold values become 0; the volley waits this many ticks after the final
            // batch.
            int holdTicks = Math.max(0, values.getInt("holdTicksAfterDraw", 8));
            DelayedTaskScheduler.schedule(() -> ribVolley(level, caster, values, center, right, up), holdTicks);
            return;
        }

        // At least one tick between batches, so a zero or negative setting never schedules a step
        // with no delay.
        int drawIntervalTicks = Math.max(1, values.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(
                () -> drawStep(level, caster, values, center, right, up, nextEdgeCount, totalEdges),
                drawIntervalTicks);
    }

    /**
     * Fires all seven rib bolts in the same call. Each bolt starts at its spine point and runs
     * volleyRange along the unit spine-to-tip direction. Only the area around the landing point is
     * tested for hits, not the path the bolt travels.
     */
    private void ribVolley(ServerLevel level, LivingEntity caster, ParamValues values,
                           Vec3 center, Vec3 right, Vec3 up) {
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions volley = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("volleyParticle", "minecraft:electric_spark"));
        double range = values.getFloat("volleyRange", 8.0f);
        float collisionRadius = values.getFloat("volleyCollisionRadius", 1.1f);

        for (int i = 0; i < RIB_SPINE_POINTS.length; i++) {
            Vec3 spinePos = worldPoint(center, right, up, POINTS[RIB_SPINE_POINTS[i]], scale);
            Vec3 ribTipPos = worldPoint(center, right, up, POINTS[RIB_TIP_POINTS[i]], scale);

            Vec3 outDir = ribTipPos.m_82546_(spinePos);
            // A zero-length rib has no direction and falls back to a fixed axis; every rib in the
            // current table joins two distinct points.
            outDir = outDir.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : outDir.m_82541_();

            // The landing distance ignores scale: at range 8 the bolt ends 8 blocks from its spine
            // point whatever the drawing size.
            Vec3 landing = spinePos.m_82549_(outDir.m_82490_(range));

            if (volley != null) {
                BranchingParticleUtil.drawPath(level, volley, t -> spinePos.m_165921_(landing, t), 12);
                level.m_8767_(volley, landing.f_82479_, landing.f_82480_, landing.f_82481_, 10, 0.2, 0.2, 0.2, 0.02);
            }

            // The box extends collisionRadius on every axis, so 1.1 gives a 2.2-block cube. The
            // caster is excluded, and an entity standing in two boxes gets applyDamage called once
            // for each box.
            List<LivingEntity> hit = level.m_6443_(
                    LivingEntity.class,
                    new AABB(landing.f_82479_ - collisionRadius, landing.f_82480_ - collisionRadius, landing.f_82481_ - collisionRadius,
                            landing.f_82479_ + collisionRadius, landing.f_82480_ + collisionRadius, landing.f_82481_ + collisionRadius),
                    e -> e != caster && e.m_6084_());
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target,
                        values.getFloat("volleyDamage", 5.5f),
                        values.getString("school", "irons_spellbooks:evocation"), values);
            }
        }

        // The fade starts one tick after the volley, at age 0, with its duration clamped to at
        // least one tick.
        DelayedTaskScheduler.schedule(
                () -> fadeOut(level, caster, values, center, right, up,
                        Math.max(1, values.getInt("fadeDurationTicks", 18)), 0),
                1);
    }

    /**
     * Redraws every edge once per tick with a particle count that shrinks as age grows, and stops
     * once age reaches durationTicks.
     */
    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 center, Vec3 right, Vec3 up, int durationTicks, int age) {
        if (!caster.m_6084_() || age >= durationTicks) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        float progress = Mth.m_14036_((float) age / durationTicks, 0.0f, 1.0f);
        // Samples fall from 5 toward 1: with 18 ticks, age 0 gives 5, age 9 gives (int) 2.5 = 2,
        // and the last ages drop below 1 before being clamped back to 1.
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
     * Computes center + right * x * scale + up * y * scale; for example, the head point (0, 8) at
     * scale 0.55 lands 4.4 blocks along up from the center.
     */
    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        return center.m_82549_(right.m_82490_(localPoint[0] * scale)).m_82549_(up.m_82490_(localPoint[1] * scale));
    }
}
