/*
 * Runs a chain of blade strikes on a nearby entity, ending in one heavier charge strike. cast
 * fixes a first origin 1.2 blocks above the caster and resolves both particles once. rampUp then
 * runs one stage and schedules itself with stage + 1 after stageDelayTicks. On the last stage it
 * instead schedules the final charge. Each stage picks its target again, so strikes can land on
 * different entities, and the charge goes to whatever the last stage found.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GyroLockOverdriveSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "gyro_lock_overdrive"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Gyro Lock Overdrive"; }

    @Override public List<ParamDef> params() {
        // The template's own tunables; the shared spell-only entries are appended after them.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("bladeParticle", "minecraft:sweep_attack", "Blade Particle"),
                ParamDef.particleParam("lockParticle", "minecraft:electric_spark", "Lock-On Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("rpmStages", 3, "RPM Stages"),
                ParamDef.floatParam("lockRange", 10f, "Lock-On Range"),
                ParamDef.floatParam("stageDamage", 6f, "Homing Strike Damage"),
                ParamDef.intParam("stageDelayTicks", 6, "Stage Delay"),
                ParamDef.floatParam("chargeDamage", 22f, "Overdrive Charge Damage"),
                ParamDef.floatParam("collisionRadius", 2.5f, "Overdrive Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Used only by stage 0; each later stage gets an origin computed from the caster's
        // position when that stage runs.
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        // Resolved once and reused by every stage and the charge; a null particle only skips that
        // visual.
        ParticleOptions blade = SpellMakerUtil.resolveParticle(values.getResourceLocation("bladeParticle", "minecraft:sweep_attack"));
        ParticleOptions lock = SpellMakerUtil.resolveParticle(values.getResourceLocation("lockParticle", "minecraft:electric_spark"));

        rampUp(level, caster, values, origin, blade, lock, 0);
    }

    /** One RPM stage: strikes the first target in range, then schedules the next stage or the final charge. */
    private void rampUp(ServerLevel level, LivingEntity caster, ParamValues values,
                        Vec3 origin, ParticleOptions blade, ParticleOptions lock, int stage) {
        // A dead caster ends the chain here, with no strike, no further stages and no charge.
        if (!caster.m_6084_()) return;
        double range = values.getFloat("lockRange", 10f);
        Vec3 casterPos = caster.m_20182_();
        // Takes the first living non-caster entity the cube query returns within lockRange on each
        // axis. No distance sorting is done, so it is not necessarily the nearest, and the cube
        // reaches farther along diagonals than a sphere of the same range.
        LivingEntity target = level.m_6443_(LivingEntity.class,
                        new AABB(casterPos.f_82479_ - range, casterPos.f_82480_ - range, casterPos.f_82481_ - range,
                                casterPos.f_82479_ + range, casterPos.f_82480_ + range, casterPos.f_82481_ + range), e -> e != caster && e.m_6084_())
                .stream().findFirst().orElse(null);

        // With no target the stage still counts, and the chain moves on.
        if (target != null) {
            Vec3 tPos = target.m_20182_().m_82520_(0, 1.0, 0);
            if (lock != null) level.m_8767_(lock, tPos.f_82479_, tPos.f_82480_, tPos.f_82481_, 20, 0.3, 0.3, 0.3, 0.02);
            // The blade trail follows the straight line from origin to a point 1 block above the
            // target's feet, with t running from origin to tPos.
            if (blade != null) BranchingParticleUtil.drawPath(level, blade, t -> origin.m_165921_(tPos, t), 12);
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("stageDamage", 6f),
                    values.getString("school", "irons_spellbooks:evocation"), false, 0, 0);
        }

        // Clamped to at least 1. A count of 1 makes stage 0 the last and goes straight to the
        // charge, while the default 3 runs stages 0, 1 and 2 and then the charge.
        int stages = Math.max(1, values.getInt("rpmStages", 3));
        if (stage >= stages - 1) {
            // The charge fires stageDelayTicks after the last stage, using that stage's target.
            DelayedTaskScheduler.schedule(() -> {
                // Recomputed from where the caster stands when the charge fires.
                Vec3 finalOrigin = caster.m_20182_().m_82520_(0, 1.2, 0);
                // If the last stage found no target, or it has died since, the charge hits around
                // the caster instead, with the radius enlarged by 0.5, so the default 2.5 becomes
                // 3.0.
                if (target != null && target.m_6084_()) {
                    Vec3 tPos = target.m_20182_().m_82520_(0, 1.0, 0);
                    if (blade != null) {
                        BranchingParticleUtil.drawPath(level, blade, t -> finalOrigin.m_165921_(tPos, t), 24);
                        level.m_8767_(blade, tPos.f_82479_, tPos.f_82480_, tPos.f_82481_, 60, 0.5, 0.5, 0.5, 0.05);
                    }
                    BranchingParticleUtil.damageArea(level, caster, tPos, values.getFloat("collisionRadius", 2.5f),
                            values.getFloat("chargeDamage", 22f), values.getString("school", "irons_spellbooks:evocation"));
                } else {
                    BranchingParticleUtil.damageArea(level, caster, finalOrigin, values.getFloat("collisionRadius", 2.5f) + 0.5f,
                            values.getFloat("chargeDamage", 22f), values.getString("school", "irons_spellbooks:evocation"));
                }
            }, Math.max(1, values.getInt("stageDelayTicks", 6)));
            return;
        }
        // The next stage's origin is computed when its task runs, and the delay is clamped to at
        // least 1 tick.
        DelayedTaskScheduler.schedule(() -> rampUp(level, caster, values, caster.m_20182_().m_82520_(0, 1.2, 0), blade, lock, stage + 1),
                Math.max(1, values.getInt("stageDelayTicks", 6)));
    }
}
