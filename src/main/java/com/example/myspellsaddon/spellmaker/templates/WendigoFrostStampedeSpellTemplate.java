/*
 * Sends a fan of spikes out horizontally from above the caster, each growing outward over a set
 * number of ticks and ending with a heavier strike at its tip. cast spreads the spikes evenly
 * across a cone centred on the caster's horizontal heading and starts one charge chain for each,
 * with its own hit set. Each charge call places the tip by age over duration, damages entities
 * newly within the collision radius and reschedules itself one tick later. On the final age it
 * deals impale damage to everything near the tip and stops; a failed caster check also ends the
 * chain.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class WendigoFrostStampedeSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on spikes per cast, applied to the spikeCount value.
     */
    private static final int MAX_SPIKE_COUNT = 32;

    @Override public String id() { return "wendigo_frost_stampede"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Wendigo Frost Stampede"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
            ParamDef.particleParam("antlerParticle", "minecraft:snowflake", "Antler Trail Particle"),
            ParamDef.particleParam("impaleParticle", "minecraft:crit", "Impale Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
            ParamDef.intParam("spikeCount", 7, "Antler Spike Count"),
            ParamDef.floatParam("coneAngleDegrees", 70.0f, "Spread Cone Angle"),
            ParamDef.floatParam("chargeDistance", 8.0f, "Distance Each Antler Charges Forward"),
            ParamDef.intParam("chargeDurationTicks", 12, "Charge Duration Before Impale (ticks)"),
            ParamDef.floatParam("chargeDamage", 2.0f, "Damage to Anything Struck While Charging"),
            ParamDef.floatParam("impaleDamage", 10.0f, "Final Impale Damage"),
            ParamDef.floatParam("collisionRadius", 1.0f, "Antler Tip Collision Thickness"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Spikes start one block above the position m_20182_ returns.
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.0, 0);
        Vec3 look = caster.m_20154_();
        // Horizontal heading of the look vector measured from the x axis toward z; a spike with
        // angle equal to baseAngle points along the caster's horizontal look.
        double baseAngle = Math.atan2(look.f_82481_, look.f_82479_);

        // Clamps spikeCount to 1 through 32.
        int count = Math.min(MAX_SPIKE_COUNT, Math.max(1, values.getInt("spikeCount", 7)));
        double coneRad = Math.toRadians(values.getFloat("coneAngleDegrees", 70.0f));
        // At least 1 so progress in charge never divides by zero.
        int durationTicks = Math.max(1, values.getInt("chargeDurationTicks", 12));

        for (int i = 0; i < count; i++) {
            // t runs evenly from 0 to 1 across the spikes; a single spike uses 0.5 so it lands on
            // the centre line.
            double t = count == 1 ? 0.5 : (double) i / (count - 1);
            // With 7 spikes and 70 degrees, angles run from baseAngle - 35 to baseAngle + 35 in
            // steps of 70 / 6, about 11.67 degrees.
            double angle = baseAngle - coneRad / 2 + coneRad * t;
            Vec3 dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            // Each spike keeps its own hit set, so an entity in the path of several spikes can
            // take charge damage from each of them.
            Set<LivingEntity> alreadyHit = new HashSet<>();
            charge(level, caster, values, origin, dir, durationTicks, 0, alreadyHit);
        }
    }

    /**
     * One tick of a single spike; age counts from 0 and each call schedules the next with age + 1
     * until age reaches durationTicks.
     */
    private void charge(ServerLevel level, LivingEntity caster, ParamValues values,
                        Vec3 origin, Vec3 dir, int durationTicks, int age, Set<LivingEntity> alreadyHit) {
        // When the caster check fails the spike stops, with no impale.
        if (!caster.m_6084_()) return;

        float chargeDistance = values.getFloat("chargeDistance", 8.0f);
        // Progress is capped at 1; with defaults 8 and 12, age 3 gives 0.25 and a tip 2 blocks
        // out, and age 12 gives the full 8.
        float progress = Math.min(1.0f, (float) age / durationTicks);
        Vec3 tipPos = origin.m_82549_(dir.m_82490_(chargeDistance * progress));

        ParticleOptions antlerParticle = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("antlerParticle", "minecraft:snowflake"));
        if (antlerParticle != null) {
            level.m_8767_(antlerParticle, tipPos.f_82479_, tipPos.f_82480_, tipPos.f_82481_, 6, 0.15, 0.15, 0.15, 0.01);
        }

        float collisionRadius = values.getFloat("collisionRadius", 1.0f);
        String school = values.getString("school", "irons_spellbooks:ice");

        // The final step: impale damage hits everything within the radius of the fully extended
        // tip, without checking alreadyHit, so an entity struck during the charge can be hit again
        // here, and nothing is rescheduled.
        if (age >= durationTicks) {
            float impaleDamage = values.getFloat("impaleDamage", 10.0f);
            ParticleOptions impaleParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("impaleParticle", "minecraft:crit"));
            if (impaleParticle != null) {
                level.m_8767_(impaleParticle, tipPos.f_82479_, tipPos.f_82480_, tipPos.f_82481_, 14, 0.2, 0.2, 0.2, 0.03);
            }
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, tipPos, collisionRadius, caster)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, impaleDamage, school, values);
            }
            return;
        }

        float chargeDamage = values.getFloat("chargeDamage", 2.0f);
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, tipPos, collisionRadius, caster)) {
            // During the charge each entity takes chargeDamage only the first time this spike's
            // tip reaches it.
            if (alreadyHit.add(target)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, chargeDamage, school, values);
            }
        }

        // Ages 0 through 11 charge with the defaults, and the call at age 12 impales.
        DelayedTaskScheduler.schedule(() ->
            charge(level, caster, values, origin, dir, durationTicks, age + 1, alreadyHit), 1);
    }
}
