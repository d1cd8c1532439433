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
 * Constellation: the Stag. Stands the stag's star-points upright at a distance in front of the caster, draws its
 * stick figure edge-by-edge, then fans a volley of bolts off the antler tine tips at once and dissipates.
 *
 * <p>Star points are described at scale 1.0; +y is up and +x runs along the caster's right.</p>
 */
public class ConstellationStagSpellTemplate implements SpellMakerTemplate {

    /** Upper bound on the per-tine bolt count. */
    private static final int MAX_BOLTS_PER_TINE = 12;

    /** Star-point positions in the stag's local frame (x along the right vector, y along up, scaled by {@code scale}). */
    private static final double[][] POINTS = {
            {  0.0,  0.0 },   // 0
            { -1.0,  1.4 },   // 1
            {  0.0,  2.2 },   // 2
            {  1.0,  1.4 },   // 3
            {  0.0, -1.2 },   // 4
            { -1.2, -0.6 },   // 5
            {  1.2, -0.6 },   // 6
            { -1.0,  1.8 },   // 7  -x antler base
            { -1.8,  3.2 },   // 8
            { -2.4,  4.8 },   // 9
            { -2.6,  6.4 },   // 10 tine tip (volley fires here)
            { -3.8,  4.2 },   // 11
            { -4.2,  5.6 },   // 12 tine tip (volley fires here)
            { -3.4,  6.8 },   // 13 tine tip (volley fires here)
            {  1.0,  1.8 },   // 14 +x antler base
            {  1.8,  3.2 },   // 15
            {  2.4,  4.8 },   // 16
            {  2.6,  6.4 },   // 17 tine tip (volley fires here)
            {  3.8,  4.2 },   // 18
            {  4.2,  5.6 },   // 19 tine tip (volley fires here)
            {  3.4,  6.8 },   // 20 tine tip (volley fires here)
    };

    /** Line-segment pairs, drawn in array order -- head/body/legs first, antler tines last. */
    private static final int[][] EDGES = {
            // Head
            { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 2 }, { 2, 3 },
            // Body
            { 0, 4 },
            // Legs
            { 1, 5 }, { 3, 6 },
            // -x antler spine, then fork into three tines
            { 1, 7 }, { 7, 8 }, { 8, 9 }, { 9, 10 }, { 8, 11 }, { 11, 12 }, { 9, 13 },
            // +x antler spine, then fork into three tines
            { 3, 14 }, { 14, 15 }, { 15, 16 }, { 16, 17 }, { 15, 18 }, { 18, 19 }, { 16, 20 },
    };

    /** Tine tips that fire the volley of bolts: the three -x tips, then the three +x tips. */
    private static final int[] FIRE_POINTS = { 10, 12, 13, 17, 19, 20 };

    @Override
    public String id() { return "constellation_stag"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.UNIQUE; }

    @Override
    public String displayName() { return "Constellation: Stag"; }

