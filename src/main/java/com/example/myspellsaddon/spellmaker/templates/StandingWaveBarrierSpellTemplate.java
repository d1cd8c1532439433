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
 * Draws a wall of particles centered on the caster, extending sideways from
 * where they face, and oscillates it as a standing wave - stationary
 * nodes/antinodes rather than anything traveling, the entire structure just
 * growing/shrinking/flipping in place. Anything near an antinode takes
 * damage on every simulation step.
 * <p>
 * The height function is a textbook standing wave - "y = amplitude * sin(k*x)
 * * cos(omega*t)". "harmonicNumber" controls how many half-cycle segments fit
 * across the wall at once (higher = more antinodes/nodes), "periodTicks"
 * controls how fast the whole structure oscillates, and the wall lasts for
 * "cycles" full oscillation periods.
 *
 * <h3>AI-usability contract</h3>
 * Data-agnostic: every particle and the school is itself just a
 * "minecraft:particle_id"/"irons_spellbooks:school_id" string param, and
 * nothing here knows about any specific spell, particle, or school id. No
 * item, slot, or keybind is involved.
 */
public class StandingWaveBarrierSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "standing_wave_barrier";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ADVANCED;
    }

    @Override
    public String displayName() {
        return "Standing Wave Barrier";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("waveParticle", "minecraft:splash", "Wave Particle"),
                ParamDef.particleParam("antinodeParticle", "minecraft:bubble_pop", "Antinode Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("barrierLength", 12.0f, "Barrier Length"),
                ParamDef.intParam("harmonicNumber", 3, "Harmonic Number (Antinode Count)"),
                ParamDef.floatParam("amplitude", 2.0f, "Max Amplitude"),
                ParamDef.intParam("periodTicks", 12, "Oscillation Period Ticks"),
                ParamDef.intParam("cycles", 4, "Number Of Full Cycles"),
                ParamDef.intParam("stepDelayTicks", 2, "Sim Step Delay"),
                ParamDef.floatParam("antinodeDamage", 3.5f, "Per-Tick Antinode Damage"),
                ParamDef.floatParam("collisionRadius", 0.8f, "Antinode Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The origin is captured at cast time and passed along unchanged, so the wall stays put if
        // the caster moves.
        Vec3 origin = caster.m_20182_();
        Vec3 look = caster.m_20154_();
        // Lock the caster's forward direction to the horizontal plane;
        // "side" is the axis along which the wall extends.
        Vec3 flatDir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        // side is flatDir turned 90 degrees in the horizontal plane, so facing (0,0,1) gives side
        // (-1,0,0).
        Vec3 side = new Vec3(-flatDir.f_82481_, 0, flatDir.f_82479_);

        ParticleOptions wave = SpellMakerUtil.resolveParticle(values.getResourceLocation("waveParticle", "minecraft:splash"));
        ParticleOptions antinode = SpellMakerUtil.resolveParticle(values.getResourceLocation("antinodeParticle", "minecraft:bubble_pop"));
        int period = Math.max(1, values.getInt("periodTicks", 12));
        int cycles = Math.max(1, values.getInt("cycles", 4));
        // The defaults give 12 * 4 = 48 ticks.
        int totalTicks = period * cycles;

        ring(level, caster, values, origin, side, wave, antinode, 0, totalTicks);
    }

    /**
     * Draws one pass per call and reschedules every stepDelayTicks. With defaults, passes run at
     * ticks 0, 2, ..., 48 (25 passes). If the step does not divide totalTicks, the last pass lands
     * past it; step 5 gives ..., 45, 50.
     */
    private void ring(ServerLevel level, LivingEntity caster, ParamValues values,
                      Vec3 origin, Vec3 side, ParticleOptions wave, ParticleOptions antinode,
                      int tick, int totalTicks) {
        if (!caster.m_6084_()) return;
        double length = values.getFloat("barrierLength", 12.0f);
        int harmonic = Math.max(1, values.getInt("harmonicNumber", 3));
        double amplitude = values.getFloat("amplitude", 2.0f);
        int period = Math.max(1, values.getInt("periodTicks", 12));
        float collisionRadius = values.getFloat("collisionRadius", 0.8f);

        // Classic standing wave: sin(kx)*cos(omega*t) - fixed nodes/antinodes
        // in x, whole thing flipping between fully-up (cos=1) and fully-down
        // (cos=-1) in between. omega is radians per tick.
        double omega = 2.0 * Math.PI / period;
        // With period 12, ticks 0, 3 and 6 give 1, 0 and -1.
        double timeFactor = Math.cos(omega * tick);

        int samples = 40;
        for (int i = 0; i <= samples; i++) {
            double x = (i / (double) samples) * length - length / 2.0;
            // x + length/2 runs 0..length, so the sine spans harmonic half-cycles with nodes at
            // both ends of the wall. With length 12 and harmonic 3, k is pi/4 and the antinodes
            // sit at x = -4, 0 and 4.
            double k = harmonic * Math.PI / length;
            double y = amplitude * Math.sin(k * (x + length / 2.0)) * timeFactor;
            // y is added to the m_20182_ height at cast time, so the wall swings up to amplitude
            // above and below it.
            Vec3 pos = origin.m_82520_(side.f_82479_ * x, y, side.f_82481_ * x);

            if (wave != null) {
                level.m_8767_(wave, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
            // Antinode positions (|sin(k(x+L/2))| near 1) are the dangerous
            // part of the wave - nodes (sin ~ 0) are safe to stand in. Only
            // damage at antinodes, so the whole wall isn't uniformly lethal.
            if (Math.abs(Math.sin(k * (x + length / 2.0))) > 0.85) {
                // Only every fourth sample emits antinode particles, which at defaults is about
                // one per antinode.
                if (antinode != null && i % 4 == 0) {
                    level.m_8767_(antinode, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.1, 0.1, 0.1, 0.01);
                }
                // Runs once per qualifying sample and ignores timeFactor, so antinodes deal damage
                // even on passes where the wall is flat. At defaults the 0.85 band is about 0.7
                // blocks either side of each antinode, covering about five samples spaced 0.3
                // apart.
                BranchingParticleUtil.damageArea(level, caster, pos, collisionRadius,
                        values.getFloat("antinodeDamage", 3.5f),
                        values.getString("school", "irons_spellbooks:ice"));
            }
        }
        int step = Math.max(1, values.getInt("stepDelayTicks", 2));
        if (tick < totalTicks) {
            DelayedTaskScheduler.schedule(
                    () -> ring(level, caster, values, origin, side, wave, antinode, tick + step, totalTicks), step);
        }
    }
}
