/*
 * Runs a timed tentacle animation around the targeted point as a chain of self-scheduled steps.
 * cast turns periodTicks × swayCycles into a tick budget and makes the first sway call at tick 0.
 * Each sway call draws every tentacle from a fixed base ring to a swaying tip and damages around
 * the tips. It then either queues the next call stepDelayTicks later or, once tick reaches the
 * budget, fires the final strike at the center. The chain ends without a strike if the caster
 * check fails at the start of any step.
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

public class KrakenTentacleSwaySpellTemplate implements SpellMakerTemplate {
    private static final int MAX_TENTACLE_COUNT = 32;

    @Override public String id() { return "kraken_tentacle_sway"; }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override public String displayName() { return "Kraken Tentacle Sway"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("tentacleParticle", "minecraft:squid_ink", "Tentacle Particle"),
                ParamDef.particleParam("strikeParticle", "minecraft:bubble_pop", "Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("tentacleCount", 6, "Tentacle Count"),
                ParamDef.floatParam("baseRadius", 5.0F, "Tentacle Base Radius"),
                ParamDef.floatParam("swayAmplitude", 2.0F, "Sway Amplitude"),
                ParamDef.intParam("periodTicks", 16, "Sway Period Ticks"),
                ParamDef.intParam("swayCycles", 2, "Number Of Sway Cycles"),
                ParamDef.intParam("stepDelayTicks", 2, "Sim Step Delay"),
                ParamDef.floatParam("swayDamage", 2.5F, "Per-Tick Sway Damage"),
                ParamDef.floatParam("strikeDamage", 22.0F, "Final Strike Damage"),
                ParamDef.floatParam("strikeRadius", 4.0F, "Final Strike Radius"),
                ParamDef.floatParam("collisionRadius", 1.0F, "Tentacle Tip Collision Thickness")));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) {
            return;
        }

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18.0F);
        ParticleOptions tentacle = SpellMakerUtil.resolveParticle(params.getResourceLocation("tentacleParticle", "minecraft:squid_ink"));
        ParticleOptions strike = SpellMakerUtil.resolveParticle(params.getResourceLocation("strikeParticle", "minecraft:bubble_pop"));

        int period = Math.max(1, params.getInt("periodTicks", 16));
        int cycles = Math.max(1, params.getInt("swayCycles", 2));
        // The defaults give 16 × 2 = 32 ticks. With the default step of 2, calls run at ticks 0,
        // 2, … 32, seventeen in all, and the last one also strikes.
        sway(level, caster, params, center, tentacle, strike, 0, period * cycles);
    }

    private void sway(ServerLevel level, LivingEntity caster, ParamValues params, Vec3 center, ParticleOptions tentacle, ParticleOptions strike, int tick, int totalTicks) {
        if (!caster.m_6084_()) {
            return;
        }

        // Params are re-read on every step, and the count is clamped here to 1..32 tentacles.
        int count = Math.min(MAX_TENTACLE_COUNT, Math.max(1, params.getInt("tentacleCount", 6)));
        double baseR = params.getFloat("baseRadius", 5.0F);
        double amp = params.getFloat("swayAmplitude", 2.0F);
        int period = Math.max(1, params.getInt("periodTicks", 16));
        float collisionRadius = params.getFloat("collisionRadius", 1.0F);

        for (int i = 0; i < count; i++) {
            double baseAngle = i * Math.PI * 2.0D / count;
            // Phase offset between tentacles creates the rolling wave look.
            double phaseOffset = i * (Math.PI * 2.0D / count) * 0.5D;
            // The phase offset is half the tentacle's base angle, so with 6 tentacles tentacle i
            // lags by i × 30 degrees and the last lags by 150. sway stays within ±amp. At tick 4
            // with period 16, tentacle 0 gets sin(π/2) = 1, and its tip radius becomes baseR +
            // amp, which is 7 by default.
            double sway = amp * Math.sin(Math.PI * 2.0D * tick / period + phaseOffset);
            double radius = baseR + sway;

            // The base stays on the baseR ring; only the tip's radius and height follow the sway.
            Vec3 basePos = center.m_82520_(Math.cos(baseAngle) * baseR, 0.0D, Math.sin(baseAngle) * baseR);
            // Tip height is 1.5 plus 0.3 × |sway|, so a full default swing of 2 gives a tip height
            // of 2.1.
            Vec3 tipPos = center.m_82520_(Math.cos(baseAngle) * radius, 1.5D + Math.abs(sway) * 0.3D, Math.sin(baseAngle) * radius);

            if (tentacle != null) {
                BranchingParticleUtil.drawPath(level, tentacle, t -> basePos.m_165921_(tipPos, t), 10);
            }
            // Sway damage is dealt on every step at each tip, not once per cycle.
            BranchingParticleUtil.damageArea(level, caster, tipPos, collisionRadius,
                    params.getFloat("swayDamage", 2.5F), params.getString("school", "irons_spellbooks:ice"));
        }

        int step = Math.max(1, params.getInt("stepDelayTicks", 2));
        // Using >= lets an overshooting tick end the chain. With a step of 3 and a budget of 32,
        // calls run at 0, 3, … 30, and the call at 33 strikes.
        if (tick >= totalTicks) {
            if (strike != null) {
                level.m_8767_(strike, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 150, baseR * 0.4D, 1.2D, baseR * 0.4D, 0.1D);
            }
            BranchingParticleUtil.damageArea(level, caster, center, params.getFloat("strikeRadius", 4.0F),
                    params.getFloat("strikeDamage", 22.0F), params.getString("school", "irons_spellbooks:ice"));
            return;
        }

        // Each step is a fresh scheduled call rather than a loop, so ticks pass between steps and
        // the call stack does not deepen.
        DelayedTaskScheduler.schedule(() -> sway(level, caster, params, center, tentacle, strike, tick + step, totalTicks), step);
    }
}
