/*
 * Casts a swarm of bolts that scatter outward around the caster and then, after a delay, home in
 * one step per tick on the first living non-caster entity found near each bolt. cast builds the
 * starting Bolt list and schedules stepBolts. Each stepBolts call moves every bolt, damages an
 * area where a bolt arrives, and reschedules itself one tick later with a fresh list of the
 * surviving bolts, so no scheduled call shares a list that is being changed. The chain ends when
 * the caster is no longer alive, every bolt has struck, or lifeTick reaches maxLifeTicks.
 */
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
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LocustSwarmHomingSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper clamp for boltCount in cast. It bounds the per-tick loop and the number of area
     * queries each tick.
     */
    private static final int MAX_BOLT_COUNT = 40;

    /**
     * Position and direction of one bolt for one tick. stepBolts builds new instances instead of
     * changing these.
     */
    private static final class Bolt {
        final Vec3 pos;
        final Vec3 heading;
        Bolt(Vec3 pos, Vec3 heading) { this.pos = pos; this.heading = heading; }
    }

    @Override public String id() { return "locust_swarm_homing"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Locust Swarm Homing"; }
    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("boltParticle", "minecraft:electric_spark", "Bolt Particle"),
                ParamDef.particleParam("impactParticle", "minecraft:crit", "Impact Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("boltCount", 14, "Bolt Count"),
                ParamDef.floatParam("scatterDistance", 4.0F, "Initial Scatter Distance"),
                ParamDef.floatParam("acquireRange", 16.0F, "Target Acquire Range"),
                ParamDef.floatParam("boltSpeed", 1.4F, "Bolt Speed (Blocks/Tick)"),
                ParamDef.floatParam("turnStrength", 0.30F, "Turn Strength (0-1)"),
                ParamDef.intParam("maxLifeTicks", 40, "Max Bolt Lifetime"),
                ParamDef.intParam("scatterDelayTicks", 4, "Delay Before Homing Begins"),
                ParamDef.floatParam("boltDamage", 5.0F, "Per-Bolt Impact Damage"),
                ParamDef.floatParam("collisionRadius", 1.2F, "Bolt Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports success it replaces the whole cast, so nothing
        // below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions boltParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("boltParticle", "minecraft:electric_spark"));
        ParticleOptions impact = SpellMakerUtil.resolveParticle(values.getResourceLocation("impactParticle", "minecraft:crit"));
        Vec3 origin = caster.m_20182_().m_82520_(0.0, 1.2, 0.0);
        // The count is clamped to 1..MAX_BOLT_COUNT, so zero or negative input still gives one
        // bolt and the angle division below never divides by zero.
        int count = Math.min(MAX_BOLT_COUNT, Math.max(1, values.getInt("boltCount", 14)));
        double scatter = values.getFloat("scatterDistance", 4.0F);
        List<Bolt> bolts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Bolts are spread evenly around a circle, each with up to 0.3 rad of jitter. With 14
            // bolts the base spacing is 2π/14 ≈ 0.449 rad, which is larger than the jitter, so
            // neighbours never swap order.
            double a = i * Math.PI * 2.0 / count + level.f_46441_.m_188500_() * 0.3;
            // The radial distance is 60% to just under 100% of scatterDistance, for example 2.4 to
            // under 4.0 blocks at the default 4.0.
            double d = scatter * (0.6 + level.f_46441_.m_188500_() * 0.4);
            // The vertical offset falls between -1 and just under +1 block.
            Vec3 scatterPos = origin.m_82520_(Math.cos(a) * d, (level.f_46441_.m_188500_() - 0.5) * 2.0, Math.sin(a) * d);
            // The starting heading points from the origin to the scatter point, so a bolt that
            // finds a target starts turning from an outward direction.
            Vec3 outwardHeading = scatterPos.m_82546_(origin).m_82541_();
            bolts.add(new Bolt(scatterPos, outwardHeading));
            if (boltParticle != null) {
                // Draws an 8-sample line from the origin to each scatter point to show the bolt
                // flying out.
                BranchingParticleUtil.drawPath(level, boltParticle, t -> origin.m_165921_(scatterPos, t), 8);
            }
        }
        // Homing starts after scatterDelayTicks, and after at least one tick. From here on cast no
        // longer touches the bolts list.
        DelayedTaskScheduler.schedule(() -> stepBolts(level, caster, values, bolts, boltParticle, impact, 0), Math.max(1, values.getInt("scatterDelayTicks", 4)));
    }

    private void stepBolts(ServerLevel level, LivingEntity caster, ParamValues values, List<Bolt> bolts, ParticleOptions boltParticle, ParticleOptions impact, int lifeTick) {
        // Dropping the scheduled call here is what ends the chain once the caster is dead or no
        // bolts remain.
        if (!caster.m_6084_() || bolts.isEmpty()) return;
        double range = values.getFloat("acquireRange", 16.0F);
        double speed = values.getFloat("boltSpeed", 1.4F);
        float turnStrength = values.getFloat("turnStrength", 0.30F);
        float collisionRadius = values.getFloat("collisionRadius", 1.2F);

        List<Bolt> next = new ArrayList<>();
        for (Bolt b : bolts) {
            // Takes the first living entity other than the caster inside a cube with half-width
            // acquireRange around the bolt. This is not the nearest entity, so the choice depends
            // on the order of the query result.
            LivingEntity target = level.m_6443_(LivingEntity.class,
                            new AABB(b.pos.f_82479_ - range, b.pos.f_82480_ - range, b.pos.f_82481_ - range, b.pos.f_82479_ + range, b.pos.f_82480_ + range, b.pos.f_82481_ + range),
                            e -> e != caster && e.m_6084_())
                    .stream().findFirst().orElse(null);

            Vec3 newPos;
            Vec3 newHeading;
            boolean hit = false;
            if (target != null) {
                // Aims one block above the target's position.
                Vec3 targetPos = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
                HomingStepUtil.Step step = HomingStepUtil.step(b.pos, b.heading, targetPos, speed, turnStrength);
                newPos = step.position;
                newHeading = step.heading;
                hit = step.arrived;
            } else {
                newPos = b.pos;
                newHeading = b.heading;
            }
            if (boltParticle != null) {
                level.m_8767_(boltParticle, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, 6, 0.1, 0.1, 0.1, 0.01);
            }
            // A bolt that arrives deals area damage of radius collisionRadius at its new position
            // and is dropped. Every other bolt is carried into next.
            if (hit) {
                if (impact != null) {
                    level.m_8767_(impact, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, 18, 0.3, 0.3, 0.3, 0.03);
                }
                BranchingParticleUtil.damageArea(level, caster, newPos, collisionRadius, values.getFloat("boltDamage", 5.0F), values.getString("school", "irons_spellbooks:evocation"));
            } else {
                next.add(new Bolt(newPos, newHeading));
            }
        }

        int maxLife = Math.max(1, values.getInt("maxLifeTicks", 40));
        // lifeTick starts at 0 and is checked after the move, so the default 40 gives 41 steps
        // before any remaining bolts simply stop.
        if (next.isEmpty() || lifeTick >= maxLife) return;
        DelayedTaskScheduler.schedule(() -> stepBolts(level, caster, values, next, boltParticle, impact, lifeTick + 1), 1);
    }
}
