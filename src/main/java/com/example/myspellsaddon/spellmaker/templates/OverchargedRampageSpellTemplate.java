/*
 * Runs three timed phases through DelayedTaskScheduler: a charge-up burst at the caster whose
 * spread narrows each step, a series of single-target strikes near the caster, and a final area
 * nova. chargeUp calls rampage directly on its last step. rampage then schedules either its next
 * strike or, after the last one, the nova. Each step reads its settings from ParamValues again.
 * The charge and strike steps stop the chain when caster.m_6084_() is false.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The caster charges up then repeatedly strikes a nearby target before an overload nova. */
public class OverchargedRampageSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "overcharged_rampage"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Overcharged Rampage"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("chargeParticle", "minecraft:electric_spark", "Charge-Up Particle"),
                ParamDef.particleParam("strikeParticle", "minecraft:crit", "Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("chargeTicks", 4, "Charge-Up Ticks"),
                ParamDef.intParam("chargeTickDelay", 3, "Charge Tick Delay"),
                ParamDef.floatParam("strikeRange", 8.0f, "Strike Range"),
                ParamDef.intParam("strikeCount", 5, "Rampage Strike Count"),
                ParamDef.intParam("strikeDelayTicks", 2, "Between-Strike Delay"),
                ParamDef.floatParam("strikeDamage", 4.0f, "Per-Strike Damage"),
                ParamDef.floatParam("novaRadius", 4.5f, "Overload Nova Radius"),
                ParamDef.floatParam("novaDamage", 18.0f, "Overload Nova Damage")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions charge = SpellMakerUtil.resolveParticle(values.getResourceLocation("chargeParticle", "minecraft:electric_spark"));
        ParticleOptions strike = SpellMakerUtil.resolveParticle(values.getResourceLocation("strikeParticle", "minecraft:crit"));
        chargeUp(level, caster, values, charge, strike, 0);
    }

    private void chargeUp(ServerLevel level, LivingEntity caster, ParamValues values, ParticleOptions charge, ParticleOptions strike, int tick) {
        if (!caster.m_6084_()) return;
        Vec3 pos = caster.m_20182_().m_82520_(0, 1.2, 0);
        int chargeTicks = Math.max(1, values.getInt("chargeTicks", 4));
        // The cast to double avoids integer division. With chargeTicks 4, the spread runs 1.4,
        // 1.175, 0.95 and 0.725 over ticks 0 to 3, and never reaches the 0.5 that tick ==
        // chargeTicks would give.
        double shrink = 1.4 - (double) tick / chargeTicks * 0.9;
        if (charge != null) level.m_8767_(charge, pos.f_82479_, pos.f_82480_, pos.f_82481_, 18, shrink, shrink, shrink, 0.03);
        // The last charge step hands over to rampage in the same call, so charging takes
        // chargeTicks calls but only chargeTicks - 1 delays. With values 4 and 3, that gives 9
        // ticks before the first strike.
        if (tick >= chargeTicks - 1) {
            rampage(level, caster, values, strike, 0);
            return;
        }
        DelayedTaskScheduler.schedule(() -> chargeUp(level, caster, values, charge, strike, tick + 1), Math.max(1, values.getInt("chargeTickDelay", 3)));
    }

    private void rampage(ServerLevel level, LivingEntity caster, ParamValues values, ParticleOptions strike, int index) {
        if (!caster.m_6084_()) return;
        double range = values.getFloat("strikeRange", 8f);
        Vec3 casterPos = caster.m_20182_();
        // The target is picked again for every strike as the first listed entity other than the
        // caster inside a cube of half-width strikeRange, so consecutive strikes may hit different
        // entities.
        LivingEntity target = level.m_6443_(LivingEntity.class,
                new AABB(casterPos.f_82479_ - range, casterPos.f_82480_ - range, casterPos.f_82481_ - range, casterPos.f_82479_ + range, casterPos.f_82480_ + range, casterPos.f_82481_ + range),
                        e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);
        if (target != null) {
            Vec3 tPos = target.m_20182_().m_82520_(0, 1.0, 0);
            if (strike != null) level.m_8767_(strike, tPos.f_82479_, tPos.f_82480_, tPos.f_82481_, 25, 0.3, 0.3, 0.3, 0.04);
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("strikeDamage", 4f), values.getString("school", "irons_spellbooks:evocation"), false, 0, 0);
        }
        // strikeCount is clamped to at least 1, so even a value of 0 gives one strike step before
        // the nova.
        int count = Math.max(1, values.getInt("strikeCount", 5));
        if (index >= count - 1) {
            // The nova waits one more strikeDelayTicks. With the defaults 5 and 2, strikes come at
            // ticks 0, 2, 4, 6 and 8 of the rampage, and the nova comes at tick 10.
            DelayedTaskScheduler.schedule(() -> {
                // The position is taken when the nova runs, not at the last strike. It follows the
                // last strike's target if that target still passes m_6084_, and otherwise centres
                // on the caster, including when the last strike found no target.
                Vec3 finalPos = target != null && target.m_6084_() ? target.m_20182_().m_82520_(0, 1.0, 0) : caster.m_20182_().m_82520_(0, 1.0, 0);
                if (strike != null) level.m_8767_(strike, finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_, 90, 1.0, 0.8, 1.0, 0.08);
                BranchingParticleUtil.damageArea(level, caster, finalPos, values.getFloat("novaRadius", 4.5f),
                        values.getFloat("novaDamage", 18f), values.getString("school", "irons_spellbooks:evocation"));
            }, Math.max(1, values.getInt("strikeDelayTicks", 2)));
            return;
        }
        DelayedTaskScheduler.schedule(() -> rampage(level, caster, values, strike, index + 1), Math.max(1, values.getInt("strikeDelayTicks", 2)));
    }
}
