/*
 * Runs a vortex that pulls living entities in each tick and then bursts once. serverTick checks
 * the duration first; before it is up it adds a pull toward the vortex to every entity gathered
 * within radius, draws a spinning ring and trail, and moves unless stopped. An entity or block hit
 * both go through stop(), which pins the vortex, but the pull and the countdown keep running.
 */
package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A vortex: flies straight and stops where it hits something; all the while it pulls the living within its radius toward
 * it, and when its duration is up it deals its final damage to them and is gone.
 */
public class CraftedVortexProjectile extends CraftedProjectile {
    private float pullStrength;
    private int durationTicks;
    private boolean stopped;

    public CraftedVortexProjectile(EntityType<? extends CraftedVortexProjectile> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public CraftedVortexProjectile(Level level, LivingEntity caster) {
        this(ModEntities.VORTEX_PROJECTILE.get(), level);
        m_5602_(caster);
    }

    @Override
    public void configure(ParamValues values) {
        readVisual(values, "mainVisual", "minecraft:snowball");
        readParticles(values, "minecraft:portal");
        readDamage(values, "irons_spellbooks:fire", 10.0f, 4.0f);
        pullStrength = values.getFloat("pullStrength", 0.15f);
        // Not clamped: 0 or less makes the first serverTick burst and end at once.
        durationTicks = values.getInt("durationTicks", 60);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        // The final burst falls on f_19797_ reaching durationTicks (60 by default), whether or not
        // the vortex has stopped.
        if (f_19797_ >= durationTicks) {
            burst(level, m_20182_(), null);
            m_146870_();
            return;
        }
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, m_20182_(), radius, owner())) {
            Vec3 toVortex = m_20182_().m_82546_(target.m_20182_());
            // Entities within 0.1 blocks of the center (squared length 0.01) are skipped, so a
            // near-zero vector is never normalized.
            if (toVortex.m_82556_() > 0.01) {
                // A fixed push of pullStrength along the unit direction is added to the target's
                // current velocity each tick, so pulls add up across ticks rather than replace
                // motion.
                target.m_20256_(target.m_20184_().m_82549_(toVortex.m_82541_().m_82490_(pullStrength)));
                target.f_19864_ = true;
            }
        }
        drawRing(level);
        drawTrail(level, 2);
        if (!stopped) {
            move(level);
        }
    }

    private void drawRing(ServerLevel level) {
        if (particle == null) return;
        // 20 degrees per tick, so the ring makes a full turn every 18 ticks.
        double spin = Math.toRadians(f_19797_ * 20.0);
        for (int k = 0; k < 8; k++) {
            // Eight points 45 degrees apart on a circle of half the radius, all offset by the
            // spin.
            double angle = k * Math.PI / 4.0 + spin;
            level.m_8767_(particle, m_20185_() + Math.cos(angle) * radius * 0.5, m_20186_(), m_20189_() + Math.sin(angle) * radius * 0.5,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        stop(hit);
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        stop(hit);
    }

    /**
     * Entity and block hits are handled the same: position set to the hit location, velocity
     * zeroed, movement ended.
     */
    private void stop(HitResult hit) {
        m_146884_(hit.m_82450_());
        m_20256_(Vec3.f_82478_);
        stopped = true;
    }
}
