/*
 * Turns a horizontal cone around an arc over a set number of ticks, drawing the beam every tick
 * and damaging whatever sits inside the cone at a fixed interval. cast reads the caster's yaw
 * once. tick reschedules itself one tick later with age increased and works out each heading from
 * that fixed starting yaw, so turning the caster does not steer the sweep. The origin, however, is
 * read from the caster on every tick. checkCone runs the hit test for one heading, and yawToVector
 * converts degrees into a horizontal unit vector.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RotatingConeSweepSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "rotating_cone_sweep"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Rotating Cone Sweep"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", "minecraft:flame", "Sweep Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
            ParamDef.floatParam("range", 10f, "Sweep Range"),
            ParamDef.floatParam("coneHalfAngleDegrees", 20f, "Cone Half-Angle (degrees)"),
            ParamDef.floatParam("sweepArcDegrees", 360f, "Total Arc Swept Over the Duration"),
            ParamDef.intParam("sweepDurationTicks", 60, "Sweep Duration (ticks)"),
            ParamDef.floatParam("damagePerTick", 2f, "Damage Per Contact Tick"),
            ParamDef.intParam("damageIntervalTicks", 4, "How Often Contact Damage Applies"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // The shared spell-only parameters follow the template's own parameters.
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float startYaw = caster.m_146908_();
        // Clamped to at least 1 so that age / durationTicks in tick never divides by zero.
        int durationTicks = Math.max(1, values.getInt("sweepDurationTicks", 60));
        tick(level, caster, values, startYaw, durationTicks, 0);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues values, float startYaw, int durationTicks, int age) {
        // Age runs from 0 to durationTicks - 1, so the sweep makes exactly durationTicks calls
        // unless caster.m_6084_() turns false first.
        if (!caster.m_6084_() || age >= durationTicks) return;

        float sweepArcDegrees = values.getFloat("sweepArcDegrees", 360f);
        float progress = Mth.m_14036_((float) age / durationTicks, 0f, 1f);
        // The arc is centred on the starting yaw. At defaults, age 0 gives start - 180 and the
        // last age, 59, gives start - 180 + 360 * 59/60 = start + 174, so the final heading falls
        // one step short of the full arc.
        float currentYaw = startYaw - (sweepArcDegrees * 0.5f) + (sweepArcDegrees * progress);
        Vec3 origin = caster.m_146892_();
        Vec3 forward = yawToVector(currentYaw);
        float range = values.getFloat("range", 10f);

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:flame"));
        // Draws from the origin out to range blocks along the current heading, with 10 as the
        // point-count argument.
        if (particle != null) SpellMakerUtil.spawnParticleLine(level, particle, origin, origin.m_82549_(forward.m_82490_(range)), 10);

        int damageIntervalTicks = Math.max(1, values.getInt("damageIntervalTicks", 4));
        // With interval 4 and duration 60, cone checks fall on ages 0, 4, ..., 56, which is 15
        // checks.
        if (age % damageIntervalTicks == 0) checkCone(level, caster, values, origin, forward, range);

        DelayedTaskScheduler.schedule(() -> tick(level, caster, values, startYaw, durationTicks, age + 1), 1);
    }

    private void checkCone(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, Vec3 forward, float range) {
        float coneHalfAngle = values.getFloat("coneHalfAngleDegrees", 20f);
        float damagePerTick = values.getFloat("damagePerTick", 2f);
        String school = values.getString("school", "irons_spellbooks:fire");
        // A cube with half-size range serves as a coarse search; the exact distance and angle
        // tests follow in the loop.
        AABB bounds = new AABB(origin.f_82479_ - range, origin.f_82480_ - range, origin.f_82481_ - range, origin.f_82479_ + range, origin.f_82480_ + range, origin.f_82481_ + range);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, bounds, e -> e != caster && e.m_6084_())) {
            // The offset runs from the origin to target.m_20191_().m_82399_(), so it can have a
            // vertical part even though forward is always level.
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(origin);
            double dist = toTarget.m_82553_();
            // Targets beyond range are dropped, and near-zero offsets are skipped so that a zero
            // vector is never normalised.
            if (dist > range || dist < 0.0001) continue;
            // The dot product is clamped to [-1, 1] because rounding can push it slightly outside,
            // which would make acos return NaN. Since toTarget keeps its height, a target far
            // above or below the beam falls outside the cone.
            double angleBetween = Math.toDegrees(Math.acos(Mth.m_14008_(forward.m_82541_().m_82526_(toTarget.m_82541_()), -1.0, 1.0)));
            // Damage lands once per check, not once per tick, and the same target is hit again on
            // every check while it stays inside the cone.
            if (angleBetween <= coneHalfAngle) SpellMakerUtil.applyDamage(level, caster, caster, target, damagePerTick, school, values);
        }
    }

    /**
     * Yaw 0 maps to (0, 0, 1) and yaw 90 maps to (-1, 0, 0), so a growing yaw turns from +z toward
     * -x.
     */
    private Vec3 yawToVector(float yawDeg) {
        double rad = Math.toRadians(yawDeg);
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad));
    }
}
