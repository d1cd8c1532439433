/*
 * Drives a single contact point around a targeted center through a chain of spin calls, one per
 * revolution index. cast picks the center and resolves two particle options once, then calls spin
 * directly for revolution 0. Each later call is queued through the scheduler with the same
 * captured center and particles. Every step damages around the current point, and the last step
 * also damages a fixed 3.5 radius at the center instead of scheduling another step. The chain ends
 * early, with no burst, once the caster check fails.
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

/**
 * Vortex Clash — a UNIQUE, spell-by-particles template.
 *
 * <p>A grinding point orbits the targeted spot, stepping around it once per revolution
 * and tightening its radius by a fixed amount each time, damaging whatever it touches.
 * On the last revolution it collapses into a burst at the center.</p>
 *
 * <p>Stages: Grinding Orbit (per-revolution contact damage) → Final burst.</p>
 */
public class VortexClashSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "vortex_clash";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Vortex Clash";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("spinParticle", "minecraft:crit", "Spin Particle"),
                ParamDef.particleParam("sparkParticle", "minecraft:electric_spark", "Grind Spark"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("spinRevolutions", 10, "Spin Revolutions"),
                ParamDef.floatParam("startRadius", 6.0f, "Starting Spin Radius"),
                ParamDef.floatParam("shrinkPerRev", 0.5f, "Radius Shrink Per Rev"),
                ParamDef.floatParam("grindDamage", 4.0f, "Grind Contact Damage"),
                ParamDef.intParam("revDelayTicks", 3, "Revolution Delay"),
                ParamDef.floatParam("burstDamage", 24.0f, "Final Burst Damage"),
                ParamDef.floatParam("collisionRadius", 1.4f, "Grind Collision Thickness")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        // The center is computed once and captured by every scheduled step, so the orbit does not
        // follow later aiming.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 16.0f);
        ParticleOptions spin = SpellMakerUtil.resolveParticle(values.getResourceLocation("spinParticle", "minecraft:crit"));
        ParticleOptions spark = SpellMakerUtil.resolveParticle(values.getResourceLocation("sparkParticle", "minecraft:electric_spark"));

        // The per-revolution spin scheduler drives the converging orbit; the final burst
        // fires on the last revolution.
        spin(level, caster, values, center, spin, spark, 0);
    }

    private void spin(ServerLevel level, LivingEntity caster, ParamValues values,
                      Vec3 c, ParticleOptions spin, ParticleOptions spark, int rev) {
        if (!caster.m_6084_()) {
            return;
        }
        // At least one step always runs; with a single step, revolution 0 is also the burst step.
        int revs = Math.max(1, values.getInt("spinRevolutions", 10));
        // The radius shrinks linearly with a floor of 0.8: the defaults give 6 at rev 0 and 1.5 at
        // rev 9, and the floor would be reached at rev 11.
        double radius = Math.max(0.8, values.getFloat("startRadius", 6.0f) - rev * values.getFloat("shrinkPerRev", 0.5f));
        // Each step advances 1.3π (234°), so consecutive points jump across the circle: rev 1 sits
        // at 234° and rev 2 at 108°.
        double angle = rev * Math.PI * 1.3;

        // Grinding point on the shrinking orbit around the center.
        Vec3 pos = c.m_82520_(Math.cos(angle) * radius, 0.2, Math.sin(angle) * radius);
        if (spin != null) {
            level.m_8767_(spin, pos.f_82479_, pos.f_82480_, pos.f_82481_, 12, 0.15, 0.05, 0.15, 0.01);
        }
        // Sparks appear only on even revolution indices, and only when the spark particle
        // resolved.
        if (spark != null && rev % 2 == 0) {
            level.m_8767_(spark, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, 8, 0.2, 0.1, 0.2, 0.02);
        }

        // Contact damage also applies on the final step, so the last revolution hits at the orbit
        // point and again in the center burst.
        BranchingParticleUtil.damageArea(level, caster, pos, values.getFloat("collisionRadius", 1.4f),
                values.getFloat("grindDamage", 4.0f), values.getString("school", "irons_spellbooks:evocation"));

        // With the default of 10 revolutions, indexes 0..9 run and rev 9 bursts; the gap between
        // steps is floored at 1 tick.
        if (rev >= revs - 1) {
            // Final burst at the center.
            if (spark != null) {
                level.m_8767_(spark, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 140, 1.2, 0.6, 1.2, 0.1);
            }
            // The burst radius is fixed at 3.5 rather than read from the values, unlike the grind
            // collisionRadius.
            BranchingParticleUtil.damageArea(level, caster, c, 3.5, values.getFloat("burstDamage", 24.0f),
                    values.getString("school", "irons_spellbooks:evocation"));
        } else {
            DelayedTaskScheduler.schedule(() -> spin(level, caster, values, c, spin, spark, rev + 1),
                    Math.max(1, values.getInt("revDelayTicks", 3)));
        }
    }
}
