/*
 * Grows several branching damage trails outward from the caster, one segment per scheduled step.
 * cast seeds a list of Tip objects that all start at one point, each with a random direction, and
 * runs growthStep at once. Each growthStep moves every live Tip one segment, draws particles along
 * it, damages entities on it, may fork new Tips, and then schedules itself with the surviving Tips
 * after growthIntervalTicks. steerToward, deviateDirection and randomSphereDirection supply the
 * unit direction vectors, and rotateAroundAxis does the rotation.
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Mycelium spreads out from the caster in random directions. Multiple "tips" grow
 * simultaneously, each one steering toward the nearest enemy in range every segment
 * (or wandering randomly when none is found), and forking into additional branches as it ages.
 */
public class MyceliumSpreadSpellTemplate implements SpellMakerTemplate {

    /**
     * Mutable state of one growing branch. position is the end of its last segment and direction
     * is the unit vector it last grew along. segmentsGrown counts only this Tip's own segments, so
     * a fork starts again at 0, while remainingLifeSegments counts down to removal.
     */
    private static final class Tip {
        Vec3 position;
        Vec3 direction;
        float damage;
        int segmentsGrown;
        int remainingLifeSegments;

        Tip(Vec3 position, Vec3 direction, float damage, int remainingLifeSegments) {
            this.position = position;
            this.direction = direction;
            this.damage = damage;
            this.remainingLifeSegments = remainingLifeSegments;
        }
    }

