/*
 * Draws a moon ring over a targeted point that fills in over four phases, with a damage pulse at
 * each phase. cast resolves the centre and the particles once, then phase calls itself through the
 * scheduler with the next index. Phases 0 to 2 show a partial ring and deal phaseDamage. Phase 3
 * shows the full ring and deals fullDamage over a radius 35% larger. The chain stops early if the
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

public class LunarPhaseCascadeSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "lunar_phase_cascade"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Lunar Phase Cascade"; }
    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("moonParticle", "minecraft:end_rod", "Moon Particle"),
                ParamDef.particleParam("sparkParticle", "minecraft:glow", "Moon Spark"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("radius", 7.0F, "Moon Radius"),
                ParamDef.floatParam("phaseDamage", 4.0F, "Phase Damage"),
                ParamDef.floatParam("fullDamage", 20.0F, "Full Moon Damage"),
                ParamDef.intParam("phaseDelayTicks", 12, "Phase Delay")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }
    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The centre is computed once and reused by every phase, so moving the caster afterward
        // does not move the effect.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18.0F);
        ParticleOptions moon = SpellMakerUtil.resolveParticle(values.getResourceLocation("moonParticle", "minecraft:end_rod"));
        ParticleOptions spark = SpellMakerUtil.resolveParticle(values.getResourceLocation("sparkParticle", "minecraft:glow"));
        phase(level, caster, values, center, moon, spark, 0);
    }
    private void phase(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions moon, ParticleOptions spark, int phase) {
        if (!caster.m_6084_()) return;
        float r = values.getFloat("radius", 7.0F);
        String school = values.getString("school", "irons_spellbooks:ice");
        // There are 48 samples around the ring, 7.5 degrees apart.
        int samples = 48;
        for (int i = 0; i < samples; i++) {
            double a = i * Math.PI * 2.0 / samples;
            // Phase 0 shows only the first 6 samples, a 45-degree arc starting at angle 0. Phase 1
            // shows samples within about 69.5 degrees of angle 0, where cos > 0.35. Phase 2 shows
            // roughly the half where cos > 0. Phase 3 and later show all 48 samples.
            boolean visible = switch (phase) {
                case 0 -> i < 6;
                case 1 -> Math.cos(a) > 0.35;
                case 2 -> Math.cos(a) > 0.0;
                default -> true;
            };
            if (visible && moon != null) {
                // The ring is drawn 2 blocks above the centre, in the horizontal plane.
                level.m_8767_(moon, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 2.0, c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0.0);
            }
        }
        if (spark != null) {
            // The spark spread scales with the radius: 30% of it, which is 2.1 blocks at the
            // default 7.0.
            level.m_8767_(spark, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 35, r * 0.3, 0.2, r * 0.3, 0.02);
        }
        // Phases 0 to 2 deal damage and schedule the next phase with a delay of at least one tick.
        // At the default 12, the pulses land at ticks 0, 12 and 24 and the finale at tick 36.
        if (phase < 3) {
            BranchingParticleUtil.damageArea(level, caster, c, r, values.getFloat("phaseDamage", 4.0F), school);
            DelayedTaskScheduler.schedule(() -> phase(level, caster, values, c, moon, spark, phase + 1), Math.max(1, values.getInt("phaseDelayTicks", 12)));
        } else {
            // The final phase ends the chain. Its radius is 1.35 times larger, so the default 7.0
            // becomes 9.45.
            BranchingParticleUtil.damageArea(level, caster, c, r * 1.35F, values.getFloat("fullDamage", 20.0F), school);
        }
    }
}
