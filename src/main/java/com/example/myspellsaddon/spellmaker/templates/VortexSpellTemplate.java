/*
 * Fires vortex projectiles unless an override handles the cast. cast reads damage, radius, school
 * and particle first because the override call needs them. Only when the override returns false
 * does launchMultiple receive a factory that builds each CraftedVortexProjectile and configures it
 * from the same values. params combines the template's own entries with shared particle-slot,
 * projectile-count and entity/spell groups, so those keys are present in the values that the
 * override and the factory read.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedVortexProjectile;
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

/**
 * Vortex — launches one or more vortex projectiles, unless an entity or spell override
 * handles the cast instead.
 */
public class VortexSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "vortex";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.TARGET_REQUIRED;
    }

    @Override
    public String displayName() {
        return "Vortex";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:snowball", "Visual"),
                ParamDef.particleParam("particle", "minecraft:portal", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("damage", 10.0f, "Final Damage"),
                ParamDef.floatParam("radius", 4.0f, "Pull Radius"),
                ParamDef.floatParam("pullStrength", 0.15f, "Pull Strength"),
                ParamDef.intParam("durationTicks", 60, "Duration (ticks)"),
                ParamDef.boolParam("damageOverTime", false, "Final Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // Adds one particle slot defaulting to portal; maxExtraParticleSlots separately reports 8.
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:portal"));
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
        // Damage, radius, school and particle are used only by the override call here; launched
        // projectiles take their settings through configure(values).
        float damage = values.getFloat("damage", 10.0f);
        float radius = values.getFloat("radius", 4.0f);
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:portal"));

        if (SpellMakerUtil.tryEntityOrSpellOverride(level, caster, values, damage, radius, school, particle)) {
            return;
        }

        // The supplier creates a fresh projectile on every call, so launches share no projectile
        // object; how many are launched is left to launchMultiple and the count settings.
        SpellMakerUtil.launchMultiple(level, caster, values, () -> {
            CraftedVortexProjectile projectile = new CraftedVortexProjectile(level, caster);
            projectile.configure(values);
            // The model id comes from the "mainVisualModel" key with an empty default, which is
            // separate from the "mainVisual" item entry declared in params.
            projectile.setModelId(values.getString("mainVisualModel", ""));
            return projectile;
        });
    }
}
