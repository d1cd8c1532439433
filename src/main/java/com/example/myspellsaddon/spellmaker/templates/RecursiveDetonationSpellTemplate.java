/*
 * Grows a random tree of damaging particle branches out from the caster's mid-height. cast creates
 * a one-element counter shared by every later call and starts bloom, which launches root branches
 * in random directions. grow draws and damages one segment, then either forks into shorter, weaker
 * children or ends as a leaf through detonateLeaf. A leaf that catches an entity can call bloom
 * again from that entity. The whole growth, chains included, therefore runs depth-first inside the
 * single cast call. Each drawn segment spends one unit of the counter, and growth stops when it
 * reaches zero.
 */
package com.example.myspellsaddon.spellmaker.templates;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A random tree of particle branches grows outward from the caster, damaging targets along each
 * branch. Branches fork into shorter, weaker children until they become leaves, which detonate in a
 * small area; a leaf that catches a target can start a smaller chained bloom from it.
 *
 * <p>All growth of one cast shares a segment budget, which caps the total number of branches.
 */
public class RecursiveDetonationSpellTemplate implements SpellMakerTemplate {

    /**
     * Starting value of the per-cast segment counter, so no single cast, chains included, can draw
     * more than this many segments.
     */
    private static final int MAX_SEGMENTS = 2000;

    @Override public String id() { return "recursive_detonation"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Recursive Detonation"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:flame", "Branch Particle"),
                ParamDef.particleParam("burstParticle", "minecraft:explosion", "Leaf Burst Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("initialBranchCount", 4, "Root Branch Count"),
                ParamDef.floatParam("initialLength", 3.5f, "Root Branch Length"),
                ParamDef.floatParam("initialDamage", 6.0f, "Root Branch Line Damage"),
                ParamDef.intParam("maxDepth", 3, "Max Fork Generations"),
                ParamDef.intParam("branchesPerFork", 2, "Child Branches Per Fork"),
                ParamDef.floatParam("lengthFalloff", 0.65f, "Length Multiplier Per Generation"),
                ParamDef.floatParam("damageFalloff", 0.7f, "Damage Multiplier Per Generation"),
                ParamDef.floatParam("forkSpreadDegrees", 55.0f, "Max Angle a Child Deviates From Its Parent"),
                ParamDef.floatParam("minSegmentLength", 0.6f, "Stop Forking Below This Segment Length"),
                ParamDef.floatParam("leafBurstRadius", 2.0f, "Leaf Detonation AoE Radius"),
                ParamDef.floatParam("leafBurstDamage", 5.0f, "Leaf Detonation AoE Damage"),
                ParamDef.intParam("chainBranchCount", 2, "Root Branch Count for a Chained Bloom"),
                ParamDef.intParam("chainDepth", 2, "Max Depth for a Chained Bloom"),
                ParamDef.intParam("maxChainGenerations", 2, "Max Times a Bloom Can Chain Into Another Bloom"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 origin = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        int[] segmentBudget = new int[] { MAX_SEGMENTS };
        bloom(level, caster, values, origin,
                values.getInt("initialBranchCount", 4),
                values.getFloat("initialLength", 3.5f),
                values.getFloat("initialDamage", 6.0f),
                values.getInt("maxDepth", 3),
                0, level.f_46441_, segmentBudget);
    }

    private void bloom(ServerLevel level, LivingEntity caster, ParamValues values,
                       Vec3 origin, int branchCount, float length, float damage,
                       int maxDepth, int chainGeneration, RandomSource rng, int[] segmentBudget) {
        // Always at least one root branch; the loop also stops early once the counter is spent.
        for (int i = 0; i < Math.max(1, branchCount) && segmentBudget[0] > 0; i++) {
            Vec3 rootDir = randomSphereDirection(rng);
            // Roots start at depth 1 and maxDepth is raised to at least 1, so a maxDepth of 1
            // makes every root a leaf.
            grow(level, caster, values, origin, rootDir, length, damage, 1, Math.max(1, maxDepth),
                    chainGeneration, rng, segmentBudget);
        }
    }

    /** Grows one segment, then recursively branches; a leaf detonates instead of branching further. */
    private void grow(ServerLevel level, LivingEntity caster, ParamValues values,
                      Vec3 start, Vec3 dir, float length, float damage,
                      int depth, int maxDepth, int chainGeneration,
                      RandomSource rng, int[] segmentBudget) {
        // With the counter at zero the segment is skipped entirely, leaf detonation included.
        if (segmentBudget[0] <= 0) return;
        segmentBudget[0]--;

        Vec3 end = start.m_82549_(dir.m_82490_(length));
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:flame"));

        if (particle != null) {
            // About four particles per block of segment with at least 3, so the default 3.5-block
            // root gets 14.
            int density = Math.max(3, (int) (start.m_82554_(end) * 4));
            SpellMakerUtil.spawnParticleLine(level, particle, start, end, density);
        }

        List<LivingEntity> struck = SpellMakerUtil.gatherAlongLine(level, start, end, caster);
        for (LivingEntity t : struck) {
            SpellMakerUtil.applyDamage(level, caster, caster, t, damage, school, values);
        }

        float lengthFalloff = values.getFloat("lengthFalloff", 0.65f);
        float damageFalloff = values.getFloat("damageFalloff", 0.7f);
        float minSegmentLength = values.getFloat("minSegmentLength", 0.6f);
        int branchesPerFork = Math.max(1, values.getInt("branchesPerFork", 2));
        float spreadDeg = values.getFloat("forkSpreadDegrees", 55f);

        float childLength = length * lengthFalloff;
        // Uses the would-be child length, so a segment whose children would fall below
        // minSegmentLength ends as a leaf itself.
        boolean tooShortToBranch = childLength < minSegmentLength;

        // With defaults, lengths go 3.5, 2.275, 1.48 and damages 6, 4.2, 2.94, and depth 3 meets
        // maxDepth. Four roots with two children each give 4 + 8 + 16 = 28 segments and 16 leaves.
        if (depth >= maxDepth || tooShortToBranch) {
            detonateLeaf(level, caster, values, end, chainGeneration, rng, segmentBudget);
            return;
        }

        float childDamage = damage * damageFalloff;
        for (int i = 0; i < branchesPerFork && segmentBudget[0] > 0; i++) {
            Vec3 childDir = deviateDirection(dir, spreadDeg, rng);
            grow(level, caster, values, end, childDir, childLength, childDamage,
                    depth + 1, maxDepth, chainGeneration, rng, segmentBudget);
        }
    }

    /** A leaf tip detonates locally; optionally, a smaller chained bloom ignites from the first caught target. */
    private void detonateLeaf(ServerLevel level, LivingEntity caster, ParamValues values,
                              Vec3 point, int chainGeneration, RandomSource rng, int[] segmentBudget) {
        float burstRadius = values.getFloat("leafBurstRadius", 2.0f);
        float burstDamage = values.getFloat("leafBurstDamage", 5.0f);
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions burstParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("burstParticle", "minecraft:explosion"));

        if (burstParticle != null) {
            level.m_8767_(burstParticle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0.0);
        }

        AABB area = new AABB(point.f_82479_ - burstRadius, point.f_82480_ - burstRadius, point.f_82481_ - burstRadius,
                point.f_82479_ + burstRadius, point.f_82480_ + burstRadius, point.f_82481_ + burstRadius);
        List<LivingEntity> caught = level.m_6443_(LivingEntity.class, area,
                e -> e != caster && e.m_6084_());

        LivingEntity firstCaught = null;
        // Every caught entity takes the burst damage once; a chain starts from whichever comes
        // first in the query result.
        for (LivingEntity t : caught) {
            SpellMakerUtil.applyDamage(level, caster, caster, t, burstDamage, school, values);
            if (firstCaught == null) firstCaught = t;
        }

        // Raised to at least 0; a value of 0 turns chaining off because generation 0 already meets
        // the limit.
        int maxChainGenerations = Math.max(0, values.getInt("maxChainGenerations", 2));
        // With the default 2, root leaves may chain into generation 1 and those into generation 2,
        // whose leaves stop here.
        if (firstCaught == null || chainGeneration >= maxChainGenerations || segmentBudget[0] <= 0) return;

        int chainBranchCount = Math.max(1, values.getInt("chainBranchCount", 2));
        int chainDepth = Math.max(1, values.getInt("chainDepth", 2));
        Vec3 chainOrigin = firstCaught.m_20182_().m_82520_(0, firstCaught.m_20206_() * 0.5, 0);
        // A chained bloom restarts from the root settings at 70% rather than from the current
        // segment: 3.5 blocks becomes 2.45 and 6 damage becomes 4.2. With default chain settings,
        // 2 roots at depth 2 give 6 segments and 4 leaves per chain.
        bloom(level, caster, values, chainOrigin, chainBranchCount,
                values.getFloat("initialLength", 3.5f) * 0.7f,
                values.getFloat("initialDamage", 6.0f) * 0.7f,
                chainDepth, chainGeneration + 1, rng, segmentBudget);
    }

