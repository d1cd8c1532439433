/*
 * Casts a series of expanding damage rings centred on where the caster stood at cast time. cast
 * clamps the pulse count and interval to at least 1 and fires pulse 0 at once. firePulse draws and
 * applies one ring, then schedules itself through DelayedTaskScheduler with the next index. The
 * chain runs until the index reaches the count or the caster check fails. Every parameter except
 * count and interval is re-read from values on each pulse.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A sequence of particle rings around the cast position, fired one after another with a fixed tick
 * delay; each ring is larger than the previous one and damages all living targets within its radius.
 */
public class PulseRingsSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "pulse_rings"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Pulse Rings"; }

    @Override
    public List<ParamDef> params() {
        // The ArrayList copy is needed because List.of is immutable and the shared spell-only
        // parameters are appended after the template's own.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:cloud", "Pulse Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("pulseCount", 4, "Number of Pulses"),
                ParamDef.floatParam("baseRadius", 3.0f, "Radius of First Pulse"),
                ParamDef.floatParam("radiusStep", 3.0f, "Radius Increase Per Pulse"),
                ParamDef.intParam("pulseIntervalTicks", 8, "Ticks Between Pulses"),
                ParamDef.floatParam("damagePerPulse", 5.0f, "Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override handles the cast, no ring is fired.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Captured once and passed to every scheduled pulse, so later rings stay centred on the
        // cast position even if the caster moves.
        Vec3 origin = caster.m_20182_();
        int pulseCount = Math.max(1, values.getInt("pulseCount", 4));
        int intervalTicks = Math.max(1, values.getInt("pulseIntervalTicks", 8));
        firePulse(level, caster, values, origin, 0, pulseCount, intervalTicks);
    }

    private void firePulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin,
                           int pulseIndex, int pulseCount, int intervalTicks) {
        // Ends the chain: the final ring still schedules a call with pulseIndex equal to
        // pulseCount, and that call returns here without drawing anything.
        if (!caster.m_6084_() || pulseIndex >= pulseCount) return;

        float baseRadius = values.getFloat("baseRadius", 3.0f);
        float radiusStep = values.getFloat("radiusStep", 3.0f);
        float damage = values.getFloat("damagePerPulse", 5.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:cloud"));

        // Grows linearly from the first ring; with defaults, pulses 0 to 3 get radii 3, 6, 9 and
        // 12.
        float radius = baseRadius + radiusStep * pulseIndex;

        if (particle != null) {
            // Four points per block of radius, with at least 8; radius 3 gives 12 points and
            // radius 12 gives 48.
            int segments = Math.max(8, (int) (radius * 4));
            for (int i = 0; i < segments; i++) {
                double ang = 2 * Math.PI * i / segments;
                Vec3 point = origin.m_82520_(Math.cos(ang) * radius, 0.0, Math.sin(ang) * radius);
                // One particle per point, lifted 0.1 above the origin height.
                level.m_8767_(particle, point.f_82479_, point.f_82480_ + 0.1, point.f_82481_, 1, 0, 0, 0, 0.0);
            }
        }

        // The box only gathers a cube of candidates; the m_82554_ test against radius below drops
        // those past the ring's reach.
        AABB area = new AABB(origin.f_82479_ - radius, origin.f_82480_ - radius, origin.f_82481_ - radius,
                origin.f_82479_ + radius, origin.f_82480_ + radius, origin.f_82481_ + radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                e -> e != caster && e.m_6084_());
        for (LivingEntity t : targets) {
            if (t.m_20182_().m_82554_(origin) <= radius) {
                SpellMakerUtil.applyDamage(level, caster, caster, t, damage, school, values);
            }
        }

        // Scheduled even after the last ring; the guard at the top turns that call into a no-op.
        DelayedTaskScheduler.schedule(
                () -> firePulse(level, caster, values, origin, pulseIndex + 1, pulseCount, intervalTicks),
                intervalTicks);
    }
}
