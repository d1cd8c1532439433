package com.example.myspellsaddon.spellmaker;

import java.util.function.DoubleFunction;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Particles along a parametric path (t from 0 to 1), and area damage around a point. */
public final class BranchingParticleUtil {
    private BranchingParticleUtil() {}

    /** One particle at each of {@code samples} evenly spaced points of the path, both ends included. */
    public static void drawPath(ServerLevel level, ParticleOptions particle, DoubleFunction<Vec3> path, int samples) {
        for (int i = 0; i < samples; i++) {
            Vec3 p = path.apply(samples <= 1 ? 0.0 : i / (double) (samples - 1));
            level.m_8767_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** The school damage, at once, to every living entity but the caster within the radius of the center. */
    public static void damageArea(ServerLevel level, LivingEntity caster, Vec3 center, double radius, float damage, String school) {
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, (float) radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, false, 0, 0);
        }
    }
}