    @Override
    public List<ParamDef> params() {
        // A mutable copy is needed because List.of cannot be appended to. Each key and default
        // here is read again with its own fallback further down, so a changed default has to
        // change in both places. The DoT keys are not read directly in this class; values is
        // handed whole to applyDamage.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lineParticle", "minecraft:end_rod", "Line Particle"),
                ParamDef.particleParam("starParticle", "minecraft:glow", "Vertex Twinkle Particle"),
                ParamDef.particleParam("boltParticle", "minecraft:electric_spark", "Fan Volley Bolt Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("scale", 0.55f, "Overall Size Scale"),
                ParamDef.floatParam("distanceFromCaster", 6.0f, "Distance in Front of Caster"),
                ParamDef.floatParam("heightOffset", 2.5f, "Height Above Ground/Caster Feet"),
                ParamDef.boolParam("lieFlatOnGround", false, "Lie Flat on Ground (X/Z plane) Instead of Standing Upright (X/Y billboard)"),
                ParamDef.intParam("edgesPerDrawStep", 2, "Edges Connected Per Draw Tick"),
                ParamDef.intParam("drawIntervalTicks", 1, "Ticks Between Draw Steps"),
                ParamDef.intParam("holdTicksAfterDraw", 8, "Ticks the Complete Rack Holds Before Firing"),
                ParamDef.floatParam("volleyRange", 12.0f, "Fan Volley Bolt Range"),
                ParamDef.intParam("boltsPerTine", 3, "Bolts Fired Per Tine Tip (Spread Across The Fan)"),
                ParamDef.floatParam("boltDamage", 5.0f, "Per-Bolt Impact Damage"),
                ParamDef.floatParam("boltCollisionRadius", 1.1f, "Bolt Impact Collision Thickness"),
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
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float distance = values.getFloat("distanceFromCaster", 6.0f);
        float heightOffset = values.getFloat("heightOffset", 2.5f);

        // Only the horizontal part of look is used, so pitching the view up or down moves neither
        // the center nor the fan direction.
        Vec3 look = caster.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A look straight up or down leaves flatLook near zero with no usable heading. The fixed
        // +z fallback keeps right, which is built from flatLook, from collapsing, so the figure
        // keeps its width.
        flatLook = flatLook.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flatLook.m_82541_();

        // heightOffset is added after the horizontal push, so with lieFlatOnGround the flat figure
        // still floats that far above the y of caster.m_20182_().
        Vec3 center = caster.m_20182_().m_82549_(flatLook.m_82490_(distance)).m_82520_(0, heightOffset, 0);

        boolean lieFlat = values.getBoolean("lieFlatOnGround", false);
        // right is flatLook turned a quarter turn about the vertical and is always horizontal;
        // facing (0, 0, 1) gives right (-1, 0, 0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0, flatLook.f_82479_);
        // When lying flat, local +y points away from the caster along flatLook, so the antler tips
        // become the farthest points of the figure.
        Vec3 up = lieFlat ? flatLook : new Vec3(0, 1, 0);

        // flatLook is carried along as forward only to aim the volley; the fan stays horizontal
        // around it even when the figure lies flat.
        drawStep(level, caster, values, center, right, up, flatLook, 0, EDGES.length);
    }

    /** One draw tick: trace a few more edges, then either schedule the next tick or, once the last edge lands, hand off to the fan volley. */
    private void drawStep(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, Vec3 right, Vec3 up, Vec3 forward, int edgesDrawnSoFar, int totalEdges) {
        // If this check on the caster fails, the chain ends here. Nothing is rescheduled, so
        // neither the volley nor the fade-out runs.
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        ParticleOptions starParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("starParticle", "minecraft:glow"));

        // Clamped to at least 1 so every step draws an edge and the chain always reaches the
        // volley. With 22 edges and the default 2, it takes 11 steps: the first runs inside cast
        // and the last 10 ticks later.
        int edgesPerStep = Math.max(1, values.getInt("edgesPerDrawStep", 2));
        // Capped at totalEdges so the loop never reads past EDGES; an odd remainder just makes the
        // final step shorter.
        int nextEdgeCount = Math.min(totalEdges, edgesDrawnSoFar + edgesPerStep);

        for (int i = edgesDrawnSoFar; i < nextEdgeCount; i++) {
            int[] edge = EDGES[i];
            Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
            Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
            if (lineParticle != null) SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, 5);
            // Only each edge's second endpoint twinkles. Point 0 is never a second endpoint and
            // gets none, while shared points like 2 and 3 twinkle more than once.
            if (starParticle != null) level.m_8767_(starParticle, b.f_82479_, b.f_82480_, b.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
        }

        if (nextEdgeCount >= totalEdges) {
            // Negative holds are clamped to 0. With defaults the volley is scheduled 8 ticks after
            // the last draw step, which is tick 18 counted from the cast.
            int holdTicks = Math.max(0, values.getInt("holdTicksAfterDraw", 8));
            DelayedTaskScheduler.schedule(
                    () -> fanVolley(level, caster, values, center, right, up, forward),
                    holdTicks);
            return;
        }

        // At least one tick between steps, so each step is scheduled on a later tick rather than
        // with no delay.
        int drawIntervalTicks = Math.max(1, values.getInt("drawIntervalTicks", 1));
        DelayedTaskScheduler.schedule(
                () -> drawStep(level, caster, values, center, right, up, forward, nextEdgeCount, totalEdges),
                drawIntervalTicks);
    }

