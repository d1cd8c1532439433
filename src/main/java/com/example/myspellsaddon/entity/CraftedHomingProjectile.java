package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.HomingStepUtil;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A homing bolt (Swarm, and the Hive's bolts): flies at its launch speed, turning toward its target's body each tick; a
 * target that dies is replaced by the nearest one within the search radius, and with none it flies straight. On reaching
 * a target or hitting something it damages all around it; it fizzles when its lifetime is up.
 */
public class CraftedHomingProjectile extends CraftedProjectile {
    private float turnStrength;
    private int lifetimeTicks;
    private float targetSearchRadius;
    private LivingEntity target;
    private double speed = -1;

    public CraftedHomingProjectile(EntityType<? extends CraftedHomingProjectile> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public CraftedHomingProjectile(Level level, LivingEntity caster) {
        this(ModEntities.HOMING_PROJECTILE.get(), level);
        m_5602_(caster);
    }

    @Override
    public void configure(ParamValues values) {
        readVisual(values, "mainVisual", "minecraft:snowball");
        readParticles(values, "minecraft:crit");
        readDamage(values, "irons_spellbooks:fire", 12.0f, 2.5f);
        turnStrength = values.getFloat("turnStrength", 0.35f);
        lifetimeTicks = values.getInt("homingLifetimeTicks", 100);
        targetSearchRadius = values.getFloat("targetSearchRadius", 20.0f);
    }

    public void presetTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    protected void serverTick(ServerLevel level) {
        if (f_19797_ > lifetimeTicks) {
            m_146870_();
            return;
        }
        if (speed < 0) {
            speed = m_20184_().m_82553_();
        }
        if (target == null || !target.m_6084_()) {
            target = SpellMakerUtil.findNearestLiving(level, m_20182_(), targetSearchRadius, owner());
        }
        if (target != null) {
            HomingStepUtil.Step step = HomingStepUtil.step(m_20182_(), m_20184_(), target.m_20182_().m_82520_(0.0, 1.0, 0.0), speed, turnStrength);
            if (step.arrived) {
                impact(level, step.position, target);
                return;
            }
            m_20256_(step.heading.m_82490_(speed));
        }
        drawTrail(level, 6);
        move(level);
    }

    @Override
    protected void m_6532_(HitResult hit) {
        if (m_9236_() instanceof ServerLevel level) {
            impact(level, hit.m_82450_(), hit instanceof EntityHitResult entityHit ? entityHit.m_82443_() : null);
        }
    }

    private void impact(ServerLevel level, Vec3 at, Entity struck) {
        burst(level, at, struck);
        m_146870_();
    }
}
