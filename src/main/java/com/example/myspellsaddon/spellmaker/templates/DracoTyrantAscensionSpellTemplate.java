/*
 * Runs a scheduled two-phase attack around a point picked up to 18 blocks away by
 * getTargetedPoint. In the ascent, each step circles that point, rising 1.5 blocks per step, and
 * slams the ground beneath it. A breath torrent follows, running from the point along the caster's
 * current m_20154_ vector for several ticks. Each phase is a method that reschedules itself
 * through DelayedTaskScheduler with its counter increased, and ascend hands off to breathe after
 * its last step. Either phase ends once the caster's m_6084_ check returns false, and parameters
 * are read again from the same ParamValues on every step.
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

public class DracoTyrantAscensionSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "draco_tyrant_ascension"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Draco Tyrant Ascension"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("wingParticle", "minecraft:cloud", "Wingbeat Particle"),
                ParamDef.particleParam("breathParticle", "minecraft:flame", "Breath Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("ascentSteps", 5, "Ascent Circle Steps"),
                ParamDef.floatParam("circleRadius", 7f, "Ascent Circle Radius"),
                ParamDef.floatParam("wingbeatDamage", 6f, "Wingbeat Slam Damage"),
                ParamDef.intParam("stepDelayTicks", 9, "Ascent Step Delay"),
                ParamDef.floatParam("breathRange", 16f, "Breath Torrent Range"),
                ParamDef.floatParam("breathDamage", 9f, "Breath Tick Damage"),
                ParamDef.intParam("breathTicks", 5, "Breath Duration Ticks"),
                ParamDef.intParam("breathTickDelay", 4, "Breath Tick Delay")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // Fixed at cast time; every later step reuses c even if the caster moves, and only the
        // breath direction follows the caster.
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18f);
        ParticleOptions wing = SpellMakerUtil.resolveParticle(values.getResourceLocation("wingParticle", "minecraft:cloud"));
        ParticleOptions breath = SpellMakerUtil.resolveParticle(values.getResourceLocation("breathParticle", "minecraft:flame"));
        ascend(level, caster, values, c, wing, breath, 0);
    }

    private void ascend(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions wing, ParticleOptions breath, int step) {
        // Checked on every scheduled step; a false result ends the chain, and no breath follows.
        if (!caster.m_6084_()) return;
        int steps = Math.max(1, values.getInt("ascentSteps", 5));
        double r = values.getFloat("circleRadius", 7f);
        // With 5 steps, step 2 sits at 4π/5 around the circle, and step 4 reaches 2 + 4 × 1.5 = 8
        // blocks up.
        double angle = step * Math.PI * 2 / steps;
        double height = 2 + step * 1.5;
        Vec3 pos = c.m_82520_(Math.cos(angle) * r, height, Math.sin(angle) * r);
        if (wing != null) level.m_8767_(wing, pos.f_82479_, pos.f_82480_, pos.f_82481_, 60, 1, 0.3, 1, 0.04);
        // The slam is centered on the circle point at c's own height (y offset 0), not at the
        // raised wing position.
        BranchingParticleUtil.damageArea(level, caster, c.m_82520_(Math.cos(angle) * r, 0, Math.sin(angle) * r), 2.2f,
                values.getFloat("wingbeatDamage", 6f), values.getString("school", "irons_spellbooks:fire"));
        // The last step (index steps - 1) starts the breath on the same tick instead of scheduling
        // another step; with steps = 1, the breath begins within the cast call itself.
        if (step >= steps - 1) {
            breathe(level, caster, values, c, breath, 0);
            return;
        }
        // Delay clamped to at least one tick.
        DelayedTaskScheduler.schedule(() -> ascend(level, caster, values, c, wing, breath, step + 1), Math.max(1, values.getInt("stepDelayTicks", 9)));
    }

    private void breathe(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions breath, int tick) {
        if (!caster.m_6084_()) return;
        Vec3 look = caster.m_20154_();
        double range = values.getFloat("breathRange", 16f);
        // The torrent starts at the targeted point c, not at the caster, and reaches range blocks
        // along the m_20154_ vector.
        Vec3 end = c.m_82520_(look.f_82479_ * range, look.f_82480_ * range, look.f_82481_ * range);
        // Particles are drawn only when the particle resolved to a non-null value; damage below
        // runs either way.
        if (breath != null) BranchingParticleUtil.drawPath(level, breath, t -> c.m_165921_(end, t), 30);
        List<LivingEntity> hit = SpellMakerUtil.gatherAlongLine(level, c, end, caster, 2f);
        // Each target found along the line is damaged once per breath tick, so one that stays
        // inside for all 5 default ticks takes five hits of 9 before applyDamage's own handling.
        for (LivingEntity target : hit) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("breathDamage", 9f),
                    values.getString("school", "irons_spellbooks:fire"), false, 0, 0);
        }
        int ticks = Math.max(1, values.getInt("breathTicks", 5));
        // tick counts from 0, so breathTicks = 5 runs ticks 0 through 4 and stops after tick 4.
        if (tick >= ticks - 1) return;
        DelayedTaskScheduler.schedule(() -> breathe(level, caster, values, c, breath, tick + 1), Math.max(1, values.getInt("breathTickDelay", 4)));
    }
}
