/*
 * Launches homing projectiles and hands each one a starting target taken from nearby living
 * entities. cast first offers the cast to the entity-or-spell override. Otherwise it collects
 * matching entities in a cube around the caster, ranks them nearest first and lets
 * launchMultipleIndexed build one projectile per index. Each projectile takes its settings from
 * values. When any candidate exists, it also gets a preset target picked round-robin from the
 * ranking.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedHomingProjectile;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class SwarmSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "swarm";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ADVANCED;
    }

    @Override
    public String displayName() {
        return "Swarm";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:snowball", "Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("damage", 12.0f, "Damage"),
                ParamDef.floatParam("radius", 2.5f, "Radius"),
                ParamDef.floatParam("turnStrength", 0.35f, "Turn Strength (0-1)"),
                ParamDef.intParam("homingLifetimeTicks", 100, "Lifetime Ticks"),
                ParamDef.floatParam("targetSearchRadius", 20.0f, "Target Search Radius"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        params.addAll(SpellMakerUtil.projectileCountParams());
        params.addAll(SpellMakerUtil.entityAndSpellParams());
        return params;
    }

    @Override
    public int maxExtraParticleSlots() {
        return 8;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        float damage = values.getFloat("damage", 12.0f);
        float radius = values.getFloat("radius", 2.5f);
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit"));
        // damage, radius, school and particle are read only to feed the override; the projectiles
        // get their settings through configure(values).
        if (SpellMakerUtil.tryEntityOrSpellOverride(level, caster, values, damage, radius, school, particle)) return;

        double searchRadius = values.getFloat("targetSearchRadius", 20.0f);
        // This is a cube, not a sphere: each side is 2 * searchRadius, centred on the caster. With
        // the default 20, entities in the corners up to about 34.6 blocks away still qualify.
        AABB searchArea = new AABB(
                caster.m_20185_() - searchRadius, caster.m_20186_() - searchRadius, caster.m_20189_() - searchRadius,
                caster.m_20185_() + searchRadius, caster.m_20186_() + searchRadius, caster.m_20189_() + searchRadius
        );
        // Copied into an ArrayList so it can be sorted in place. The filter leaves out the caster
        // itself.
        List<LivingEntity> ranked = new ArrayList<>(level.m_6443_(
                LivingEntity.class, searchArea, e -> e != caster && e.m_6084_()
        ));
        // Ascending order puts the closest candidate at index 0. The ranking is a snapshot taken
        // before any projectile exists.
        ranked.sort(Comparator.comparingDouble(e -> e.m_20280_(caster)));

        // projectiles are spread over the nearest targets in turn
        SpellMakerUtil.launchMultipleIndexed(level, caster, values, i -> {
            CraftedHomingProjectile projectile = new CraftedHomingProjectile(level, caster);
            projectile.configure(values);
            projectile.setModelId(values.getString("mainVisualModel", ""));
            if (!ranked.isEmpty()) {
                // With 2 candidates and 5 projectiles, indices 0 to 4 map to candidates 0, 1, 0,
                // 1, 0. With no candidates, no target is preset.
                projectile.presetTarget(ranked.get(i % ranked.size()));
            }
            return projectile;
        });
    }
}
