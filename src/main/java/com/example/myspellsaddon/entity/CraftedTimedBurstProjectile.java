/*
 * Runs a slow shot that bursts on a fixed schedule. serverTick bursts each time f_19797_ is a
 * multiple of burstIntervalTicks and counts bursts, ending once the count reaches burstCount. A
 * block hit only sets stopped, which ends movement; the trail and bursts go on where it rests.
 */
package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamValues;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A slow shot that bursts every interval, damaging all around it, and is gone after its last burst. It passes through
 * the living and stops on a block, bursting on there.
 */
public class CraftedTimedBurstProjectile extends CraftedProjectile {
    private int burstIntervalTicks;
    private int burstCount;
    private int bursts;
    private boolean stopped;

    public CraftedTimedBurstProjectile(EntityType<? extends CraftedTimedBurstProjectile> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public CraftedTimedBurstProjectile(Level level, LivingEntity caster) {
        this(ModEntities.TIMED_BURST_PROJECTILE.get(), level);
        m_5602_(caster);
    }

    @Override
    public void configure(ParamValues values) {
        readVisual(values, "mainVisual", "minecraft:snowball");
        readParticles(values, "minecraft:crit");
        readDamage(values, "irons_spellbooks:fire", 10.0f, 2.5f);
        // At least 1, since it divides f_19797_ below.
        burstIntervalTicks = Math.max(1, values.getInt("burstIntervalTicks", 12));
        // Not clamped: 0 or a negative value ends the shot at its first burst, since ++bursts is
        // already at least 1.
        burstCount = values.getInt("burstCount", 3);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        if (f_19797_ % burstIntervalTicks == 0) {
            burst(level, m_20182_(), null);
            // With defaults 12 and 3 the shot ends on the third burst, before trail or movement
            // that tick.
            if (++bursts >= burstCount) {
                m_146870_();
                return;
            }
        }
        drawTrail(level, 4);
        if (!stopped) {
            move(level);
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return false;
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        m_146884_(hit.m_82450_());
        m_20256_(Vec3.f_82478_);
        // Only movement stops; serverTick keeps bursting at this position until burstCount is
        // reached.
        stopped = true;
    }
}
