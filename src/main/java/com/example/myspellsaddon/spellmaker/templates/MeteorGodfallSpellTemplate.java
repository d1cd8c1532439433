/*
 * Drops meteors one at a time at random points around a targeted centre, one every
 * impactDelayTicks, then a final larger strike on the centre itself. cast clamps the meteor count
 * and starts meteor at index 0. Each call draws one meteor falling to its impact point, deals
 * damage there, and schedules either the next index or, after the last meteor, the final godfall
 * blast. Each meteor step stops the chain if the caster is no longer alive.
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

public class MeteorGodfallSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "meteor_godfall"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Meteor Godfall"; }
    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("meteorParticle", "minecraft:flame", "Meteor Particle"),
                ParamDef.particleParam("trailParticle", "minecraft:smoke", "Trail Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("meteorCount", 8, "Meteor Count"),
                ParamDef.floatParam("spreadRadius", 10.0F, "Impact Spread"),
                ParamDef.floatParam("skyHeight", 12.0F, "Meteor Sky Height"),
                ParamDef.floatParam("meteorDamage", 8.0F, "Meteor Damage"),
                ParamDef.floatParam("impactRadius", 2.5F, "Impact Radius"),
                ParamDef.intParam("impactDelayTicks", 7, "Meteor Delay"),
                ParamDef.floatParam("godfallDamage", 25.0F, "Final Meteor Damage")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }
    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 22.0F);
        ParticleOptions meteor = SpellMakerUtil.resolveParticle(values.getResourceLocation("meteorParticle", "minecraft:flame"));
        ParticleOptions trail = SpellMakerUtil.resolveParticle(values.getResourceLocation("trailParticle", "minecraft:smoke"));
        // The count is clamped to 1..32, so the chain always has at least one meteor and a bounded
        // length.
        int count = Math.max(1, Math.min(32, values.getInt("meteorCount", 8)));
        meteor(level, caster, values, center, meteor, trail, 0, count);
    }
    private void meteor(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, ParticleOptions meteor, ParticleOptions trail, int index, int count) {
        if (!caster.m_6084_()) return;
        double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // Taking the square root of a uniform random value spreads impacts evenly over the disc's
        // area instead of clustering them near the centre. With spreadRadius 10 the median
        // distance is about 7.07 blocks.
        double r = Math.sqrt(level.f_46441_.m_188500_()) * values.getFloat("spreadRadius", 10.0F);
        // Impacts stay at the centre's height; only x and z are offset.
        Vec3 impact = center.m_82520_(Math.cos(a) * r, 0.0, Math.sin(a) * r);
        Vec3 sky = impact.m_82520_(0.0, values.getFloat("skyHeight", 12.0F), 0.0);
        if (meteor != null) {
            // Uses 18 points from the sky point toward the impact, with t from 0 to 17/18, so the
            // last point stops just short of the impact.
            for (int i = 0; i < 18; i++) {
                double t = i / 18.0;
                Vec3 p = sky.m_165921_(impact, t);
                level.m_8767_(meteor, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0.01);
            }
        }
        if (trail != null) {
            level.m_8767_(trail, sky.f_82479_, sky.f_82480_, sky.f_82481_, 25, 0.5, 0.5, 0.5, 0.03);
        }
        // Damage applies at once when the meteor is drawn; the fall has no travel time.
        BranchingParticleUtil.damageArea(level, caster, impact, values.getFloat("impactRadius", 2.5F), values.getFloat("meteorDamage", 8.0F), values.getString("school", "irons_spellbooks:fire"));
        // The last index is count - 1. With the defaults, 8 meteors land at ticks 0, 7, and so on
        // to 49, and the godfall at tick 56.
        if (index + 1 >= count) {
            DelayedTaskScheduler.schedule(() -> {
                if (meteor != null) level.m_8767_(meteor, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, 220, 4.0, 2.0, 4.0, 0.12);
                // The godfall radius is a fixed 5.5 blocks around the centre, separate from
                // impactRadius.
                BranchingParticleUtil.damageArea(level, caster, center, 5.5, values.getFloat("godfallDamage", 25.0F), values.getString("school", "irons_spellbooks:fire"));
            }, Math.max(1, values.getInt("impactDelayTicks", 7)));
        } else {
            DelayedTaskScheduler.schedule(() -> meteor(level, caster, values, center, meteor, trail, index + 1, count), Math.max(1, values.getInt("impactDelayTicks", 7)));
        }
    }
}
