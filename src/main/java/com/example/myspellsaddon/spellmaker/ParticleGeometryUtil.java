/*
 * Provides vector helpers (rotating about an axis and finding a perpendicular) and particle-line
 * and area damage built on SpellMakerUtil.
 */
package com.example.myspellsaddon.spellmaker;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Small 3D-geometry and area/line damage helpers for spellmaker templates. */
public final class ParticleGeometryUtil {
    private ParticleGeometryUtil() {}

    public static Vec3 rotateAroundAxis(Vec3 vector, Vec3 axis, double angleRadians) {
        // Normalising the axis first lets callers pass an axis of any nonzero length.
        Vec3 k = axis.m_82541_();
        double c = Math.cos(angleRadians);
        double s = Math.sin(angleRadians);
        return vector.m_82490_(c)
                .m_82549_(k.m_82537_(vector).m_82490_(s))
                .m_82549_(k.m_82490_(k.m_82526_(vector) * (1.0 - c)));
    }

    public static Vec3 perpendicular(Vec3 direction) {
        Vec3 d = direction.m_82541_();
        // The reference axis switches when the direction is nearly vertical (|f_82480_| of 0.9 or
        // more), so the two vectors never come close to parallel. The result is unit length.
        Vec3 up = Math.abs(d.f_82480_) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        return d.m_82537_(up).m_82541_();
    }

    public static void drawLine(ServerLevel level, ParticleOptions particle, Vec3 a, Vec3 b, int samples) {
        if (particle == null) {
            return;
        }
        // At least two samples are used so the line always has both end points.
        SpellMakerUtil.spawnParticleLine(level, particle, a, b, Math.max(2, samples));
    }

    public static void damageLine(ServerLevel level, LivingEntity caster, Vec3 a, Vec3 b, float damage, String school, ParticleOptions particle) {
        damageLine(level, caster, a, b, damage, school, particle, 0.3F);
    }

    /**
     * @param inflate collision thickness used when gathering entities along the line.
     */
    public static void damageLine(ServerLevel level, LivingEntity caster, Vec3 a, Vec3 b, float damage, String school, ParticleOptions particle, float inflate) {
        // The line gets about three particles per block, with at least three. Example: a 5-block
        // line gets 15 particles.
        drawLine(level, particle, a, b, Math.max(3, (int) (a.m_82554_(b) * 3.0)));
        List<LivingEntity> hits = SpellMakerUtil.gatherAlongLine(level, a, b, caster, inflate);
        for (LivingEntity hit : hits) {
            SpellMakerUtil.applyDamage(level, caster, caster, hit, damage, school, false, 0, 0);
        }
    }

    public static void damagePoint(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float damage, String school) {
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        // The box query only gathers candidates. The check below trims them to a sphere.
        List<LivingEntity> hits = level.m_6443_(LivingEntity.class, box,
                e -> e != caster && e.m_6084_());
        for (LivingEntity hit : hits) {
            // Compares m_20238_(center) with the squared radius. Example: with radius 2, an entity
            // offset (1.5,1.5,0) gives 4.5, which is more than 4, so it is skipped even though it
            // lies inside the box.
            if (hit.m_20238_(center) <= radius * radius) {
                SpellMakerUtil.applyDamage(level, caster, caster, hit, damage, school, false, 0, 0);
            }
        }
    }
}