    private Vec3 randomSphereDirection(RandomSource rng) {
        // Taking the height uniformly in −1 to 1 and the angle around the vertical uniformly
        // spreads directions evenly over the sphere; r scales the horizontal part so the vector
        // has length 1.
        double y = rng.m_188500_() * 2 - 1;
        double theta = rng.m_188500_() * Math.PI * 2;
        double r = Math.sqrt(1 - y * y);
        return new Vec3(r * Math.cos(theta), y, r * Math.sin(theta));
    }

    /** Returns a unit direction tilted from {@code base} by a random angle of at most {@code maxDeviationDegrees}. */
    private Vec3 deviateDirection(Vec3 base, float maxDeviationDegrees, RandomSource rng) {
        // The tilt is a random fraction of the maximum angle, and the azimuth picks which way
        // around base it points.
        double angleRad = Math.toRadians(rng.m_188501_() * maxDeviationDegrees);
        double azimuth = rng.m_188501_() * Math.PI * 2;

        // The y axis serves as helper unless base is nearly vertical, where its products with base
        // would be close to zero, so the x axis is used instead.
        Vec3 arbitrary = Math.abs(base.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 perp = base.m_82537_(arbitrary).m_82541_();
        // perp and perp2 span the plane at right angles to base in which the sideways offset is
        // drawn.
        Vec3 perp2 = base.m_82537_(perp).m_82541_();

        Vec3 offset = perp.m_82490_(Math.cos(azimuth)).m_82549_(perp2.m_82490_(Math.sin(azimuth)));
        // Blends base and the offset by the cosine and sine of the tilt, then normalises; a tilt
        // of 0 returns base's own direction.
        return base.m_82490_(Math.cos(angleRad)).m_82549_(offset.m_82490_(Math.sin(angleRad))).m_82541_();
    }
}
