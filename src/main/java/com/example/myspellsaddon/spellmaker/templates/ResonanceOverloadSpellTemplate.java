/*
 * Casts a ring centred on a targeted point that pulses once per period, then finishes with a
 * single larger burst. The wobble of the ring grows with each pulse. cast resolves the point and
 * both particles once and passes them to pulse. pulse reschedules itself through
 * DelayedTaskScheduler with the period index raised by one until the last period, so every pulse
 * reuses the same centre and particles.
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

public class ResonanceOverloadSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "resonance_overload"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Resonance Overload"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("ringParticle", "minecraft:electric_spark", "Ring Particle"),
            ParamDef.particleParam("shatterParticle", "minecraft:end_rod", "Shatter Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("baseRadius", 3f, "Base Ring Radius"),
            ParamDef.floatParam("startAmplitude", 0.5f, "Starting Amplitude"),
            ParamDef.floatParam("growthPerPeriod", 0.6f, "Amplitude Growth Per Period"),
            ParamDef.intParam("periodTicks", 10, "Ticks Per Period"),
            ParamDef.intParam("periodCount", 5, "Number Of Periods Before Overload"),
            ParamDef.floatParam("ringDamage", 3f, "Per-Period Ring Damage"),
            ParamDef.floatParam("shatterRadius", 7f, "Shatter Radius"),
            ParamDef.floatParam("shatterDamage", 28f, "Shatter Damage")
        ));
        // The shared spell-only parameters follow the template's own parameters in the returned
        // list.
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports that it handled the cast, no ring is started.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The centre is fixed here with 18f as the distance argument, so later pulses stay put
        // even if the caster moves.
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18f);
        ParticleOptions ring = SpellMakerUtil.resolveParticle(values.getResourceLocation("ringParticle", "minecraft:electric_spark"));
        ParticleOptions shatter = SpellMakerUtil.resolveParticle(values.getResourceLocation("shatterParticle", "minecraft:end_rod"));
        pulse(level, caster, values, c, ring, shatter, 0);
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions ring, ParticleOptions shatter, int period) {
        // When caster.m_6084_() is false, the chain ends here and the final shatter never happens.
        if (!caster.m_6084_()) return;
        double baseR = values.getFloat("baseRadius", 3f);
        // Amplitude grows linearly with the period index: with defaults it is 0.5 at period 0 and
        // 0.5 + 4 * 0.6 = 2.9 at period 4.
        double amplitude = values.getFloat("startAmplitude", 0.5f) + period * values.getFloat("growthPerPeriod", 0.6f);

        // 36 points, one every 10 degrees around the circle.
        for (int i = 0; i < 36; i++) {
            double a = (i * Math.PI * 2) / 36;
            // sin(4a + period) gives four lobes per circle, and adding the period shifts their
            // phase each pulse. With baseR 3 and amplitude 2.9, r swings between 0.1 and 5.9.
            double wobble = amplitude * Math.sin(a * 4 + period);
            double r = baseR + wobble;
            if (ring != null) level.m_8767_(ring, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 1.2, c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        // The damage radius baseR + amplitude matches the widest point the wobble can reach, so
        // the outer lobes are covered. Every pulse deals this damage, including the last.
        BranchingParticleUtil.damageArea(level, caster, c, baseR + amplitude, values.getFloat("ringDamage", 3f), values.getString("school", "irons_spellbooks:evocation"));

        // Clamped to at least 1, so a zero or negative count gives one pulse that overloads at
        // once.
        int periods = Math.max(1, values.getInt("periodCount", 5));
        // With 5 periods, indices run 0 to 4 and index 4 overloads, so the final pulse deals both
        // ring damage and shatter damage.
        if (period >= periods - 1) {
            // The horizontal spread is 0.4 of shatterRadius, which is 2.8 blocks for the default
            // 7.
            if (shatter != null) level.m_8767_(shatter, c.f_82479_, c.f_82480_ + 1.2, c.f_82481_, 200, values.getFloat("shatterRadius", 7f) * 0.4f, 1.5, values.getFloat("shatterRadius", 7f) * 0.4f, 0.12);
            BranchingParticleUtil.damageArea(level, caster, c, values.getFloat("shatterRadius", 7f), values.getFloat("shatterDamage", 28f), values.getString("school", "irons_spellbooks:evocation"));
            return;
        }

        // The delay is clamped to at least one tick.
        DelayedTaskScheduler.schedule(() -> pulse(level, caster, values, c, ring, shatter, period + 1), Math.max(1, values.getInt("periodTicks", 10)));
    }
}
