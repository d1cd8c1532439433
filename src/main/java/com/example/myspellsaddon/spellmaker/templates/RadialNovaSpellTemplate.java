/*
 * Deals one instant burst of damage to living entities other than the caster that lie within
 * radius of the caster's position, and spawns a single particle at the caster's mid-height. Each
 * parameter is read once per cast, and the damage-over-time flag, duration and interval are passed
 * straight to SpellMakerUtil.applyDamage.
 */
package com.example.myspellsaddon.spellmaker.templates;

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

/** A single instant burst of particles and damage centered on the caster. */
public class RadialNovaSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "radial_nova"; }
    @Override public TemplateCategory category() { return TemplateCategory.INSTANT_CAST; }
    @Override public String displayName() { return "Radial Nova"; }

    @Override
    public List<ParamDef> params() {
        // Copied into an ArrayList so the shared spell-only parameters can be appended to the
        // immutable List.of.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:explosion", "Burst Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 5.0f, "Burst Radius"),
                ParamDef.floatParam("damage", 10.0f, "Damage"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A handled override ends the cast before any particle or damage.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float radius = values.getFloat("radius", 5.0f);
        float damage = values.getFloat("damage", 10.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        boolean dot = values.getBoolean("damageOverTime", false);
        int dotDuration = values.getInt("dotDurationTicks", 60);
        int dotInterval = values.getInt("dotTickInterval", 10);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:explosion"));

        Vec3 origin = caster.m_20182_();

        if (particle != null) {
            // Placed half the caster's m_20206_ above its position rather than at the feet.
            level.m_8767_(particle, origin.f_82479_, origin.f_82480_ + caster.m_20206_() * 0.5, origin.f_82481_,
                    1, 0, 0, 0, 0.0);
        }

        // The cube only collects candidates; the loop skips any whose m_82554_ to origin exceeds
        // radius, such as those near the corners of a radius-5 cube, which lie about 8.7 blocks
        // out.
        AABB area = new AABB(origin.f_82479_ - radius, origin.f_82480_ - radius, origin.f_82481_ - radius,
                origin.f_82479_ + radius, origin.f_82480_ + radius, origin.f_82481_ + radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                e -> e != caster && e.m_6084_());

        for (LivingEntity t : targets) {
            if (t.m_20182_().m_82554_(origin) > radius) continue;
            // Each entity in range is hit once, using this cast's DoT flag, duration and interval.
            SpellMakerUtil.applyDamage(level, caster, caster, t, damage, school, dot, dotDuration, dotInterval);
        }
    }
}
