/*
 * Builds a moon high above a targeted point and draws it over phaseSteps steps. Each step draws a
 * beam down to the ground point and a damage pulse whose radius grows, and the sequence ends with
 * a delayed eclipse burst. cast fixes the ground centre and the moon position once. phase then
 * reschedules itself with step + 1 until the last step, which schedules the finale instead. Steps
 * and the finale are all spaced by phaseDelayTicks, and each phase step returns early if the
 * caster is no longer alive.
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

public class LunarPhaseEclipseSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "lunar_phase_eclipse"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Lunar Phase Eclipse"; }
    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("moonParticle", "minecraft:end_rod", "Moon Particle"),
                ParamDef.particleParam("eclipseParticle", "minecraft:soul_fire_flame", "Eclipse Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("moonHeight", 10.0F, "Moon Sky Height"),
                ParamDef.floatParam("moonRadius", 2.5F, "Moon Radius"),
                ParamDef.intParam("phaseSteps", 5, "Phase Steps"),
                ParamDef.floatParam("phasePulseDamage", 4.5F, "Phase Pulse Damage"),
                ParamDef.intParam("phaseDelayTicks", 7, "Phase Delay"),
                ParamDef.floatParam("eclipseRadius", 6.0F, "Eclipse Radius"),
                ParamDef.floatParam("eclipseDamage", 27.0F, "Eclipse Damage"),
                ParamDef.floatParam("collisionRadius", 2.5F, "Phase Pulse Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }
    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18.0F);
        // The moon sits directly above the ground centre, moonHeight blocks up.
        Vec3 moonPos = c.m_82520_(0.0, values.getFloat("moonHeight", 10.0F), 0.0);
        ParticleOptions moon = SpellMakerUtil.resolveParticle(values.getResourceLocation("moonParticle", "minecraft:end_rod"));
        ParticleOptions eclipse = SpellMakerUtil.resolveParticle(values.getResourceLocation("eclipseParticle", "minecraft:soul_fire_flame"));
        phase(level, caster, values, c, moonPos, moon, eclipse, 0);
    }
    private void phase(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, Vec3 moonPos, ParticleOptions moon, ParticleOptions eclipse, int step) {
        if (!caster.m_6084_()) return;
        // Clamped to at least 1, so the division computing fraction never divides by zero.
        int steps = Math.max(1, values.getInt("phaseSteps", 5));
        double moonR = values.getFloat("moonRadius", 2.5F);
        // fraction rises from 1/steps to exactly 1 on the last step. With 5 steps it is 0.2, 0.4,
        // 0.6, 0.8, 1.0.
        double fraction = (step + 1) / (double) steps;
        if (moon != null) {
            int arcPoints = 30;
            for (int i = 0; i < arcPoints; i++) {
                double t = (double) i / (arcPoints - 1);
                // t spans 0..1 over 30 points, so the angle sweeps from -π/2 to π/2: the right
                // half of the circle, where x = cos(angle) is never negative.
                double angle = Math.PI * t - Math.PI / 2.0;
                // The cut moves from +moonR toward -moonR as fraction grows. With moonR 2.5 and 5
                // steps it starts at 1.5 on step 0.
                double crescentCut = moonR * (1.0 - fraction * 2.0);
                double x = Math.cos(angle) * moonR;
                double y = Math.sin(angle) * moonR;
                // A point is drawn only if its x lies within 0.9·moonR of the cut. At step 2 (cut
                // -0.5, moonR 2.5) the band is -2.75 to 1.75, so only points with x below 1.75
                // appear. The arc lies in the vertical x-y plane at the moon's z.
                if (Math.abs(x - crescentCut) < moonR * 0.9) {
                    level.m_8767_(moon, moonPos.f_82479_ + x, moonPos.f_82480_ + y, moonPos.f_82481_, 2, 0.05, 0.05, 0.05, 0.01);
                }
            }
        }
        if (eclipse != null) {
            // A 22-sample beam runs from the moon down to the ground centre.
            BranchingParticleUtil.drawPath(level, eclipse, t -> moonPos.m_165921_(c, t), 22);
        }
        // The pulse radius grows by 0.3 each step. With the defaults it goes 2.5, 2.8, 3.1, 3.4,
        // 3.7.
        BranchingParticleUtil.damageArea(level, caster, c, values.getFloat("collisionRadius", 2.5F) + step * 0.3F, values.getFloat("phasePulseDamage", 4.5F), values.getString("school", "irons_spellbooks:ice"));
        // The last step schedules the eclipse finale instead of another phase. With the defaults
        // the steps land at ticks 0, 7, 14, 21 and 28 and the eclipse at tick 35.
        if (step >= steps - 1) {
            DelayedTaskScheduler.schedule(() -> {
                if (eclipse != null) {
                    // Two bursts follow: one the size of the moon at the moon, and one wide burst
                    // one block above the ground centre.
                    level.m_8767_(eclipse, moonPos.f_82479_, moonPos.f_82480_, moonPos.f_82481_, 120, moonR, moonR, moonR, 0.10);
                    level.m_8767_(eclipse, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 150, 3.0, 1.5, 3.0, 0.12);
                }
                BranchingParticleUtil.damageArea(level, caster, c, values.getFloat("eclipseRadius", 6.0F), values.getFloat("eclipseDamage", 27.0F), values.getString("school", "irons_spellbooks:ice"));
            }, Math.max(1, values.getInt("phaseDelayTicks", 7)));
        } else {
            DelayedTaskScheduler.schedule(() -> phase(level, caster, values, c, moonPos, moon, eclipse, step + 1), Math.max(1, values.getInt("phaseDelayTicks", 7)));
        }
    }
}
