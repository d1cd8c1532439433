/*
 * Fires a single slow projectile straight along the caster's look direction. cast first lets the
 * entity-or-spell override take over. Otherwise it builds the projectile, passes it the whole
 * values map and the model id, places it just ahead of the caster, launches it and spawns it.
 * Every template setting except speed reaches the projectile only through configure(values).
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedTimedBurstProjectile;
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

public class TimedBurstSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "timed_burst";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ATTACK;
    }

    @Override
    public String displayName() {
        return "Timed Burst";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:snowball", "Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("damage", 10.0f, "Damage Per Burst"),
                ParamDef.floatParam("radius", 2.5f, "Radius Per Burst"),
                ParamDef.intParam("burstIntervalTicks", 12, "Burst Interval (ticks, 12 = 0.6s)"),
                ParamDef.intParam("burstCount", 3, "Burst Count"),
                ParamDef.floatParam("projectileSpeed", 0.5f, "Projectile Speed (slow)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.entityAndSpellParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // These four values are read only to feed the override call below.
        float damage = values.getFloat("damage", 10.0f);
        float radius = values.getFloat("radius", 2.5f);
        String school = values.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit"));
        if (SpellMakerUtil.tryEntityOrSpellOverride(level, caster, values, damage, radius, school, particle)) return;

        // Passed below as the launch velocity, with an inaccuracy of 0 so there is no random
        // spread.
        float speed = values.getFloat("projectileSpeed", 0.5f);

        Vec3 look = caster.m_20154_();
        // The start point is 0.5 blocks along look from the position given by m_146892_, so the
        // projectile appears just in front of the caster rather than inside it.
        Vec3 startPos = caster.m_146892_().m_82549_(look.m_82490_(0.5));
        CraftedTimedBurstProjectile projectile = new CraftedTimedBurstProjectile(level, caster);
        projectile.configure(values);
        projectile.setModelId(values.getString("mainVisualModel", ""));
        projectile.m_6034_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
        projectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, speed, 0.0f);
        // The projectile enters the world only here, after it has been configured, placed and
        // launched.
        level.m_7967_(projectile);
    }
}
