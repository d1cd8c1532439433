/*
 * Fires a row of instant cannon shots along the caster's horizontal facing, all within one cast
 * call with no scheduling. Muzzles are spread evenly along a line perpendicular to that direction,
 * and each shot's impact point is set straight ahead at cannonRange. For each shot, smoke and
 * splash particles are drawn and every living entity in a box around the impact takes damage.
 */
package com.example.myspellsaddon.spellmaker.templates;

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

public class CannonBroadsideVolleySpellTemplate implements SpellMakerTemplate {
    /**
     * cannonCount is clamped into the range 1 to this value before the loop.
     */
    private static final int MAX_CANNON_COUNT = 48;

    @Override
    public String id() {
        return "cannon_broadside_volley";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ADVANCED;
    }

    @Override
    public String displayName() {
        return "Cannon Broadside Volley";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("smokeParticle", "minecraft:smoke", "Cannon Smoke Particle"),
                ParamDef.particleParam("splashParticle", "minecraft:splash", "Impact Splash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("cannonCount", 8, "Cannon Count"),
                ParamDef.floatParam("rowWidth", 12.0F, "Broadside Row Width"),
                ParamDef.floatParam("cannonRange", 14.0F, "Cannon Range"),
                ParamDef.floatParam("cannonballDamage", 6.0F, "Per-Cannonball Damage"),
                ParamDef.floatParam("collisionRadius", 1.5F, "Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        ParticleOptions smoke = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("smokeParticle", "minecraft:smoke"));
        ParticleOptions splash = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("splashParticle", "minecraft:splash"));
        Vec3 origin = caster.m_20182_().m_82520_(0.0, 1.2, 0.0);
        Vec3 look = caster.m_20154_();
        // Dropping the vertical part of the look vector keeps the row level and the shots
        // horizontal whatever the caster's pitch.
        Vec3 flatDir = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
        // Rotating the flat direction a quarter turn in the XZ plane gives the row's axis: facing
        // +X, (1, 0, 0), yields side (0, 0, 1).
        Vec3 side = new Vec3(-flatDir.f_82481_, 0.0, flatDir.f_82479_);

        int count = Math.min(MAX_CANNON_COUNT, Math.max(1, values.getInt("cannonCount", 8)));
        double width = values.getFloat("rowWidth", 12.0F);
        double range = values.getFloat("cannonRange", 14.0F);

        for (int i = 0; i < count; i++) {
            // t runs from 0 to 1 across the row, and a single cannon gets 0.5, which puts it at
            // the centre. With 8 cannons and width 12, offsets go from -6 to +6 in steps of 12/7,
            // about 1.71 blocks.
            double t = count == 1 ? 0.5 : (double) i / (count - 1);
            double offset = -width / 2.0 + width * t;
            Vec3 muzzle = origin.m_82520_(side.f_82479_ * offset, 0.0, side.f_82481_ * offset);
            // Impact point lies straight ahead at cannon range, slightly below the muzzle;
            // the smoke trail is a straight line between the two.
            Vec3 impact = muzzle.m_82520_(flatDir.f_82479_ * range, -1.2, flatDir.f_82481_ * range);
            if (smoke != null) {
                BranchingParticleUtil.drawPath(level, smoke, tt -> muzzle.m_165921_(impact, tt), 16);
            }
            if (splash != null) {
                level.m_8767_(splash, impact.f_82479_, impact.f_82480_, impact.f_82481_, 22, 0.4, 0.2, 0.4, 0.03);
            }
            float collisionRadius = values.getFloat("collisionRadius", 1.5F);
            // The box reaches collisionRadius below and sideways but 2.0 above the impact point.
            // At the default radius each box is 3 blocks wide while muzzles sit about 1.71 apart,
            // so one entity can be caught by two shots and damaged twice.
            List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                    new AABB(impact.f_82479_ - collisionRadius, impact.f_82480_ - collisionRadius,
                            impact.f_82481_ - collisionRadius, impact.f_82479_ + collisionRadius,
                            impact.f_82480_ + 2.0, impact.f_82481_ + collisionRadius),
                    e -> e != caster && e.m_6084_());
            // Each entity found takes the full cannonballDamage, with no falloff by distance from
            // the impact.
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target,
                        values.getFloat("cannonballDamage", 6.0F),
                        values.getString("school", "irons_spellbooks:evocation"), false, 0, 0);
            }
        }
    }
}
