/*
 * Fires three orbs one after another from just above a targeted point, each damaging living
 * entities in a box around where it lands, then ends with a fusion nova at the targeted point.
 * chain handles one orb per call and re-enters itself through DelayedTaskScheduler with the next
 * index. After the last orb, it schedules the nova instead. The targeted point is fixed at cast
 * time, but the caster's look direction is read again for every orb, so turning between orbs
 * changes where later orbs land.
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

public class ElementalTypeChainSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "elemental_type_chain"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Elemental Type Chain"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("orbOneParticle", "minecraft:flame", "First Orb Particle"),
            ParamDef.particleParam("orbTwoParticle", "minecraft:soul_fire_flame", "Second Orb Particle"),
            ParamDef.particleParam("orbThreeParticle", "minecraft:electric_spark", "Third Orb Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("orbRadius", 1.6f, "Orb Impact Radius"),
            ParamDef.floatParam("orbDamage", 6.0f, "Orb Impact Damage"),
            ParamDef.intParam("chainDelayTicks", 6, "Chain Delay"),
            ParamDef.floatParam("travelDistance", 10.0f, "Orb Travel Distance"),
            ParamDef.floatParam("fusionRadius", 4.0f, "Fusion Nova Radius"),
            ParamDef.floatParam("fusionDamage", 26.0f, "Fusion Nova Damage")
        ));
        // Shared spell-only parameters go after the template's own ten.
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The point is resolved once, up to 18 blocks away. Every orb and the final nova are
        // placed relative to it.
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18.0f);
        // An entry that fails to resolve stays null, which hides that orb's visuals but still
        // applies its damage.
        ParticleOptions[] orbs = new ParticleOptions[] {
            SpellMakerUtil.resolveParticle(values.getResourceLocation("orbOneParticle", "minecraft:flame")),
            SpellMakerUtil.resolveParticle(values.getResourceLocation("orbTwoParticle", "minecraft:soul_fire_flame")),
            SpellMakerUtil.resolveParticle(values.getResourceLocation("orbThreeParticle", "minecraft:electric_spark"))
        };
        chain(level, caster, values, c, orbs, 0);
    }

    private void chain(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions[] orbs, int index) {
        // If the caster has died, the chain stops here, so no further orbs fire and no nova is
        // scheduled.
        if (!caster.m_6084_()) return;
        double dist = values.getFloat("travelDistance", 10.0f);
        // Spreads the orbs sideways: index 0 gives -1.4, index 1 gives 0 and index 2 gives +1.4,
        // so the three land in a row across the look direction.
        double offset = (index - 1) * 1.4D;
        Vec3 look = caster.m_20154_();
        // The horizontal perpendicular to the look vector, normalised and then scaled by offset.
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_().m_82490_(offset);
        // Only the look vector's x and z are used, so a level look along +x with travelDistance 10
        // puts orb index 2 at c plus (10, 0, 1.4). Pitching up or down shortens the horizontal
        // reach.
        Vec3 impact = c.m_82520_(look.f_82479_ * dist, 0, look.f_82481_ * dist).m_82549_(side);
        // Each orb's path is drawn from 1.3 above the targeted point to its impact, using 22
        // steps.
        Vec3 origin = c.m_82520_(0, 1.3, 0);

        ParticleOptions orb = orbs[index % orbs.length];
        if (orb != null) {
            BranchingParticleUtil.drawPath(level, orb, t -> origin.m_165921_(impact, t), 22);
        }
        // The hit box reaches orbRadius out horizontally, 2 below and 3 above the impact point.
        // The caster and dead entities are excluded.
        var hit = level.m_6443_(LivingEntity.class,
            new AABB(impact.f_82479_ - values.getFloat("orbRadius", 1.6f), impact.f_82480_ - 2, impact.f_82481_ - values.getFloat("orbRadius", 1.6f),
                impact.f_82479_ + values.getFloat("orbRadius", 1.6f), impact.f_82480_ + 3, impact.f_82481_ + values.getFloat("orbRadius", 1.6f)),
            e -> e != caster && e.m_6084_());
        for (LivingEntity target : hit) {
            // Each entity in the box takes orbDamage once for this orb, so one standing where two
            // boxes overlap is hit by both orbs.
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("orbDamage", 6.0f), values.getString("school", "irons_spellbooks:evocation"), false, 0, 0);
        }
        if (orb != null) level.m_8767_(orb, impact.f_82479_, impact.f_82480_ + 0.3, impact.f_82481_, 40, 0.4, 0.3, 0.4, 0.03);

        // With three entries, index 2 is the last orb. It schedules the nova after
        // chainDelayTicks, clamped to at least 1, instead of another orb.
        if (index >= orbs.length - 1) {
            DelayedTaskScheduler.schedule(() -> {
                for (ParticleOptions p : orbs) {
                    if (p != null) level.m_8767_(p, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 60, 1.5, 1.0, 1.5, 0.08);
                }
                // The nova damages everything within fusionRadius of the targeted point, not of
                // any impact point.
                BranchingParticleUtil.damageArea(level, caster, c, values.getFloat("fusionRadius", 4.0f), values.getFloat("fusionDamage", 26.0f), values.getString("school", "irons_spellbooks:evocation"));
            }, Math.max(1, values.getInt("chainDelayTicks", 6)));
            return;
        }
        // The next orb always goes through the scheduler, never a direct call, so each one fires
        // at least one tick after the previous.
        DelayedTaskScheduler.schedule(() -> chain(level, caster, values, c, orbs, index + 1), Math.max(1, values.getInt("chainDelayTicks", 6)));
    }
}
