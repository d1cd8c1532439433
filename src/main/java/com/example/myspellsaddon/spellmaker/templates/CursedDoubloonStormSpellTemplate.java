/*
 * Fires a fan of coin strikes from a point 1.2 above the caster. Each coin takes a random yaw and
 * pitch around the caster's facing and a random distance. A particle path is drawn to the coin's
 * end point, and every living entity other than the caster inside a cube around that point takes
 * damage. All coins resolve within one cast call, with nothing scheduled.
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

/**
 * Cursed Doubloon Storm — coins fly outward in a spread cone and collide into points.
 */
public class CursedDoubloonStormSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper clamp on coinCount, so a single cast never runs more than 64 strike loops.
     */
    private static final int MAX_COIN_COUNT = 64;

    @Override public String id() { return "cursed_doubloon_storm"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Cursed Doubloon Storm"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("coinParticle", "minecraft:enchant", "Coin Particle"),
            ParamDef.particleParam("curseParticle", "minecraft:soul_fire_flame", "Curse Glow Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
            ParamDef.intParam("coinCount", 26, "Coin Count"),
            ParamDef.floatParam("coneAngleDegrees", 65f, "Spread Cone Angle"),
            ParamDef.floatParam("verticalSpreadDegrees", 30f, "Vertical Spread Angle"),
            ParamDef.floatParam("coinRange", 9f, "Coin Range"),
            ParamDef.floatParam("coinDamage", 2.5f, "Per-Coin Damage"),
            ParamDef.floatParam("collisionRadius", 0.8f, "Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        ParticleOptions coin = SpellMakerUtil.resolveParticle(v.getResourceLocation("coinParticle", "minecraft:enchant"));
        ParticleOptions curse = SpellMakerUtil.resolveParticle(v.getResourceLocation("curseParticle", "minecraft:soul_fire_flame"));
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        // Yaw is measured from +X toward +Z, which matches the cos and sin split used for dx and
        // dz below.
        double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);
        // The clamp keeps the argument of asin within [-1, 1], where it returns a number rather
        // than NaN.
        double basePitch = Math.asin(Math.max(-1.0, Math.min(1.0, look.f_82480_)));

        // Clamped to the range 1 to 64: 0 becomes 1 and 200 becomes 64.
        int count = Math.min(MAX_COIN_COUNT, Math.max(1, v.getInt("coinCount", 26)));
        double coneRad = Math.toRadians(v.getFloat("coneAngleDegrees", 65f));
        double vertRad = Math.toRadians(v.getFloat("verticalSpreadDegrees", 30f));
        double range = v.getFloat("coinRange", 9f);

        if (curse != null) {
            level.m_8767_(curse, origin.f_82479_, origin.f_82480_, origin.f_82481_, 25, 0.4, 0.4, 0.4, 0.03);
        }

        for (int i = 0; i < count; i++) {
            // Each draw is shifted by -0.5 before scaling. For a draw in [0, 1), coins spread over
            // ±coneRad/2, which is ±32.5° at the 65° default, and pitch spreads over ±15° at 30°.
            double yaw = baseYaw + (level.f_46441_.m_188500_() - 0.5) * coneRad;
            double pitch = basePitch + (level.f_46441_.m_188500_() - 0.5) * vertRad;
            // For such a draw, the distance runs from half to full range: 4.5 to 9 blocks at the
            // default of 9.
            double dist = range * (0.5 + level.f_46441_.m_188500_() * 0.5);

            // Rebuilds a unit direction from the angles; pitch 0 with yaw 0 gives (1,0,0).
            double dx = Math.cos(pitch) * Math.cos(yaw);
            double dy = Math.sin(pitch);
            double dz = Math.cos(pitch) * Math.sin(yaw);
            Vec3 impact = origin.m_82520_(dx * dist, dy * dist, dz * dist);

            if (coin != null) {
                BranchingParticleUtil.drawPath(level, coin,
                    t -> origin.m_165921_(impact, t), 10);
            }

            // Hits are tested only at the impact point, not along the path. The cube has a side of
            // 2 × collisionRadius, which is 1.6 by default.
            float collisionRadius = v.getFloat("collisionRadius", 0.8f);
            List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                new AABB(
                    impact.f_82479_ - collisionRadius, impact.f_82480_ - collisionRadius, impact.f_82481_ - collisionRadius,
                    impact.f_82479_ + collisionRadius, impact.f_82480_ + collisionRadius, impact.f_82481_ + collisionRadius),
                e -> e != caster && e.m_6084_());
            // Each coin deals damage on its own, so an entity inside overlapping cubes takes
            // coinDamage once per coin. This call passes false, 0, 0 instead of the values object.
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target,
                    v.getFloat("coinDamage", 2.5f), v.getString("school", "irons_spellbooks:ender"), false, 0, 0);
            }
        }
    }
}
