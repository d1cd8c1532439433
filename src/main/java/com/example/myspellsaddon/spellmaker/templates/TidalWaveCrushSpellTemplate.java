/*
 * Sends a wall of water forward from the caster in timed steps, growing taller as it goes and
 * hurting anything in each step's zone, then ends with a heavier crash at the last step's
 * position. cast fixes the origin and a flat forward direction once, resolves both particles and
 * starts surge at step 0. Each surge call draws and damages one step, then schedules the next
 * through DelayedTaskScheduler until the final step. All per-step state travels as arguments, so
 * the template holds none.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TidalWaveCrushSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "tidal_wave_crush"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Tidal Wave Crush"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("waveParticle", "minecraft:splash", "Wave Particle"),
                ParamDef.particleParam("crashParticle", "minecraft:bubble_pop", "Crash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("surgeSteps", 8, "Surge Steps"),
                ParamDef.floatParam("stepDistance", 2.5f, "Distance Per Step"),
                ParamDef.floatParam("waveWidth", 5.0f, "Wave Width"),
                ParamDef.floatParam("surgeDamage", 3.5f, "Per-Step Surge Damage"),
                ParamDef.intParam("stepDelayTicks", 2, "Step Delay"),
                ParamDef.floatParam("crashRadius", 4.5f, "Final Crash Radius"),
                ParamDef.floatParam("crashDamage", 20.0f, "Final Crash Damage")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 origin = caster.m_20182_();
        Vec3 look = caster.m_20154_();
        // The look vector is flattened to y = 0 and normalized, so the wave travels level whatever
        // the caster's pitch. origin and dir are captured once, so turning after the cast does not
        // steer the wave.
        Vec3 dir = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
        ParticleOptions wave = SpellMakerUtil.resolveParticle(values.getResourceLocation("waveParticle", "minecraft:splash"));
        ParticleOptions crash = SpellMakerUtil.resolveParticle(values.getResourceLocation("crashParticle", "minecraft:bubble_pop"));
        surge(level, caster, values, origin, dir, wave, crash, 0);
    }

    private void surge(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, Vec3 dir, ParticleOptions wave, ParticleOptions crash, int step) {
        // When this check on the caster fails, the chain ends and neither later steps nor the
        // crash happen.
        if (!caster.m_6084_()) return;
        int steps = Math.max(1, values.getInt("surgeSteps", 8));
        double stepDist = values.getFloat("stepDistance", 2.5f);
        double width = values.getFloat("waveWidth", 5.0f);
        // the wave grows taller as it advances
        double height = 1.0 + ((double) step / steps) * 2.5;
        // Step 0 already sits one stepDist ahead. With the defaults, the centres lie 2.5, 5.0 and
        // so on up to 20.0 blocks from the origin.
        Vec3 center = origin.m_82520_(dir.f_82479_ * stepDist * (step + 1), 0.0, dir.f_82481_ * stepDist * (step + 1));
        // side is dir turned 90 degrees in the horizontal plane, so it spans the wave's width
        // across its direction of travel.
        Vec3 side = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);

        if (wave != null) {
            // Columns are spaced 0.6 apart from -width/2 up to width/2. For width 5 that gives w =
            // -2.5, -1.9, and so on up to 2.3, which is nine columns, each drawn at the current
            // height.
            for (double w = -width / 2.0; w <= width / 2.0; w += 0.6) {
                Vec3 p = center.m_82520_(side.f_82479_ * w, 0.0, side.f_82481_ * w);
                level.m_8767_(wave, p.f_82479_, p.f_82480_ + height, p.f_82481_, 6, 0.2, 0.3, 0.2, 0.02);
            }
        }

        // The damage box is an axis-aligned square of side width around center, not rotated with
        // dir. It reaches from 1 below center to 1 above the wave top.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class, new AABB(
                center.f_82479_ - width / 2.0, center.f_82480_ - 1.0, center.f_82481_ - width / 2.0,
                center.f_82479_ + width / 2.0, center.f_82480_ + height + 1.0, center.f_82481_ + width / 2.0
        ), e -> e != caster && e.m_6084_());
        // No hit list is kept between steps, so an entity that stays in the path is damaged again
        // on every step it overlaps.
        for (LivingEntity target : hit) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("surgeDamage", 3.5f), values.getString("school", "irons_spellbooks:ice"), false, 0, 0);
        }

        // On the last step (index steps - 1), the crash hits around the final center on top of
        // that step's surge damage, and no further step is scheduled.
        if (step >= steps - 1) {
            if (crash != null) level.m_8767_(crash, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, 130, width / 2.0, 1.5, width / 2.0, 0.1);
            BranchingParticleUtil.damageArea(level, caster, center, values.getFloat("crashRadius", 4.5f), values.getFloat("crashDamage", 20.0f), values.getString("school", "irons_spellbooks:ice"));
            return;
        }
        // The delay is clamped to at least one tick, so every step runs on a later tick than the
        // one before.
        DelayedTaskScheduler.schedule(() -> surge(level, caster, values, origin, dir, wave, crash, step + 1), Math.max(1, values.getInt("stepDelayTicks", 2)));
    }
}
