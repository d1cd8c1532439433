package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BranchingParticleUtil;
import com.example.myspellsaddon.spellmaker.HomingStepUtil;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A single bolt travels in a straight line and, at a configurable distance
 * from the caster, "splits" into N child shards. Each shard claims its own
 * living target near the split point (reusing targets when there are fewer
 * targets than shards) and homes in on that target, turning toward it step
 * by step until it hits its assigned enemy or times out.
 * <p>
 * Every tuning value, particle and damage school is decided by the caller's
 * {@link ParamValues}; nothing here knows about any particular
 * spell/particle/school id. Turning uses {@link HomingStepUtil#step}.
 */
public class SplitAndHuntHomingSpellTemplate implements SpellMakerTemplate {
    /** Hard cap on shards spawned per cast, regardless of config. */
    private static final int MAX_SHARD_COUNT = 24;

    @Override
    public String id() {
        return "split_and_hunt_homing";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Split-and-Hunt Homing";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                // The base bolt, before it splits
                ParamDef.particleParam("orbParticle", "minecraft:end_rod", "Orb Particle"),
                ParamDef.particleParam("shardParticle", "minecraft:crit", "Shard Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("splitDistance", 6.0f, "Distance Before Splitting"),
                ParamDef.intParam("shardCount", 4, "Shard Count"),
                // Shard targeting + movement
                ParamDef.floatParam("acquireRange", 18.0f, "Shard Target Acquire Range"),
                ParamDef.floatParam("shardSpeed", 1.3f, "Shard Speed (Blocks/Tick)"),
                ParamDef.floatParam("turnStrength", 0.3f, "Turn Strength (0-1)"),
                ParamDef.intParam("maxLifeTicks", 50, "Max Shard Lifetime"),
                // Per-shard impact
                ParamDef.floatParam("shardDamage", 8.0f, "Per-Shard Impact Damage"),
                ParamDef.floatParam("collisionRadius", 1.3f, "Shard Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions baseParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("orbParticle", "minecraft:end_rod"));
        ParticleOptions shardParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("shardParticle", "minecraft:crit"));
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        double splitDistance = values.getFloat("splitDistance", 6.0f);
        Vec3 splitPoint = origin.m_82520_(look.f_82479_ * splitDistance, look.f_82480_ * splitDistance,
                look.f_82481_ * splitDistance);

        // Draw the base bolt's simple straight-line flight to the split
        // point as a one-frame line - it isn't itself homing or damaging,
        // so a dedicated projectile entity isn't needed for it.
        if (baseParticle != null) {
            BranchingParticleUtil.drawPath(level, baseParticle, t -> origin.m_165921_(splitPoint, t), 16);
        }

        // Delay the split slightly so the base bolt visually reaches that
        // point before the children appear there.
        DelayedTaskScheduler.schedule(
                () -> splitAndAssign(level, caster, values, splitPoint, look, shardParticle), 3);
    }

    /**
     * Runs 3 ticks after the cast and builds at most one shard per loop pass. If the caster fails
     * the m_6084_ check by then, or the query finds no candidate, no shard spawns and no step
     * chain starts.
     */
    private void splitAndAssign(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 splitPoint,
                                Vec3 travelDir, ParticleOptions shardParticle) {
        if (!caster.m_6084_()) return;

        double acquireRange = values.getFloat("acquireRange", 18.0f);
        // Clamped to 1..24, so a configured 0 gives one shard and 30 gives 24.
        int shardCount = Math.min(MAX_SHARD_COUNT, Math.max(1, values.getInt("shardCount", 4)));

        // Pick one distinct target per shard if enough candidates exist,
        // cycling through whatever's available otherwise so every shard
        // still gets something to hunt when there are fewer targets than
        // shards.
        var candidates = level.m_6443_(LivingEntity.class,
                new AABB(splitPoint.f_82479_ - acquireRange, splitPoint.f_82480_ - acquireRange,
                        splitPoint.f_82481_ - acquireRange, splitPoint.f_82479_ + acquireRange,
                        splitPoint.f_82480_ + acquireRange, splitPoint.f_82481_ + acquireRange),
                e -> e != caster && e.m_6084_());
        // Spread spawn positions around the split point so shards don't
        // all visually stack on the exact same block.
        List<Shard> shards = new ArrayList<>();
        // The query box is a cube, so its corners reach about 1.73 times acquireRange (about 31
        // blocks at the default 18). Free picks go to the first unclaimed candidate in query
        // order, not to the nearest one.
        Set<LivingEntity> claimed = new HashSet<>();
        for (int i = 0; i < shardCount; i++) {
            LivingEntity pick = null;
            for (LivingEntity e : candidates) {
                if (!claimed.contains(e)) {
                    pick = e;
                    break;
                }
            }
            // Example with 2 candidates and 4 shards: shards 0 and 1 take both, then shard 2 gets
            // index 0 and shard 3 gets index 1.
            if (pick == null && !candidates.isEmpty()) {
                // Fewer distinct targets than shards: reuse instead of spawning a
                // dud with no target.
                pick = candidates.get(i % candidates.size());
            }
            if (pick == null) break;  // no living targets at all - nothing to hunt
            claimed.add(pick);
            // Spawns are spread evenly on a horizontal circle of radius 0.5, so 4 shards sit at 0,
            // 90, 180 and 270 degrees.
            double angle = (Math.PI * 2.0 * i) / shardCount;
            Vec3 shardPos = splitPoint.m_82520_(Math.cos(angle) * 0.5, 0, Math.sin(angle) * 0.5);
            // The first heading aims 1.0 above the target's m_20182_ point, the same height
            // stepShards homes toward.
            Vec3 initialHeading = pick.m_20182_().m_82520_(0, 1.0, 0).m_82546_(shardPos).m_82541_();
            shards.add(new Shard(shardPos, initialHeading, pick));
        }
        if (shards.isEmpty()) return;
        stepShards(level, caster, values, shards, shardParticle, 0);
    }

    /**
     * Advances every live shard by one step per tick. Shard is immutable, so each step builds a
     * fresh list for the next call, leaving out shards whose target fails m_6084_ and shards that
     * arrived. A failed caster check ends all shards at once.
     */
    private void stepShards(ServerLevel level, LivingEntity caster, ParamValues values,
                            List<Shard> shards, ParticleOptions shardParticle, int lifeTick) {
        if (!caster.m_6084_()) return;

        double speed = values.getFloat("shardSpeed", 1.3f);
        float turnStrength = values.getFloat("turnStrength", 0.3f);
        float collisionRadius = values.getFloat("collisionRadius", 1.3f);

        List<Shard> next = new ArrayList<>();
        for (Shard s : shards) {
            if (!s.target.m_6084_()) continue;  // target died - shard despawns
            Vec3 targetPos = s.target.m_20182_().m_82520_(0, 1.0, 0);
            HomingStepUtil.Step step = HomingStepUtil.step(s.pos, s.heading, targetPos, speed, turnStrength);
            Vec3 newPos = step.position;
            if (shardParticle != null) {
                level.m_8767_(shardParticle, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, 6, 0.1, 0.1, 0.1, 0.01);
            }
            // An arriving shard deals damage at its new position once and is then dropped.
            if (step.arrived) {
                BranchingParticleUtil.damageArea(level, caster, newPos, collisionRadius,
                        values.getFloat("shardDamage", 8.0f),
                        values.getString("school", "irons_spellbooks:evocation"));
            } else {
                next.add(new Shard(newPos, step.heading, s.target));
            }
        }
        int maxLife = Math.max(1, values.getInt("maxLifeTicks", 50));
        // lifeTick runs 0 through maxLife, so the default 50 allows 51 steps. After that,
        // remaining shards are not scheduled again and deal no damage.
        if (!next.isEmpty() && lifeTick < maxLife) {
            DelayedTaskScheduler.schedule(() -> stepShards(level, caster, values, next, shardParticle, lifeTick + 1), 1);
        }
    }

    private static final class Shard {
        final Vec3 pos;
        final Vec3 heading;
        final LivingEntity target;

        Shard(Vec3 pos, Vec3 heading, LivingEntity target) {
            this.pos = pos;
            this.heading = heading;
            this.target = target;
        }
    }
}
