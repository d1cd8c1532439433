package com.example.myspellsaddon.spellmaker.templates;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/** Launching a configured projectile from the caster's eyes along its look, at {@value #LAUNCH_SPEED} blocks a tick. */
public final class ImpactSpellTemplate {
    private static final float LAUNCH_SPEED = 0.5f;

    private ImpactSpellTemplate() {}

    public static void launch(ServerLevel level, LivingEntity caster, Projectile projectile) {
        Vec3 look = caster.m_20154_();
        Vec3 start = caster.m_146892_().m_82549_(look.m_82490_(0.5));
        projectile.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        projectile.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, LAUNCH_SPEED, 0.0f);
        level.m_7967_(projectile);
    }
}
