/*
 * Fires a one-shot spread of scales from 1.3 blocks above the caster's m_20182_ vector, aimed
 * along its m_20154_ vector. It turns that vector into yaw and pitch. Each scale then gets random
 * yaw and pitch offsets inside the cone and a random distance, which give its impact point. The
 * impact point gets particles and a cube-shaped hit check. Every entity in a scale's box is
 * damaged by that scale, so impacts that overlap can hit one target several times in the same
 * cast.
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

public class DragonScaleShrapnelSpellTemplate implements SpellMakerTemplate {
    private static final int MAX_SCALE_COUNT = 64;

    @Override public String id() { return "dragon_scale_shrapnel"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Dragon Scale Shrapnel"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("scaleParticle", "minecraft:crit", "Scale Particle"),
                ParamDef.particleParam("emberParticle", "minecraft:flame", "Ember Trail Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("scaleCount", 24, "Scale Count"),
                ParamDef.floatParam("coneAngleDegrees", 55f, "Spread Cone Angle"),
                ParamDef.floatParam("verticalSpreadDegrees", 20f, "Vertical Spread Angle"),
                ParamDef.floatParam("scaleRange", 12f, "Scale Range"),
                ParamDef.floatParam("scaleDamage", 3f, "Per-Scale Damage"),
                ParamDef.floatParam("collisionRadius", 0.8f, "Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions scale = SpellMakerUtil.resolveParticle(values.getResourceLocation("scaleParticle", "minecraft:crit"));
        ParticleOptions ember = SpellMakerUtil.resolveParticle(values.getResourceLocation("emberParticle", "minecraft:flame"));
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.3, 0);
        Vec3 look = caster.m_20154_();
        // atan2(z, x) gives a horizontal angle measured from +x, which matches the cos/sin rebuild
        // of dx and dz below.
        double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);
        // The clamp keeps asin inside its domain, where any value just past ±1 would give NaN.
        double basePitch = Math.asin(Math.max(-1, Math.min(1, look.f_82480_)));
        // Clamped to 1..64 scales.
        int count = Math.min(MAX_SCALE_COUNT, Math.max(1, values.getInt("scaleCount", 24)));
        double coneRad = Math.toRadians(values.getFloat("coneAngleDegrees", 55f));
        double vertRad = Math.toRadians(values.getFloat("verticalSpreadDegrees", 20f));
        double range = values.getFloat("scaleRange", 12f);

        for (int i = 0; i < count; i++) {
            // A random value in [0, 1) minus 0.5 gives offsets within ±half the cone; a 55° cone
            // spreads about ±27.5° around the aim.
            double yaw = baseYaw + (level.f_46441_.m_188500_() - 0.5) * coneRad;
            double pitch = basePitch + (level.f_46441_.m_188500_() - 0.5) * vertRad;
            // Each scale lands between 60% and 100% of range, so the default 12 gives 7.2 to 12
            // blocks.
            double dist = range * (0.6 + level.f_46441_.m_188500_() * 0.4);
            // Rebuilds a unit direction from yaw and pitch; yaw 0 and pitch 0 give (1, 0, 0).
            double dx = Math.cos(pitch) * Math.cos(yaw);
            double dy = Math.sin(pitch);
            double dz = Math.cos(pitch) * Math.sin(yaw);
            Vec3 impact = origin.m_82520_(dx * dist, dy * dist, dz * dist);
            if (scale != null) BranchingParticleUtil.drawPath(level, scale, t -> origin.m_165921_(impact, t), 10);
            // Only every third scale (i = 0, 3, 6, …) leaves embers at its impact.
            if (ember != null && i % 3 == 0) level.m_8767_(ember, impact.f_82479_, impact.f_82480_, impact.f_82481_, 5, 0.1, 0.1, 0.1, 0.01);

            float collisionRadius = values.getFloat("collisionRadius", 0.8f);
            // The box is a cube of half-size collisionRadius around the impact, and the filter
            // drops the caster and any entity whose m_6084_ check fails.
            List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                    new AABB(impact.f_82479_-collisionRadius, impact.f_82480_-collisionRadius, impact.f_82481_-collisionRadius,
                            impact.f_82479_+collisionRadius, impact.f_82480_+collisionRadius, impact.f_82481_+collisionRadius),
                    e -> e != caster && e.m_6084_());
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("scaleDamage", 3f),
                        values.getString("school", "irons_spellbooks:fire"), false, 0, 0);
            }
        }
    }
}
