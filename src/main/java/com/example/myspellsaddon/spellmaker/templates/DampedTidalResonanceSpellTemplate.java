/*
 * Swings a level beam back and forth around the caster's facing with an oscillation that shrinks
 * over time, then strikes an area at the beam's rest position. cast fixes the origin, the base yaw
 * and the particles. sway reschedules itself every stepDelayTicks and advances tick by that same
 * step. Each step draws the beam and damages entities near its tip; once tick reaches totalTicks,
 * the settle punch fires and the loop stops. If the caster fails m_6084_ at any step, the sequence
 * ends with no punch.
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

/**
 * Damped Tidal Resonance — beam sway with decaying amplitude, ending in a settle punch.
 */
public class DampedTidalResonanceSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "damped_tidal_resonance"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Damped Tidal Resonance"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("waveParticle", "minecraft:splash", "Wave Beam Particle"),
            ParamDef.particleParam("settleParticle", "minecraft:bubble_pop", "Settle Punch Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
            ParamDef.floatParam("beamLength", 10f, "Beam Length"),
            ParamDef.floatParam("startAmplitudeDegrees", 55f, "Starting Swing Amplitude"),
            ParamDef.floatParam("decayRate", 0.15f, "Amplitude Decay Rate"),
            ParamDef.intParam("periodTicks", 14, "Ticks Per Swing"),
            ParamDef.intParam("totalTicks", 60, "Total Simulation Ticks"),
            ParamDef.intParam("stepDelayTicks", 2, "Sim Step Delay"),
            ParamDef.floatParam("tipDamage", 3.5f, "Beam Tip Damage"),
            ParamDef.floatParam("punchRadius", 4f, "Settle Punch Radius"),
            ParamDef.floatParam("punchDamage", 20f, "Settle Punch Damage"),
            ParamDef.floatParam("collisionRadius", 1.4f, "Beam Tip Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        // Only yaw is taken from the facing, so the beam stays at origin height throughout.
        double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);

        ParticleOptions wave = SpellMakerUtil.resolveParticle(v.getResourceLocation("waveParticle", "minecraft:splash"));
        ParticleOptions settle = SpellMakerUtil.resolveParticle(v.getResourceLocation("settleParticle", "minecraft:bubble_pop"));
        sway(level, caster, v, origin, baseYaw, wave, settle, 0);
    }

    private void sway(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 origin,
                      double baseYaw, ParticleOptions wave, ParticleOptions settle, int tick) {
        if (!caster.m_6084_()) return;

        // Parameters are read from v on every step. The clamps keep totalTicks, period and step at
        // 1 or more, so no division or delay below uses zero.
        int totalTicks = Math.max(1, v.getInt("totalTicks", 60));
        int period = Math.max(1, v.getInt("periodTicks", 14));
        double startAmp = Math.toRadians(v.getFloat("startAmplitudeDegrees", 55f));
        double decay = v.getFloat("decayRate", 0.15f);
        double length = v.getFloat("beamLength", 10f);
        float collisionRadius = v.getFloat("collisionRadius", 1.4f);

        // Amplitude decays once per period. With the defaults of 55° and 0.15, tick 14 gives 55 ×
        // e^-0.15, about 47.3°, and tick 56 gives about 30.2°.
        double amplitude = startAmp * Math.exp(-decay * ((double) tick / period));
        double phase = 2.0 * Math.PI * tick / period;
        // One full swing takes period ticks. With step 2 and period 14, samples land every 1/7 of
        // a cycle.
        double swing = amplitude * Math.sin(phase);
        double yaw = baseYaw + swing;

        // The tip lies length blocks from origin along yaw, in the horizontal plane.
        Vec3 tip = origin.m_82520_(Math.cos(yaw) * length, 0, Math.sin(yaw) * length);
        if (wave != null) {
            BranchingParticleUtil.drawPath(level, wave,
                t -> origin.m_165921_(tip, t), 18);
        }

        // The hit box is collisionRadius wide horizontally but extends a fixed 1.5 above and below
        // the tip. An entity that stays inside it is damaged on every step it overlaps.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
            new AABB(
                tip.f_82479_ - collisionRadius, tip.f_82480_ - 1.5, tip.f_82481_ - collisionRadius,
                tip.f_82479_ + collisionRadius, tip.f_82480_ + 1.5, tip.f_82481_ + collisionRadius),
            e -> e != caster && e.m_6084_());
        for (LivingEntity target : hit) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, v.getFloat("tipDamage", 3.5f), v.getString("school", "irons_spellbooks:ice"), false, 0, 0);
        }

        // A step that does not divide totalTicks overshoots: step 7 with 60 runs ticks 0, 7, … 56
        // and then 63 before the punch.
        int step = Math.max(1, v.getInt("stepDelayTicks", 2));
        // The final step still deals tip damage above before the punch. With the defaults, ticks 0
        // to 60 give 31 steps.
        if (tick >= totalTicks) {
            // The punch lands along the unswung base direction, not at the last drawn tip.
            Vec3 finalTip = origin.m_82520_(Math.cos(baseYaw) * length, 0, Math.sin(baseYaw) * length);
            if (settle != null) {
                level.m_8767_(settle, finalTip.f_82479_, finalTip.f_82480_, finalTip.f_82481_, 130, 1.5, 1.0, 1.5, 0.1);
            }
            BranchingParticleUtil.damageArea(level, caster, finalTip,
                v.getFloat("punchRadius", 4f), v.getFloat("punchDamage", 20f), v.getString("school", "irons_spellbooks:ice"));
            return;
        }

        DelayedTaskScheduler.schedule(() -> sway(level, caster, v, origin, baseYaw, wave, settle, tick + step), step);
    }
}
