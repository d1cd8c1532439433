/*
 * A spell template that judges a targeted point in repeated pulses and ends with a larger final
 * strike. cast resolves the point with range argument 16, shows two soul columns once, and starts
 * weigh at pulse 0. Each pulse draws a ring, damages an area of judgmentRadius, and schedules the
 * next pulse. On the last pulse, the final burst and damage run right away, with no extra delay.
 * Each pulse returns early once caster.m_6084_() is false.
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
import net.minecraft.world.phys.Vec3;

public class AnubisSoulJudgmentSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "anubis_soul_judgment"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Anubis' Soul Judgment"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("soulParticle", "minecraft:soul", "Soul Particle"),
                ParamDef.particleParam("chainParticle", "minecraft:soul_fire_flame", "Judgment Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("judgmentRadius", 6f, "Judgment Radius"),
                ParamDef.intParam("weighPulses", 4, "Weighing Pulses"),
                ParamDef.intParam("pulseDelayTicks", 12, "Pulse Delay"),
                ParamDef.floatParam("pulseDamage", 4f, "Soul Pulse Damage"),
                ParamDef.floatParam("finalDamage", 22f, "Final Judgment Damage")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override handles the cast, the columns are not shown and no pulses run.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 16f);
        ParticleOptions soul = SpellMakerUtil.resolveParticle(values.getResourceLocation("soulParticle", "minecraft:soul"));
        ParticleOptions chain = SpellMakerUtil.resolveParticle(values.getResourceLocation("chainParticle", "minecraft:soul_fire_flame"));
        if (soul != null) {
            // The two columns sit 3 to either side of the point along the first axis, raised by 2,
            // with a larger spread along the middle axis.
            level.m_8767_(soul, c.f_82479_ - 3, c.f_82480_ + 2, c.f_82481_, 70, 0.4, 1.5, 0.4, 0.02);
            level.m_8767_(soul, c.f_82479_ + 3, c.f_82480_ + 2, c.f_82481_, 70, 0.4, 1.5, 0.4, 0.02);
        }
        weigh(level, caster, values, c, soul, chain, 0);
    }

    private void weigh(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions soul, ParticleOptions chain, int pulse) {
        if (!caster.m_6084_()) return;
        // The radius and school are read again on each pulse, and the final strike uses the same
        // radius plus 2.
        float r = values.getFloat("judgmentRadius", 6f);
        String school = values.getString("school", "irons_spellbooks:ender");
        if (chain != null) {
            for (int i = 0; i < 36; i++) {
                // The 36 points are 10 degrees apart. Each pulse adds 0.3 radians of phase, which
                // shifts the ring between pulses.
                double a = i * Math.PI * 2 / 36.0 + pulse * 0.3;
                level.m_8767_(chain, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 1.0, c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
        }
        // This runs on every pulse, including the last, so on the final pulse the area is hit by
        // both the pulse call and the final call in the same tick.
        BranchingParticleUtil.damageArea(level, caster, c, r, values.getFloat("pulseDamage", 4f), school);
        int max = Math.max(1, values.getInt("weighPulses", 4));
        // weighPulses is clamped to at least 1. With the defaults 4 and 12, pulses run at ticks 0,
        // 12, 24 and 36, and the final judgment runs at tick 36 with the last pulse.
        if (pulse >= max - 1) {
            if (soul != null) level.m_8767_(soul, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 180, 3.0, 2.0, 3.0, 0.06);
            // The final area extends 2 beyond the pulse radius, so it is 8 with the default radius
            // of 6.
            BranchingParticleUtil.damageArea(level, caster, c, r + 2f,
                    values.getFloat("finalDamage", 22f), school);
            return;
        }
        DelayedTaskScheduler.schedule(
                () -> weigh(level, caster, values, c, soul, chain, pulse + 1),
                Math.max(1, values.getInt("pulseDelayTicks", 12)));
    }
}
