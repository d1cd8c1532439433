/*
 * Runs a spell as a chain of verses. cast resolves both particle options once and starts sing at
 * verse 0. Each sing call draws a ring of song particles, damages everything within pulseRadius of
 * a fixed centre, then schedules the next verse through DelayedTaskScheduler. The centre is
 * captured at cast time, so every pulse and the final wave land where the caster stood, even if
 * the caster later moves. After the last verse, one more delay passes before a wave burst deals
 * the closing damage.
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
 * Siren's Call: the caster sings a song; each verse pulses a ring around the
 * caster dealing damage, then the song finishes with a water-wave burst.
 */
public class SirensCallSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "sirens_call";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ADVANCED;
    }

    @Override
    public String displayName() {
        return "Siren's Call";
    }

    @Override
    public List<ParamDef> params() {
        // The list is copied into an ArrayList because List.of is immutable and spellOnlyParams
        // must still be appended.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("songParticle", "minecraft:note", "Song Ripple Particle"),
                ParamDef.particleParam("waveParticle", "minecraft:splash", "Wave Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("versePulses", 3, "Song Verse Pulses"),
                ParamDef.floatParam("pulseRadius", 7.0f, "Pulse Radius"),
                ParamDef.floatParam("pulseDamage", 2.5f, "Per-Pulse Damage"),
                ParamDef.intParam("pulseDelayTicks", 8, "Delay Between Verses"),
                ParamDef.floatParam("waveRadius", 6.0f, "Final Wave Radius"),
                ParamDef.floatParam("waveDamage", 24.0f, "Final Wave Damage")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override handles the cast, none of the song runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // This position is passed unchanged to every scheduled verse, so it stays the centre for
        // the whole song.
        Vec3 c = caster.m_20182_();
        ParticleOptions song = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("songParticle", "minecraft:note"));
        ParticleOptions wave = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("waveParticle", "minecraft:splash"));
        sing(level, caster, values, c, song, wave, 0);
    }

    private void sing(ServerLevel level, LivingEntity caster, ParamValues v,
                      Vec3 c, ParticleOptions song, ParticleOptions wave, int verse) {
        // Each verse repeats this check, so the chain stops at the first verse where
        // caster.m_6084_() is false.
        if (!caster.m_6084_()) return;
        double radius = v.getFloat("pulseRadius", 7.0f);
        if (song != null) {
            // Thirty points are spaced 2π/30 (12 degrees) apart; at radius 7, point 0 sits at (+7,
            // 0) and point 15 at (-7, 0) from the centre.
            for (int i = 0; i < 30; i++) {
                double a = i * Math.PI * 2 / 30;
                double x = Math.cos(a) * radius;
                double z = Math.sin(a) * radius;
                level.m_8767_(song, c.f_82479_ + x, c.f_82480_ + 1.2, c.f_82481_ + z,
                        1, 0, 0.05, 0, 0);
            }
        }
        BranchingParticleUtil.damageArea(level, caster, c, radius,
                v.getFloat("pulseDamage", 2.5f), v.getString("school", "irons_spellbooks:ice"));

        // The clamp makes zero or negative versePulses behave as 1, so verse 0 goes straight to
        // the final branch.
        int verses = Math.max(1, v.getInt("versePulses", 3));
        // With versePulses 3, verses 0, 1 and 2 each pulse, and verse 2 schedules the wave; at 8
        // ticks per delay the wave lands 24 ticks after the cast.
        if (verse >= verses - 1) {
            // Final verse: water wave burst after one more delay
            DelayedTaskScheduler.schedule(() -> {
                if (wave != null) {
                    // The spread on x and z is half of waveRadius, so the default 6 spreads 160
                    // particles about 3 blocks each way.
                    level.m_8767_(wave, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 160,
                            v.getFloat("waveRadius", 6.0f) * 0.5f, 1.5,
                            v.getFloat("waveRadius", 6.0f) * 0.5f, 0.1);
                }
                BranchingParticleUtil.damageArea(level, caster, c,
                        v.getFloat("waveRadius", 6.0f), v.getFloat("waveDamage", 24.0f),
                        v.getString("school", "irons_spellbooks:ice"));
            }, Math.max(1, v.getInt("pulseDelayTicks", 8)));
            return;
        }
        // The delay is clamped to at least 1 tick, so the next verse never runs in the same tick.
        DelayedTaskScheduler.schedule(() -> sing(level, caster, v, c, song, wave, verse + 1),
                Math.max(1, v.getInt("pulseDelayTicks", 8)));
    }
}