    @Override public String id() { return "mycelium_spread"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Mycelium Spread"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:spore_blossom_air", "Growth Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("initialTipCount", 3, "Starting Tip Count"),
                ParamDef.floatParam("segmentLength", 1.2f, "Length Grown Per Step"),
                ParamDef.floatParam("segmentDamage", 3.0f, "Damage Per Segment"),
                ParamDef.intParam("segmentsPerTip", 12, "Max Segments a Single Tip Will Grow"),
                ParamDef.floatParam("huntRadius", 8.0f, "Radius a Tip Searches for the Nearest Enemy"),
                ParamDef.floatParam("maxSteerDegrees", 35.0f, "Max Turn Toward a Hunted Target Per Segment"),
                ParamDef.floatParam("wanderDegrees", 25.0f, "Random Deviation When No Target is in Range"),
                ParamDef.intParam("segmentsBeforeFork", 4, "Segments Grown Before a Tip Forks"),
                ParamDef.intParam("branchesPerFork", 2, "New Tips Spawned Per Fork"),
                ParamDef.intParam("maxActiveTips", 20, "Max Concurrent Growing Tips"),
                ParamDef.intParam("growthIntervalTicks", 3, "Ticks Between Growth Steps"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Every initial Tip starts from this same point, raised by half of the caster's m_20206_
        // value.
        Vec3 origin = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        // Clamped to at least 1 so the spell always has a Tip that grows at least one segment.
        int initialTipCount = Math.max(1, values.getInt("initialTipCount", 3));
        int segmentsPerTip = Math.max(1, values.getInt("segmentsPerTip", 12));
        float segmentDamage = values.getFloat("segmentDamage", 3.0f);
        RandomSource random = level.f_46441_;

        List<Tip> tips = new ArrayList<>();
        for (int i = 0; i < initialTipCount; i++) {
            Vec3 dir = randomSphereDirection(random);
            Tip tip = new Tip(origin, dir, segmentDamage, segmentsPerTip);
            tips.add(tip);
        }

        int growthIntervalTicks = Math.max(1, values.getInt("growthIntervalTicks", 3));
        // The first step runs in the same tick as the cast, and each later step waits
        // growthIntervalTicks.
        growthStep(level, caster, values, tips, growthIntervalTicks);
    }

    private void growthStep(ServerLevel level, LivingEntity caster, ParamValues values,
                            List<Tip> tips, int growthIntervalTicks) {
        // Ends the chain. Nothing more is scheduled once the caster fails the m_6084_ check or no
        // Tips survived the last step.
        if (!caster.m_6084_() || tips.isEmpty()) return;

        // Parameters are read again on every step rather than being passed down from cast.
        float segmentLength = values.getFloat("segmentLength", 1.2f);
        float huntRadius = values.getFloat("huntRadius", 8.0f);
        float maxSteerDegrees = values.getFloat("maxSteerDegrees", 35.0f);
        float wanderDegrees = values.getFloat("wanderDegrees", 25.0f);
        int segmentsBeforeFork = Math.max(1, values.getInt("segmentsBeforeFork", 4));
        int branchesPerFork = Math.max(1, values.getInt("branchesPerFork", 2));
        int maxActiveTips = Math.max(1, values.getInt("maxActiveTips", 20));
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:spore_blossom_air"));
        RandomSource random = level.f_46441_;

        // Holds the next generation: surviving Tips plus any new forks. The list passed in is only
        // read.
        List<Tip> nextTips = new ArrayList<>();
        for (int index = 0; index < tips.size(); index++) {
            Tip tip = tips.get(index);
            // Skips a Tip whose life is already used up. Such a Tip is neither grown nor carried
            // forward.
            if (tip.remainingLifeSegments <= 0) continue;

            // Looks for the nearest living entity within huntRadius of this Tip's end, excluding
            // the caster. The normalized vector from the Tip to that entity is the direction the
            // Tip wants to turn toward.
            LivingEntity nearest = SpellMakerUtil.findNearestLiving(level, tip.position, huntRadius, caster);
            Vec3 desiredDir = nearest != null
                    ? nearest.m_20191_().m_82399_().m_82546_(tip.position).m_82541_()
                    : null;

            // With a target, the Tip turns toward it by at most maxSteerDegrees. Without one, it
            // drifts randomly by up to wanderDegrees.
            Vec3 newDir = desiredDir != null
                    ? steerToward(tip.direction, desiredDir, maxSteerDegrees)
                    : deviateDirection(tip.direction, wanderDegrees, random);

            Vec3 newEnd = tip.position.m_82549_(newDir.m_82490_(segmentLength));

            if (particle != null) {
                SpellMakerUtil.spawnParticleLine(level, particle, tip.position, newEnd, 4);
            }

            // Every entity along the new segment takes this Tip's damage. One entity can be hit by
            // several Tips in the same step.
            List<LivingEntity> struck = SpellMakerUtil.gatherAlongLine(level, tip.position, newEnd, caster);
            for (LivingEntity target : struck) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, tip.damage, school, values);
            }

            tip.position = newEnd;
            tip.direction = newDir;
            tip.segmentsGrown++;
            // The remaining-life count goes down once per step for every Tip, forks included. A
            // fork inherits its parent's count, so the whole tree stops growing after
            // segmentsPerTip steps (12 steps × 3 ticks by default).
            tip.remainingLifeSegments--;

            // Counts the Tips not yet processed, including this one, so the fork cap reserves room
            // for Tips that may still carry forward.
            int unmovedTips = tips.size() - index;
            // With segmentsBeforeFork 4 and segmentsPerTip 12, a Tip forks after its 4th and 8th
            // segments. At the 12th segment its life is 0, so it does not fork.
            boolean shouldFork = tip.segmentsGrown % segmentsBeforeFork == 0
                    && nextTips.size() + unmovedTips < maxActiveTips;
            if (shouldFork && tip.remainingLifeSegments > 0) {
                // The cap is checked again before each branch, so a fork can add fewer than
                // branchesPerFork Tips.
                for (int i = 0; i < branchesPerFork && nextTips.size() + unmovedTips < maxActiveTips; i++) {
                    Vec3 forkDir = deviateDirection(newDir, 40.0f, random);
                    // Forks spread by up to a fixed 40 degrees from the parent's new direction and
                    // deal 0.8 times the parent's damage. For example, 3.0 becomes 2.4, then 1.92
                    // for a fork of that fork.
                    Tip forked = new Tip(newEnd, forkDir, tip.damage * 0.8f, tip.remainingLifeSegments);
                    nextTips.add(forked);
                }
            }

            // Tips with no life left are dropped here.
            if (tip.remainingLifeSegments > 0) {
                nextTips.add(tip);
            }
        }

