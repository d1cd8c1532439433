package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamValues;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A shot on the arc its template works out: gravity 0.03 a tick and no drag, so it comes down where the template aimed.
 * It bursts on the first thing it hits, damaging all around; one still flying after {@value #MAX_FLIGHT_TICKS} ticks is gone.
 */
public class CraftedArcDiveProjectile extends CraftedProjectile {
    private static final int MAX_FLIGHT_TICKS = 200;

    public CraftedArcDiveProjectile(EntityType<? extends CraftedArcDiveProjectile> type, Level level) {
        super(type, level);
    }

    public CraftedArcDiveProjectile(Level level, LivingEntity caster) {
        this(ModEntities.ARC_DIVE_PROJECTILE.get(), level);
        m_5602_(caster);
    }

    @Override
    public void configure(ParamValues values) {
        readVisual(values, "mainVisual", "minecraft:snowball");
        readParticles(values, "minecraft:crit");
        readDamage(values, "irons_spellbooks:fire", 15f, 3f);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        if (f_19797_ > MAX_FLIGHT_TICKS) {
            m_146870_();
            return;
        }
        drawTrail(level, 4);
        move(level);
    }

    @Override
    protected void m_6532_(HitResult hit) {
        if (m_9236_() instanceof ServerLevel level) {
            burst(level, hit.m_82450_(), hit instanceof EntityHitResult entityHit ? entityHit.m_82443_() : null);
            m_146870_();
        }
    }
}
