/*
 * Fires a bolt that homes from target to target, one step per server tick. cast picks the first
 * target and starts homeToward, which moves the bolt with HomingStepUtil.step and then schedules
 * itself again through DelayedTaskScheduler with a one-tick delay. On arrival it deals splash
 * damage that grows with each hit, records the target, looks for an unhit entity near the impact
 * point and starts a new leg. All chain state travels in the method arguments rather than in
 * fields, so concurrent casts do not share anything.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A homing bolt that steers toward a target one step per tick. After each
 * hit it re-aims at the next living entity within range that it has not hit
 * yet. Each successive hit escalates the splash damage.
 */
public class ChainHomingRicochetSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "chain_homing_ricochet"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Chain Homing Ricochet"; }

    @Override
    public List<ParamDef> params() {
        // List.of is immutable, so it is copied into an ArrayList before the shared spell
        // parameters are appended.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("boltParticle", "minecraft:electric_spark", "Bolt Particle"),
                ParamDef.particleParam("chainParticle", "minecraft:crit", "Chain Hit Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("acquireRange", 20f, "Target Acquire Range"),
                ParamDef.floatParam("boltSpeed", 1.8f, "Bolt Speed (Blocks/Tick)"),
                ParamDef.floatParam("turnStrength", 0.35f, "Turn Strength (0-1)"),
                ParamDef.intParam("maxLegTicks", 30, "Max Ticks Per Leg"),
                ParamDef.intParam("maxChainHits", 6, "Max Chain Hits"),
                ParamDef.floatParam("baseDamage", 4.0f, "Base Hit Damage"),
                ParamDef.floatParam("damagePerHit", 2.5f, "Extra Damage Per Chain Hit"),
                ParamDef.floatParam("collisionRadius", 1.3f, "Bolt Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When a bound spell handles the cast, the homing bolt is never launched.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        ParticleOptions bolt = SpellMakerUtil.resolveParticle(v.getResourceLocation("boltParticle", "minecraft:electric_spark"));
        ParticleOptions chain = SpellMakerUtil.resolveParticle(v.getResourceLocation("chainParticle", "minecraft:crit"));
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);

        LivingEntity first = acquireNext(level, caster, origin, v.getFloat("acquireRange", 20f), new HashSet<>());
        // With no living non-caster entity in range, the cast does nothing.
        if (first == null) return;

        Vec3 initialHeading = first.m_20182_().m_82520_(0, 1.0, 0).m_82546_(origin).m_82541_();
        // The first leg starts with an empty hit set, hitIndex 0 and tick 0.
        homeToward(level, caster, v, origin, initialHeading, first, new HashSet<>(), bolt, chain, 0, 0);
    }

    /**
     * hitIndex counts the hits already landed in this chain, and tick counts the steps taken in
     * the current leg. Each call performs one step and schedules at most one follow-up call.
     */
    private void homeToward(ServerLevel level, LivingEntity caster, ParamValues v,
                            Vec3 pos, Vec3 heading, LivingEntity target,
                            Set<LivingEntity> hitAlready, ParticleOptions bolt, ParticleOptions chain,
                            int hitIndex, int tick) {
        // If the caster or the current target is dead, the chain ends without looking for another
        // target.
        if (!caster.m_6084_() || !target.m_6084_()) return;

        // The aim point is re-read on every step, so the bolt follows a target that moves.
        Vec3 targetPos = target.m_20182_().m_82520_(0, 1.0, 0);
        double speed = v.getFloat("boltSpeed", 1.8f);

        HomingStepUtil.Step step = HomingStepUtil.step(
                pos, heading, targetPos, speed, v.getFloat("turnStrength", 0.35f));
        Vec3 nextPos = step.position;

        if (bolt != null) level.m_8767_(bolt, nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, 8, 0.1, 0.1, 0.1, 0.01);

        if (step.arrived) {
            // Damage grows linearly with hitIndex. With the defaults, the first hit deals 4.0 and
            // the third hit (hitIndex 2) deals 4.0 + 2 × 2.5 = 9.0.
            float damage = v.getFloat("baseDamage", 4.0f) + hitIndex * v.getFloat("damagePerHit", 2.5f);
            if (chain != null) level.m_8767_(chain, nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, 22, 0.3, 0.3, 0.3, 0.03);
            BranchingParticleUtil.damageArea(level, caster, nextPos, v.getFloat("collisionRadius", 1.3f),
                    damage, v.getString("school", "irons_spellbooks:lightning"));
            // The set is copied, so every leg owns its own hit set and earlier scheduled calls
            // never see later additions.
            Set<LivingEntity> updatedHits = new HashSet<>(hitAlready);
            updatedHits.add(target);

            // The limit is clamped to at least 1. With 6, the call at hitIndex 5 is the last,
            // giving six hits in total.
            int maxHits = Math.max(1, v.getInt("maxChainHits", 6));
            if (hitIndex + 1 >= maxHits) return;  // Chain exhausted.

            // The search is centred on the impact point and skips every entity already hit. It
            // returns the first match the query yields, which is not necessarily the nearest one.
            LivingEntity nextTarget = acquireNext(level, caster, nextPos,
                    v.getFloat("acquireRange", 20f), updatedHits);
            if (nextTarget == null) return;

            Vec3 nextHeading = nextTarget.m_20182_().m_82520_(0, 1.0, 0).m_82546_(nextPos).m_82541_();
            // The new leg resets tick to 0 and advances hitIndex, so the per-leg timeout starts
            // fresh.
            DelayedTaskScheduler.schedule(() -> homeToward(level, caster, v, nextPos,
                    nextHeading, nextTarget, updatedHits, bolt, chain, hitIndex + 1, 0), 1);
            return;
        }

        int maxTicks = Math.max(1, v.getInt("maxLegTicks", 30));
        // Because tick starts at 0 and is checked after the step, a leg runs maxTicks + 1 steps,
        // which is 31 with the default of 30. It then ends silently without dealing damage.
        if (tick >= maxTicks) return;

        DelayedTaskScheduler.schedule(() -> homeToward(level, caster, v, nextPos,
                step.heading, target, hitAlready, bolt, chain, hitIndex, tick + 1), 1);
    }

    /**
     * Searches a cube of half-size range around pos rather than a sphere. It returns null when no
     * living entity other than the caster and those in exclude is inside.
     */
    private LivingEntity acquireNext(ServerLevel level, LivingEntity caster, Vec3 pos, double range, Set<LivingEntity> exclude) {
        return level.m_6443_(LivingEntity.class,
                        new AABB(pos.f_82479_ - range, pos.f_82480_ - range, pos.f_82481_ - range,
                                pos.f_82479_ + range, pos.f_82480_ + range, pos.f_82481_ + range),
                        e -> e != caster && e.m_6084_() && !exclude.contains(e))
                .stream().findFirst().orElse(null);
    }
}