    /**
     * Fires every antler tine tip's bolts in a single horizontal volley: each tip throws
     * {@code boltsPerTine} bolts (clamped to {@link #MAX_BOLTS_PER_TINE}), all spread across a
     * forward-facing fan. Then starts the fade-out over what's left of the rack.
     */
    private void fanVolley(ServerLevel level, LivingEntity caster, ParamValues values,
                           Vec3 center, Vec3 right, Vec3 up, Vec3 forward) {
        // Same caster check as the drawing: if it fails, no bolts fire and the fade is never
        // scheduled.
        if (!caster.m_6084_()) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions bolt = SpellMakerUtil.resolveParticle(values.getResourceLocation("boltParticle", "minecraft:electric_spark"));
        double range = values.getFloat("volleyRange", 12.0f);
        // Clamped to 1..12, so totalBolts runs from 6 to 72; the default 3 gives 18.
        int boltsPerTine = Math.min(MAX_BOLTS_PER_TINE, Math.max(1, values.getInt("boltsPerTine", 3)));
        int totalBolts = FIRE_POINTS.length * boltsPerTine;
        // atan2(z, x) pairs with dir = (cos yaw, 0, sin yaw) below, so a yaw equal to baseYaw
        // points straight along forward.
        double baseYaw = Math.atan2(forward.f_82481_, forward.f_82479_);
        float collisionRadius = values.getFloat("boltCollisionRadius", 1.1f);

        int boltIndex = 0;
        for (int tine : FIRE_POINTS) {
            Vec3 muzzle = worldPoint(center, right, up, POINTS[tine], scale);
            for (int b = 0; b < boltsPerTine; b++) {
                // Spread every bolt across a +/- 90-degree fan centered on the caster's forward direction.
                double t = totalBolts == 1 ? 0.5 : (double) boltIndex / (totalBolts - 1);
                // With 18 bolts, t steps by 1/17, so neighbouring bolts are about 10.6 degrees
                // apart between baseYaw - 90 and baseYaw + 90 degrees. The first end is -right:
                // forward (0, 0, 1) gives yaw 0 and dir (1, 0, 0).
                double yaw = baseYaw - Math.PI / 2 + Math.PI * t;
                // dir has no y part, so every bolt flies level and lands at its tip's own height.
                // By default tip 13 sits 6.8 * 0.55 ≈ 3.7 above center.
                Vec3 dir = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
                Vec3 landing = muzzle.m_82549_(dir.m_82490_(range));

                if (bolt != null) {
                    BranchingParticleUtil.drawPath(level, bolt,
                            tt -> muzzle.m_165921_(landing, tt), 14);
                    level.m_8767_(bolt, landing.f_82479_, landing.f_82480_, landing.f_82481_, 10, 0.2, 0.2, 0.2, 0.02);
                }

                // Each bolt damages every living entity (except the caster) inside a box around its landing point.
                List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                        new AABB(landing.f_82479_ - collisionRadius, landing.f_82480_ - collisionRadius, landing.f_82481_ - collisionRadius,
                                landing.f_82479_ + collisionRadius, landing.f_82480_ + collisionRadius, landing.f_82481_ + collisionRadius),
                        e -> e != caster && e.m_6084_());
                // Hits are not de-duplicated across bolts: an entity inside several landing boxes
                // takes boltDamage once per box. Only the landing box is tested, not the path to
                // it.
                for (LivingEntity target : hit) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target,
                            values.getFloat("boltDamage", 5.0f),
                            values.getString("school", "irons_spellbooks:evocation"), values);
                }
                // boltIndex runs across all tines, so each tine owns a consecutive slice of the
                // fan. The -x tips take the -right half and the +x tips the other half.
                boltIndex++;
            }
        }

        // The volley is fired -- now just dissipate whatever's left of the antler rack.
        DelayedTaskScheduler.schedule(
                () -> fadeOut(level, caster, values, center, right, up,
                        Math.max(1, values.getInt("fadeDurationTicks", 18)), 0),
                1);
    }

    /** Dissipates the rack by re-stroking it a little less each tick. */
    private void fadeOut(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 center, Vec3 right, Vec3 up, int durationTicks, int age) {
        // Runs for ages 0 to durationTicks - 1, then stops without rescheduling. A failed caster
        // check cuts it short the same way.
        if (!caster.m_6084_() || age >= durationTicks) return;

        float scale = values.getFloat("scale", 0.55f);
        ParticleOptions lineParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("lineParticle", "minecraft:end_rod"));
        float progress = Mth.m_14036_((float) age / durationTicks, 0f, 1f);
        // For 18 ticks, age 0 draws 5 samples per edge and age 9 (progress 0.5) draws 2. The last
        // ages floor to 0 and are held at 1.
        int samples = Math.max(1, (int) (5 * (1.0f - progress)));

        if (lineParticle != null) {
            for (int[] edge : EDGES) {
                Vec3 a = worldPoint(center, right, up, POINTS[edge[0]], scale);
                Vec3 b = worldPoint(center, right, up, POINTS[edge[1]], scale);
                SpellMakerUtil.spawnParticleLine(level, lineParticle, a, b, samples);
            }
        }

        // Rescheduled one tick ahead; the volley scheduled the first call a tick after firing.
        DelayedTaskScheduler.schedule(
                () -> fadeOut(level, caster, values, center, right, up, durationTicks, age + 1),
                1);
    }

    /** Maps a stag-local-frame point (x, y, scaled) into world space given the rack's right/up basis. */
    private Vec3 worldPoint(Vec3 center, Vec3 right, Vec3 up, double[] localPoint, float scale) {
        // The offset is right * x * scale plus up * y * scale. Tip 10 (-2.6, 6.4) at scale 0.55
        // lands 1.43 along -right and 3.52 along up from center.
        return center.m_82549_(right.m_82490_(localPoint[0] * scale)).m_82549_(up.m_82490_(localPoint[1] * scale));
    }
}
