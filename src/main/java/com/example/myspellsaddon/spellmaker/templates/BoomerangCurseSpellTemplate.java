/*
 * Sends a homing particle blade from the caster to one nearby entity and back, striking harder on
 * each pass. cast picks the target and starts outboundLeg. Each leg advances one HomingStepUtil
 * step and reschedules itself one tick later, carrying the blade position, heading, pass number
 * and a per-leg tick count. On arrival outboundLeg deals area damage and then either ends or hands
 * off to returnLeg, which on reaching the caster starts the next outbound leg if the target still
 * passes m_6084_. A leg that has not arrived within maxLegTicks ends the whole effect.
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

public class BoomerangCurseSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "boomerang_curse";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Boomerang Curse";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("bladeParticle", "minecraft:soul_fire_flame", "Blade Particle"),
                ParamDef.particleParam("hitParticle", "minecraft:crit", "Hit Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("acquireRange", 18.0F, "Target Acquire Range"),
                ParamDef.floatParam("bladeSpeed", 1.6F, "Blade Speed (Blocks/Tick)"),
                ParamDef.floatParam("turnStrength", 0.3F, "Turn Strength (0-1)"),
                ParamDef.intParam("passCount", 3, "Number Of Passes"),
                ParamDef.floatParam("baseDamage", 5.0F, "Base Pass Damage"),
                ParamDef.floatParam("damagePerPass", 3.0F, "Extra Damage Per Pass"),
                ParamDef.intParam("maxLegTicks", 40, "Max Ticks Per Leg"),
                ParamDef.floatParam("collisionRadius", 1.4F, "Blade Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        ParticleOptions blade = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("bladeParticle", "minecraft:soul_fire_flame"));
        ParticleOptions hit = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("hitParticle", "minecraft:crit"));
        // The blade starts 1.2 above the caster's position, the same offset returnLeg aims back
        // at.
        Vec3 origin = caster.m_20182_().m_82520_(0.0, 1.2, 0.0);
        // With no entity in range the cast does nothing, not even particles.
        LivingEntity target = acquireTarget(level, caster, origin, values.getFloat("acquireRange", 18.0F));
        if (target == null) {
            return;
        }
        // The first heading points straight at the target raised by 1.0, so turnStrength only
        // matters once the target moves.
        Vec3 initialHeading = target.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82546_(origin).m_82541_();
        outboundLeg(level, caster, values, origin, initialHeading, target, blade, hit, 0, 0);
    }

    private void outboundLeg(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 currentPos,
                             Vec3 heading, LivingEntity target, ParticleOptions blade, ParticleOptions hit,
                             int pass, int tick) {
        // Either entity failing m_6084_ stops this leg and every later pass.
        if (!caster.m_6084_() || !target.m_6084_()) {
            return;
        }
        Vec3 targetPos = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
        // step.heading is passed to the next call, so the blade turns gradually toward a moving
        // target instead of snapping onto it.
        HomingStepUtil.Step step = HomingStepUtil.step(currentPos, heading, targetPos,
                values.getFloat("bladeSpeed", 1.6F), values.getFloat("turnStrength", 0.3F));
        Vec3 nextPos = step.position;
        if (blade != null) {
            level.m_8767_(blade, nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, 8, 0.1, 0.1, 0.1, 0.01);
        }
        if (step.arrived) {
            // Damage grows linearly with the zero-based pass: with the defaults, 5, 8 and 11 for
            // passes 0, 1 and 2.
            float damage = values.getFloat("baseDamage", 5.0F) + pass * values.getFloat("damagePerPass", 3.0F);
            if (hit != null) {
                level.m_8767_(hit, nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, 25, 0.3, 0.3, 0.3, 0.03);
            }
            // Direct hit checks every pass.
            BranchingParticleUtil.damageArea(level, caster, nextPos,
                    values.getFloat("collisionRadius", 1.4F), damage,
                    values.getString("school", "irons_spellbooks:ender"));
            // passCount is clamped to at least 1; with the default 3 the hit on pass 2 ends the
            // chain, and a value of 1 or less gives a single hit with no return.
            int passes = Math.max(1, values.getInt("passCount", 3));
            if (pass >= passes - 1) {
                return;
            }
            Vec3 returnHeading = caster.m_20182_().m_82520_(0.0, 1.2, 0.0).m_82546_(nextPos).m_82541_();
            // Each leg restarts its tick counter at 0, so maxLegTicks limits every leg separately
            // rather than the whole flight.
            DelayedTaskScheduler.schedule(
                    () -> returnLeg(level, caster, values, nextPos, returnHeading, target, blade, hit, pass, 0), 1);
            return;
        }
        // Running out of ticks without arriving abandons the blade silently, with no damage and no
        // return.
        int maxTicks = Math.max(1, values.getInt("maxLegTicks", 40));
        if (tick >= maxTicks) {
            return;
        }
        DelayedTaskScheduler.schedule(
                () -> outboundLeg(level, caster, values, nextPos, step.heading, target,
                        blade, hit, pass, tick + 1), 1);
    }

    private void returnLeg(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 currentPos,
                           Vec3 heading, LivingEntity target, ParticleOptions blade, ParticleOptions hit,
                           int pass, int tick) {
        // Only the caster is checked while returning; the target's state matters only on arrival.
        if (!caster.m_6084_()) {
            return;
        }
        Vec3 casterPos = caster.m_20182_().m_82520_(0.0, 1.2, 0.0);
        HomingStepUtil.Step step = HomingStepUtil.step(currentPos, heading, casterPos,
                values.getFloat("bladeSpeed", 1.6F), values.getFloat("turnStrength", 0.3F));
        Vec3 nextPos = step.position;
        if (blade != null) {
            level.m_8767_(blade, nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, 8, 0.1, 0.1, 0.1, 0.01);
        }
        if (step.arrived) {
            // If the target fails m_6084_ by the time the blade is back, the chain simply ends.
            if (target.m_6084_()) {
                Vec3 outHeading = target.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82546_(nextPos).m_82541_();
                // pass + 1 here is the only place the pass number advances, so each full round
                // trip raises the next hit's damage.
                DelayedTaskScheduler.schedule(
                        () -> outboundLeg(level, caster, values, nextPos, outHeading, target, blade, hit, pass + 1, 0), 1);
            }
            return;
        }
        int maxTicks = Math.max(1, values.getInt("maxLegTicks", 40));
        if (tick >= maxTicks) {
            return;
        }
        DelayedTaskScheduler.schedule(
                () -> returnLeg(level, caster, values, nextPos, step.heading, target, blade, hit, pass, tick + 1), 1);
    }

    /**
     * Searches a cube of half-size range around origin and returns the first entity the query
     * lists, with no sorting by distance, or null when none qualify.
     */
    private LivingEntity acquireTarget(ServerLevel level, LivingEntity caster, Vec3 origin, double range) {
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class,
                new AABB(origin.f_82479_ - range, origin.f_82480_ - range, origin.f_82481_ - range,
                        origin.f_82479_ + range, origin.f_82480_ + range, origin.f_82481_ + range),
                e -> e != caster && e.m_6084_());
        return nearby.stream().findFirst().orElse(null);
    }
}