        // Scheduled even when nextTips is empty. That call then returns at the guard at the top.
        DelayedTaskScheduler.schedule(
                () -> growthStep(level, caster, values, nextTips, growthIntervalTicks),
                growthIntervalTicks);
    }

    /**
     * Both vectors are expected to be unit length, since their dot product is used as the cosine
     * of the angle between them. If that angle is within maxSteerDegrees, the result snaps
     * straight to desiredDir. For example, a Tip at 90 degrees from its target with a limit of 35
     * turns 35 degrees and closes the gap over later segments.
     */
    private Vec3 steerToward(Vec3 currentDir, Vec3 desiredDir, float maxSteerDegrees) {
        double angleBetween = Math.toDegrees(Math.acos(clampDot(currentDir.m_82526_(desiredDir))));
        if (angleBetween <= maxSteerDegrees || angleBetween < 0.0001) return desiredDir;

        Vec3 axis = currentDir.m_82537_(desiredDir);
        // A near-zero cross product means the two directions are parallel. Here that can only be
        // the opposite case, because a near-zero angle already returned above. The rotation axis
        // is undefined, so the Tip keeps its current heading.
        if (axis.m_82556_() < 1.0e-8) return currentDir;
        axis = axis.m_82541_();
        double angleRad = Math.toRadians(maxSteerDegrees);
        return rotateAroundAxis(currentDir, axis, angleRad);
    }

    /**
     * Rounding can push a dot product of unit vectors slightly past ±1, which would make Math.acos
     * return NaN.
     */
    private double clampDot(double dot) {
        return Math.max(-1.0, Math.min(1.0, dot));
    }

    /**
     * Rodrigues' rotation formula: v·cos θ + (axis × v)·sin θ + axis·(axis·v)(1 − cos θ). axis
     * must be unit length. The result is normalized again to keep rounding from letting the length
     * drift.
     */
    private Vec3 rotateAroundAxis(Vec3 v, Vec3 axis, double angleRad) {
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        Vec3 term1 = v.m_82490_(cos);
        Vec3 term2 = axis.m_82537_(v).m_82490_(sin);
        Vec3 term3 = axis.m_82490_(axis.m_82526_(v) * (1 - cos));
        return term1.m_82549_(term2).m_82549_(term3).m_82541_();
    }

    /**
     * Tilts baseDir by a random angle between 0 and maxDeviationDegrees, toward a random azimuth
     * around it. perp1 and perp2 form a unit basis perpendicular to baseDir, and the result is a
     * cos/sin blend of baseDir and that offset.
     */
    private Vec3 deviateDirection(Vec3 baseDir, float maxDeviationDegrees, RandomSource random) {
        double angleRad = Math.toRadians(random.m_188501_() * maxDeviationDegrees);
        double azimuth = random.m_188501_() * Math.PI * 2.0;

        // A helper vector that is nearly parallel to baseDir would give a near-zero cross product.
        // So when baseDir is almost vertical (|y| ≥ 0.99), the x axis is used instead.
        Vec3 arbitrary = Math.abs(baseDir.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 perp1 = baseDir.m_82537_(arbitrary).m_82541_();
        Vec3 perp2 = baseDir.m_82537_(perp1).m_82541_();
        Vec3 offset = perp1.m_82490_(Math.cos(azimuth)).m_82549_(perp2.m_82490_(Math.sin(azimuth)));

        return baseDir.m_82490_(Math.cos(angleRad)).m_82549_(offset.m_82490_(Math.sin(angleRad))).m_82541_();
    }

    /**
     * Drawing the height z uniformly in [-1, 1) and the angle around that axis uniformly gives a
     * direction spread evenly over the unit sphere. r = √(1 − z²) keeps the result at unit length.
     */
    private Vec3 randomSphereDirection(RandomSource random) {
        double z = random.m_188500_() * 2.0 - 1.0;
        double theta = random.m_188500_() * Math.PI * 2.0;
        double r = Math.sqrt(1.0 - z * z);
        return new Vec3(r * Math.cos(theta), z, r * Math.sin(theta));
    }
}
