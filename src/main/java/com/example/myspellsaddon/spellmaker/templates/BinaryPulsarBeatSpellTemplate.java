/*
 * Animates two particle stars orbiting a targeted point and fires a damaging pulse whenever their
 * phases line up. cast resolves the three particles and the centre once, then calls orbit at tick
 * 0. Each orbit call draws one frame, checks for a beat and reschedules itself through
 * DelayedTaskScheduler with tick advanced by the step delay. All numeric parameters are re-read
 * from values on every step, and the chain ends when tick reaches totalTicks or caster.m_6084_()
 * is false.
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

public class BinaryPulsarBeatSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "binary_pulsar_beat";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ADVANCED;
    }

    @Override
    public String displayName() {
        return "Binary Pulsar Beat";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("starAParticle", "minecraft:end_rod", "Star A Particle"),
                ParamDef.particleParam("starBParticle", "minecraft:soul_fire_flame", "Star B Particle"),
                ParamDef.particleParam("beatParticle", "minecraft:flash", "Beat Pulse Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("orbitRadius", 6.0F, "Orbit Radius"),
                ParamDef.intParam("periodATicks", 18, "Star A Orbit Period"),
                ParamDef.intParam("periodBTicks", 22, "Star B Orbit Period"),
                ParamDef.intParam("totalTicks", 80, "Total Duration Ticks"),
                ParamDef.intParam("stepDelayTicks", 2, "Sim Step Delay"),
                ParamDef.floatParam("beatThreshold", 1.5F, "Constructive Beat Threshold"),
                ParamDef.floatParam("beatDamage", 8.0F, "Beat Pulse Damage"),
                ParamDef.floatParam("beatRadius", 3.0F, "Beat Pulse Radius")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18.0F);
        ParticleOptions starA = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("starAParticle", "minecraft:end_rod"));
        ParticleOptions starB = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("starBParticle", "minecraft:soul_fire_flame"));
        ParticleOptions beat = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("beatParticle", "minecraft:flash"));
        // The centre c is fixed here, so the orbit stays in place even if the caster moves
        // afterwards.
        orbit(level, caster, values, c, starA, starB, beat, 0);
    }

    private void orbit(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c,
                       ParticleOptions starA, ParticleOptions starB, ParticleOptions beat, int tick) {
        if (!caster.m_6084_()) {
            return;
        }
        double r = values.getFloat("orbitRadius", 6.0F);
        // Periods are clamped to at least 1 so the angle division below never divides by zero.
        int periodA = Math.max(1, values.getInt("periodATicks", 18));
        int periodB = Math.max(1, values.getInt("periodBTicks", 22));
        // The 2π factor makes the product a double, so tick / periodA is not integer division;
        // with periodA 18, tick 4 gives 80 degrees.
        double angleA = (2.0 * Math.PI) * tick / periodA;
        double angleB = (2.0 * Math.PI) * tick / periodB;
        Vec3 posA = c.m_82520_(Math.cos(angleA) * r, 1.5, Math.sin(angleA) * r);
        Vec3 posB = c.m_82520_(Math.cos(angleB) * r, 1.5, Math.sin(angleB) * r);
        if (starA != null) {
            level.m_8767_(starA, posA.f_82479_, posA.f_82480_, posA.f_82481_, 10, 0.2, 0.2, 0.2, 0.015);
        }
        if (starB != null) {
            level.m_8767_(starB, posB.f_82479_, posB.f_82480_, posB.f_82481_, 10, 0.2, 0.2, 0.2, 0.015);
        }
        // Constructive beat: when the two orbit phases align, both sines spike in the
        // same direction and their sum's magnitude crosses the threshold.
        double combined = Math.sin(angleA) + Math.sin(angleB);
        // With the default periods 18 and 22, tick 2 gives 0.643 + 0.540 = 1.18 (no beat), tick 4
        // gives 0.985 + 0.910 = 1.90 and tick 6 gives 0.866 + 0.990 = 1.86, so beats can fire on
        // consecutive steps and deal damage each time. A threshold above 2 can never be reached.
        if (Math.abs(combined) >= values.getFloat("beatThreshold", 1.5F)) {
            if (beat != null) {
                // The burst spread scales with the orbit radius: 1.8 blocks horizontally at the
                // default 6.
                level.m_8767_(beat, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 40, r * 0.3, 1.0, r * 0.3, 0.06);
            }
            BranchingParticleUtil.damageArea(level, caster, c,
                    values.getFloat("beatRadius", 3.0F), values.getFloat("beatDamage", 8.0F),
                    values.getString("school", "irons_spellbooks:evocation"));
        }
        int totalTicks = Math.max(1, values.getInt("totalTicks", 80));
        int step = Math.max(1, values.getInt("stepDelayTicks", 2));
        // The end check comes after drawing, so the frame at tick == totalTicks still renders and
        // can still pulse; the defaults give ticks 0 to 80 in steps of 2, which is 41 frames.
        if (tick >= totalTicks) {
            return;
        }
        // tick advances by the same amount passed as the delay, so a larger stepDelayTicks samples
        // the same orbit more sparsely rather than changing its period.
        DelayedTaskScheduler.schedule(() -> orbit(level, caster, values, c, starA, starB, beat, tick + step), step);
    }
}
