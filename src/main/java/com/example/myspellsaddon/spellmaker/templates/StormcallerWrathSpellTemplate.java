/*
 * Calls down a series of lightning bolts scattered around one target point, then a delayed wave
 * that hits the whole area. cast resolves the point and both particles once, then starts strike at
 * index 0. strike draws and damages one bolt, then either schedules itself for the next index or,
 * on the last index, schedules the wave. Each task scheduled through DelayedTaskScheduler captures
 * the same level, caster, values, point and particles, so the template instance stores no state.
 * When a bound spell override handles the cast, none of this runs.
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

public class StormcallerWrathSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "stormcaller_wrath"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Stormcaller's Wrath"; }

    @Override
    public List<ParamDef> params() {
        // Wrapped in an ArrayList because the List.of result cannot take the shared parameters
        // appended below.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("boltParticle", "minecraft:electric_spark", "Lightning Bolt Particle"),
                ParamDef.particleParam("waveParticle", "minecraft:splash", "Rogue Wave Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.intParam("boltCount", 6, "Lightning Bolt Count"),
                ParamDef.floatParam("strikeRadius", 9.0f, "Strike Scatter Radius"),
                ParamDef.floatParam("boltHeight", 16.0f, "Bolt Sky Height"),
                ParamDef.floatParam("boltDamage", 6.0f, "Per-Bolt Damage"),
                ParamDef.intParam("boltDelayTicks", 4, "Delay Between Bolts"),
                ParamDef.intParam("waveDelayTicks", 10, "Delay Before Wave"),
                ParamDef.floatParam("waveRadius", 8.0f, "Rogue Wave Radius"),
                ParamDef.floatParam("waveDamage", 28.0f, "Rogue Wave Damage"),
                ParamDef.floatParam("collisionRadius", 2.0f, "Bolt Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // c is fixed here and shared by every bolt and by the wave, so all strikes scatter around
        // the same point even if the caster moves.
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18.0f);
        ParticleOptions bolt = SpellMakerUtil.resolveParticle(values.getResourceLocation("boltParticle", "minecraft:electric_spark"));
        ParticleOptions wave = SpellMakerUtil.resolveParticle(values.getResourceLocation("waveParticle", "minecraft:splash"));
        strike(level, caster, values, c, bolt, wave, 0);
    }

    private void strike(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions bolt, ParticleOptions wave, int index) {
        // Checked before each bolt, so when this caster check fails the chain ends and no later
        // bolt or wave is scheduled.
        if (!caster.m_6084_()) return;
        // uniformly distributed point inside the scatter disk
        double r = Math.sqrt(level.f_46441_.m_188500_()) * values.getFloat("strikeRadius", 9.0f);
        double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // The offset is purely horizontal, so every impact keeps c's height.
        Vec3 impact = c.m_82520_(Math.cos(a) * r, 0.0, Math.sin(a) * r);
        // The bolt starts boltHeight straight above its impact point.
        Vec3 sky = impact.m_82520_(0.0, values.getFloat("boltHeight", 16.0f), 0.0);
        // A null particle only skips the visuals; the bolt damage below still applies.
        if (bolt != null) {
            BranchingParticleUtil.drawPath(level, bolt, t -> sky.m_165921_(impact, t), 24);
            level.m_8767_(bolt, impact.f_82479_, impact.f_82480_ + 0.3, impact.f_82481_, 40, 0.4, 0.3, 0.4, 0.04);
        }
        BranchingParticleUtil.damageArea(level, caster, impact, values.getFloat("collisionRadius", 2.0f), values.getFloat("boltDamage", 6.0f), values.getString("school", "irons_spellbooks:lightning"));

        // Read again on every strike and clamped to at least 1. With the default 6, indices 0 to 5
        // fire and index 5 triggers the wave. A count of 0 or less makes the first strike the
        // last.
        int count = Math.max(1, values.getInt("boltCount", 6));
        if (index >= count - 1) {
            // The delay is clamped to at least one tick, so a 0 or negative setting still defers
            // the wave to a later tick.
            DelayedTaskScheduler.schedule(() -> {
                // The particle spread is half of waveRadius on x and z, which is 4 for the default
                // 8. The damage uses the full radius around c.
                if (wave != null) level.m_8767_(wave, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 220, values.getFloat("waveRadius", 8.0f) * 0.5f, 2.0, values.getFloat("waveRadius", 8.0f) * 0.5f, 0.12);
                BranchingParticleUtil.damageArea(level, caster, c, values.getFloat("waveRadius", 8.0f), values.getFloat("waveDamage", 28.0f), values.getString("school", "irons_spellbooks:lightning"));
            }, Math.max(1, values.getInt("waveDelayTicks", 10)));
            return;
        }
        // Each bolt schedules the next instead of queueing all of them up front, which is what
        // lets the caster check stop the remaining bolts.
        DelayedTaskScheduler.schedule(() -> strike(level, caster, values, c, bolt, wave, index + 1), Math.max(1, values.getInt("boltDelayTicks", 4)));
    }
}
