/*
 * Fires a configured hive projectile as the whole cast. cast returns early if a bound spell
 * override handles it. Otherwise it builds a CraftedHiveProjectile, hands it the full ParamValues
 * and a model id, and passes it to ImpactSpellTemplate.launch to be sent off from the caster.
 * Rising, burst firing and homing all belong to the projectile, and none of the declared
 * parameters is read directly in this class.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedHiveProjectile;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Hive — a core projectile rises over time, firing bursts of homing bolts,
 * with bolt-visual/particle/lifetime/turn-strength all configurable.
 */
public class HiveSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "hive"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Hive"; }

    @Override
    public List<ParamDef> params() {
        // These entries only declare defaults and labels; their values reach the projectile
        // through configure(values).
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:snowball", "Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("damage", 6f, "Homing Bolt Damage"),
                ParamDef.floatParam("radius", 1.5f, "Homing Bolt Radius"),
                ParamDef.floatParam("turnStrength", 0.3f, "Homing Bolt Turn Strength (0-1)"),
                ParamDef.intParam("homingLifetimeTicks", 80, "Homing Bolt Lifetime (ticks)"),
                ParamDef.intParam("riseDurationTicks", 100, "Rise Duration (ticks)"),
                ParamDef.floatParam("riseSpeed", 0.05f, "Rise Speed (blocks/tick)"),
                ParamDef.intParam("fireIntervalTicks", 10, "Fire Interval (ticks)"),
                ParamDef.intParam("projectilesPerBurst", 1, "Homing Bolts Per Burst"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        CraftedHiveProjectile hive = new CraftedHiveProjectile(level, caster);
        // Configuration and model are applied before launch, so the projectile is fully set up
        // when it is fired.
        hive.configure(values);
        // Read under the key mainVisualModel rather than the declared mainVisual.
        hive.setModelId(values.getString("mainVisualModel", ""));
        // Firing is handed to the shared launch helper in ImpactSpellTemplate, so this template
        // keeps no firing logic of its own.
        ImpactSpellTemplate.launch(level, caster, hive);
    }
}
