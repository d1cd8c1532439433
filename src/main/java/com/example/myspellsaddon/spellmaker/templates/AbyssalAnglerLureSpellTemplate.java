/*
 * A spell template that sets a lure point ahead of the cast origin, shows particles there several
 * times, then damages living entities in a box around it. cast computes the lure point and
 * particles once and starts pulse at index 0. Each pulse schedules the next one through
 * DelayedTaskScheduler, and the last pulse schedules ambush. The lambdas capture the same point,
 * particles and values across ticks. Both steps return early once caster.m_6084_() is false, which
 * ends the chain.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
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

public class AbyssalAnglerLureSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "abyssal_angler_lure"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Abyssal Angler Lure"; }

    /**
     * Returns the template's own parameters followed by the shared spell-only ones.
     */
    @Override
    public List<ParamDef> params() {
        // List.of is immutable, so it is copied into an ArrayList before addAll.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lureParticle", "minecraft:soul_fire_flame", "Lure Glow Particle"),
                ParamDef.particleParam("biteParticle", "minecraft:bubble_pop", "Ambush Bite Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("lureDistance", 9f, "Lure Drift Distance"),
                ParamDef.intParam("pulseCount", 3, "Lure Pulse Count"),
                ParamDef.intParam("pulseDelayTicks", 6, "Pulse Delay"),
                ParamDef.floatParam("biteRadius", 3.5f, "Ambush Bite Radius"),
                ParamDef.floatParam("biteDamage", 26f, "Ambush Bite Damage")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override handles the cast, no lure is placed and nothing is
        // scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        double dist = values.getFloat("lureDistance", 9f);
        // Only the first and third components of look are scaled, so the lure keeps origin's
        // middle coordinate. For example, lureDistance 9 with look components 0.6 and 0.8 gives an
        // offset of 5.4, 0, 7.2.
        Vec3 lurePos = origin.m_82520_(look.f_82479_ * dist, 0, look.f_82481_ * dist);
        ParticleOptions lure = SpellMakerUtil.resolveParticle(values.getResourceLocation("lureParticle", "minecraft:soul_fire_flame"));
        ParticleOptions bite = SpellMakerUtil.resolveParticle(values.getResourceLocation("biteParticle", "minecraft:bubble_pop"));
        pulse(level, caster, values, lurePos, lure, bite, 0);
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 lurePos, ParticleOptions lure, ParticleOptions bite, int index) {
        // This check runs on every pulse, so the chain stops on whichever pulse first finds the
        // check false.
        if (!caster.m_6084_()) return;
        if (lure != null) {
            level.m_8767_(lure, lurePos.f_82479_, lurePos.f_82480_, lurePos.f_82481_, 20, 0.3, 0.3, 0.3, 0.02);
        }
        // pulseCount is clamped to at least 1, so 0 or a negative value still gives one pulse
        // followed by the ambush.
        int pulses = Math.max(1, values.getInt("pulseCount", 3));
        // Index pulses-1 is the last pulse. With the defaults 3 and 6, pulses run at indices 0, 1
        // and 2, and the ambush fires 6 ticks after the last one, 18 ticks after the cast.
        if (index >= pulses - 1) {
            // The delay is clamped to at least 1 tick, so the ambush never runs in the same tick
            // as the last pulse.
            DelayedTaskScheduler.schedule(
                    () -> ambush(level, caster, values, lurePos, bite),
                    Math.max(1, values.getInt("pulseDelayTicks", 6)));
            return;
        }
        DelayedTaskScheduler.schedule(
                () -> pulse(level, caster, values, lurePos, lure, bite, index + 1),
                Math.max(1, values.getInt("pulseDelayTicks", 6)));
    }

    private void ambush(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 lurePos, ParticleOptions bite) {
        // The check is repeated because the caster may have changed state during the delay since
        // the last pulse.
        if (!caster.m_6084_()) return;
        if (bite != null) {
            level.m_8767_(bite, lurePos.f_82479_, lurePos.f_82480_, lurePos.f_82481_, 140, 2.5, 1.5, 2.5, 0.12);
        }
        // The bounds form a box, not a sphere: biteRadius on each side horizontally, and from 2
        // below to 3 above the lure. The default 3.5 gives a box 7 by 5 by 7. The filter leaves
        // out the caster and entities that fail m_6084_().
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                new AABB(lurePos.f_82479_ - values.getFloat("biteRadius", 3.5f), lurePos.f_82480_ - 2, lurePos.f_82481_ - values.getFloat("biteRadius", 3.5f),
                        lurePos.f_82479_ + values.getFloat("biteRadius", 3.5f), lurePos.f_82480_ + 3, lurePos.f_82481_ + values.getFloat("biteRadius", 3.5f)),
                e -> e != caster && e.m_6084_());
        for (LivingEntity target : hit) {
            // Each entity in the box takes the full biteDamage once; the damage does not fall off
            // with distance.
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("biteDamage", 26f),
                    values.getString("school", "irons_spellbooks:ice"), false, 0, 0);
        }
    }
}
