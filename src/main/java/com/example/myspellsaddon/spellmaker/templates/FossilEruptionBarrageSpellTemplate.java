/*
 * Erupts two concentric rings of bone spikes around the point where the caster stood at cast time.
 * The inner ring fires at once, and the outer ring fires after a delay. erupt draws one ring,
 * spawning dust and bone particles at each spike and damaging an area around it. It then schedules
 * itself once more with the outer radius and ringIndex 1, which stops the recursion.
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

public class FossilEruptionBarrageSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper bound on spikes per ring, which limits the particle and damage calls made in one tick.
     */
    private static final int MAX_SPIKES_PER_RING = 64;

    @Override public String id() { return "fossil_eruption_barrage"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Fossil Eruption Barrage"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("boneParticle", "minecraft:bone_meal", "Bone Spike Particle"),
            ParamDef.particleParam("dustParticle", "minecraft:poof", "Eruption Dust Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
            ParamDef.intParam("spikesPerRing", 12, "Spikes Per Ring"),
            ParamDef.floatParam("innerRingRadius", 4.0f, "Inner Ring Radius"),
            ParamDef.floatParam("outerRingRadius", 8.0f, "Outer Ring Radius"),
            ParamDef.floatParam("spikeDamage", 6.0f, "Per-Spike Damage"),
            ParamDef.intParam("ringDelayTicks", 5, "Delay Between Rings"),
            ParamDef.floatParam("collisionRadius", 1.4f, "Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The centre is captured once, so the outer ring erupts around the original spot even if
        // the caster moves in between.
        Vec3 c = caster.m_20182_();
        ParticleOptions bone = SpellMakerUtil.resolveParticle(values.getResourceLocation("boneParticle", "minecraft:bone_meal"));
        ParticleOptions dust = SpellMakerUtil.resolveParticle(values.getResourceLocation("dustParticle", "minecraft:poof"));
        erupt(level, caster, values, c, bone, dust, values.getFloat("innerRingRadius", 4.0f), 0);
    }

    private void erupt(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions bone, ParticleOptions dust, double radius, int ringIndex) {
        // A caster who died before the outer ring's turn cancels that ring.
        if (!caster.m_6084_()) return;
        // Clamped to 1..64: a value of 0 gives 1 spike, and 100 gives 64.
        int spikes = Math.min(MAX_SPIKES_PER_RING, Math.max(1, values.getInt("spikesPerRing", 12)));
        for (int i = 0; i < spikes; i++) {
            // Spikes are evenly spaced around the circle starting along +x. With 12 spikes they
            // are 30 degrees apart.
            double a = Math.PI * 2.0 * i / spikes;
            Vec3 spikePos = c.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius);
            if (dust != null) level.m_8767_(dust, spikePos.f_82479_, spikePos.f_82480_, spikePos.f_82481_, 10, 0.3, 0.1, 0.3, 0.02);
            if (bone != null) {
                level.m_8767_(bone, spikePos.f_82479_, spikePos.f_82480_ + 0.5, spikePos.f_82481_, 16, 0.2, 0.6, 0.2, 0.04);
            }
            // Each spike damages on its own. With inner radius 4 and 12 spikes, neighbours are
            // about 2.07 apart, so a 1.4 collision radius lets one entity fall inside two spikes'
            // areas.
            BranchingParticleUtil.damageArea(level, caster, spikePos, values.getFloat("collisionRadius", 1.4f), values.getFloat("spikeDamage", 6.0f), values.getString("school", "irons_spellbooks:nature"));
        }
        if (ringIndex >= 1) return; // only the inner and the outer ring erupt
        // The outer ring is scheduled at least one tick later, with the delay clamped to 1 or
        // more.
        DelayedTaskScheduler.schedule(() -> erupt(level, caster, values, c, bone, dust, values.getFloat("outerRingRadius", 8.0f), ringIndex + 1), Math.max(1, values.getInt("ringDelayTicks", 5)));
    }
}
