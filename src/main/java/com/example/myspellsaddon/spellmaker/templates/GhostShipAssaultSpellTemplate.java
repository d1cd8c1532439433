/*
 * Fires a three-stage naval barrage at the point the caster targets. cast places a ship line
 * behind that point, marks it with hull particles, then starts fireCannon, which fires one cannon
 * per call and reschedules itself through DelayedTaskScheduler until the last cannon, which
 * schedules ram. The geometry computed once in cast (ship center, side axis, target point) is
 * captured in each scheduled lambda and shared by all stages. Each stage first checks that the
 * caster is alive, so the caster's death ends the chain.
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

/**
 * Template for a spectral ghost ship assault: a hull outline appears behind the targeted point,
 * fires a salvo of cannon shots along its side into the point, then rams in for a heavier hit.
 */
public class GhostShipAssaultSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "ghost_ship_assault"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Ghost Ship Assault"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("hullParticle", "minecraft:soul_fire_flame", "Hull Outline Particle"),
                ParamDef.particleParam("cannonParticle", "minecraft:smoke", "Cannon Fire Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.intParam("cannonCount", 6, "Cannons Fired"),
                ParamDef.floatParam("shipDistance", 14F, "Ship Distance From Caster"),
                ParamDef.floatParam("cannonSpacing", 2F, "Cannon Spacing Along Hull"),
                ParamDef.floatParam("cannonDamage", 6F, "Per-Cannon Damage"),
                ParamDef.intParam("cannonDelayTicks", 3, "Delay Between Cannons"),
                ParamDef.intParam("ramDelayTicks", 8, "Delay Before Ram"),
                ParamDef.floatParam("ramDamage", 24F, "Ram Damage"),
                ParamDef.floatParam("collisionRadius", 1.5F, "Cannon Collision Thickness"),
                ParamDef.floatParam("ramCollisionRadius", 3.5F, "Ram Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // c is the targeted point up to 18 blocks away. flatDir drops the vertical part so the
        // ship sits level, and side is flatDir turned 90 degrees in the ground plane, which gives
        // the hull's length axis.
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18F);
        Vec3 toCenter = c.m_82546_(caster.m_20182_());
        Vec3 flatDir = new Vec3(toCenter.f_82479_, 0.0, toCenter.f_82481_).m_82541_();
        Vec3 side = new Vec3(-flatDir.f_82481_, 0.0, flatDir.f_82479_);
        double shipDist = values.getFloat("shipDistance", 14F);
        // The ship is placed shipDist blocks back from the target along flatDir, on the caster's
        // side of it, and 2 blocks up. With the default 14 and a target 10 blocks ahead, it sits
        // about 4 blocks behind the caster.
        Vec3 shipCenter = c.m_82520_(-flatDir.f_82479_ * shipDist, 2.0, -flatDir.f_82481_ * shipDist);

        ParticleOptions hull = SpellMakerUtil.resolveParticle(values.getResourceLocation("hullParticle", "minecraft:soul_fire_flame"));
        ParticleOptions cannon = SpellMakerUtil.resolveParticle(values.getResourceLocation("cannonParticle", "minecraft:smoke"));

        if (hull != null) {
            // The hull outline spans 12 blocks along side, centered on shipCenter, with one
            // particle burst every 0.8 blocks.
            for (double l = -6.0; l <= 6.0; l += 0.8) {
                Vec3 hullPos = shipCenter.m_82520_(side.f_82479_ * l, 0, side.f_82481_ * l);
                level.m_8767_(hull, hullPos.f_82479_, hullPos.f_82480_, hullPos.f_82481_, 4, 0.2, 0.3, 0.2, 0.01);
            }
        }

        fireCannon(level, caster, values, shipCenter, side, c, cannon, 0);
    }

    private void fireCannon(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 shipCenter, Vec3 side, Vec3 targetCenter, ParticleOptions cannon, int index) {
        if (!caster.m_6084_()) return;
        // count and spacing are reread on every scheduled call, so each cannon recomputes its
        // offset from the current values.
        int count = Math.max(1, values.getInt("cannonCount", 6));
        double spacing = values.getFloat("cannonSpacing", 2F);
        // This centers the cannon row on the hull. With count 6 and spacing 2, index 0 gives
        // offset -5 and index 5 gives +5, so the shots are symmetric around shipCenter.
        double offset = (index - (count - 1) / 2.0) * spacing;

        Vec3 muzzle = shipCenter.m_82520_(side.f_82479_ * offset, 0, side.f_82481_ * offset);
        // Impacts are spread at 0.4 of the muzzle offset, so they converge on the target (from -2
        // to +2 in the example above), and they land 1.2 below the target point.
        Vec3 impact = targetCenter.m_82520_(side.f_82479_ * offset * 0.4, -1.2, side.f_82481_ * offset * 0.4);

        if (cannon != null) {
            BranchingParticleUtil.drawPath(level, cannon, t -> muzzle.m_165921_(impact, t), 20);
            level.m_8767_(cannon, impact.f_82479_, impact.f_82480_, impact.f_82481_, 18, 0.3, 0.2, 0.3, 0.03);
        }
        // Damage is applied even when the cannon particle did not resolve.
        BranchingParticleUtil.damageArea(level, caster, impact, values.getFloat("collisionRadius", 1.5F),
                values.getFloat("cannonDamage", 6F), values.getString("school", "irons_spellbooks:ender"));

        // The last cannon hands off to ram instead of firing another cannon. Both delays are
        // clamped to at least one tick.
        if (index >= count - 1) {
            DelayedTaskScheduler.schedule(() -> ram(level, caster, values, shipCenter, targetCenter, cannon),
                    Math.max(1, values.getInt("ramDelayTicks", 8)));
        } else {
            DelayedTaskScheduler.schedule(() -> fireCannon(level, caster, values, shipCenter, side, targetCenter, cannon, index + 1),
                    Math.max(1, values.getInt("cannonDelayTicks", 3)));
        }
    }

    private void ram(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 shipCenter, Vec3 targetCenter, ParticleOptions cannon) {
        if (!caster.m_6084_()) return;
        if (cannon != null) {
            BranchingParticleUtil.drawPath(level, cannon, t -> shipCenter.m_165921_(targetCenter, t), 30);
        }
        float ramRadius = values.getFloat("ramCollisionRadius", 3.5F);
        // The ram's hit box is a square of half-width ramRadius around the target, reaching from 2
        // below to 3 above it. The caster and dead entities are excluded.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                new AABB(targetCenter.f_82479_ - ramRadius, targetCenter.f_82480_ - 2, targetCenter.f_82481_ - ramRadius,
                        targetCenter.f_82479_ + ramRadius, targetCenter.f_82480_ + 3, targetCenter.f_82481_ + ramRadius),
                e -> e != caster && e.m_6084_());
        // Hits are not tracked between stages, so an entity already struck by cannons also takes
        // the ram damage.
        for (LivingEntity target : hit) {
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("ramDamage", 24F), values.getString("school", "irons_spellbooks:ender"), false, 0, 0);
        }
    }
}
