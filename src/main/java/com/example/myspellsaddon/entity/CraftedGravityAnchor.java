/*
 * Server-side gravity well. configure reads the anchor's look and field settings from the spell's
 * values. Each server tick first checks age against the lifetime. On each field tick it then
 * gathers the living entities and projectiles inside the radius and pushes their vertical motion
 * down. The set of entity ids whose jump was already cut persists across field ticks, so each jump
 * is cut once.
 */
package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A gravity well that stays where it is placed for its lifetime. Every field tick the living within its radius (the caster
 * and its allies only if set) fall as if gravity were multiplied ({@value #ENTITY_GRAVITY} a tick being the normal pull),
 * a jump's upward speed is cut to jump height x multiplier, and projectiles passing through are bent down.
 */
public class CraftedGravityAnchor extends CraftedProjectile {
    private static final double ENTITY_GRAVITY = 0.08;

    private ParticleOptions fieldParticle;
    private int lifetimeTicks;
    private float fieldRadius;
    private float gravityMultiplier;
    private float jumpHeightMultiplier;
    private boolean affectsCasterAndAllies;
    private boolean bendsProjectiles;
    private float projectileBendStrength;
    private int fieldTickIntervalTicks;
    /**
     * Entities whose current rise has already been cut. An entry is dropped when that entity is in
     * the field and on the ground, so its next jump is cut again. An entity that leaves the field
     * while airborne keeps its entry until it is back inside and lands.
     */
    private final Set<UUID> jumpsCut = new HashSet<>();

    public CraftedGravityAnchor(EntityType<? extends CraftedGravityAnchor> type, Level level) {
        super(type, level);
        // No gravity, so the anchor never falls while it sits; serverTick never calls move either.
        m_20242_(true);
    }

    public CraftedGravityAnchor(Level level, LivingEntity caster) {
        this(ModEntities.GRAVITY_ANCHOR.get(), level);
        m_5602_(caster);
    }

    @Override
    public void configure(ParamValues values) {
        readVisual(values, "anchorVisual", "minecraft:anvil");
        fieldParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("fieldParticle", "minecraft:portal"));
        lifetimeTicks = values.getInt("anchorLifetimeTicks", 200);
        fieldRadius = values.getFloat("radius", 6f);
        gravityMultiplier = values.getFloat("gravityMultiplier", 3f);
        jumpHeightMultiplier = values.getFloat("jumpHeightMultiplier", 0.3f);
        affectsCasterAndAllies = values.getBoolean("affectsCasterAndAllies", false);
        bendsProjectiles = values.getBoolean("bendsProjectiles", true);
        projectileBendStrength = values.getFloat("projectileBendStrength", 0.15f);
        // Clamped to at least 1, so the modulo in serverTick never divides by zero.
        fieldTickIntervalTicks = Math.max(1, values.getInt("fieldTickIntervalTicks", 2));
    }

    /**
     * Replaces the configured lifetime. Calling it before configure has no lasting effect, because
     * configure sets the value again.
     */
    public void setLifetime(int lifetimeTicks) {
        this.lifetimeTicks = lifetimeTicks;
    }

    @Override
    protected void serverTick(ServerLevel level) {
        // Age is checked before the interval test, so the anchor expires on the tick its age
        // reaches the lifetime, even between field ticks.
        if (f_19797_ >= lifetimeTicks) {
            m_146870_();
            return;
        }
        if (f_19797_ % fieldTickIntervalTicks != 0) return;
        Vec3 center = m_20182_();
        AABB area = m_20191_().m_82400_(fieldRadius);
        Entity owner = m_19749_();
        // The inflated bounding box is only a coarse filter; the squared distance to the centre
        // makes the field a sphere. With no owner, every living entity is affected. Otherwise the
        // owner and its allies are skipped unless affectsCasterAndAllies is set.
        List<LivingEntity> affected = level.m_6443_(LivingEntity.class, area, e -> e.m_6084_() && e.m_20238_(center) <= fieldRadius * fieldRadius
                && (affectsCasterAndAllies || owner == null || e != owner && !e.m_7307_(owner)));
        for (LivingEntity target : affected) {
            Vec3 motion = target.m_20184_();
            double vy = motion.f_82480_;
            if (target.m_20096_()) {
                jumpsCut.remove(target.m_20148_());
            } else if (vy > 0 && jumpsCut.add(target.m_20148_())) {
                vy *= Math.sqrt(jumpHeightMultiplier);
            }
            // The extra pull is (multiplier - 1) times normal gravity for each tick since the last
            // field tick. With 3 and an interval of 2, vy drops by 2 x 0.08 x 2 = 0.32 per field
            // tick; a multiplier below 1 adds upward speed instead.
            vy -= (gravityMultiplier - 1) * ENTITY_GRAVITY * fieldTickIntervalTicks;
            target.m_20334_(motion.f_82479_, vy, motion.f_82481_);
            target.f_19864_ = true;
        }
        if (bendsProjectiles) {
            // Projectiles get a fixed downward nudge each field tick, not scaled by the interval.
            // The anchor, itself a Projectile, is excluded.
            for (Projectile projectile : level.m_6443_(Projectile.class, area, p -> p != this && p.m_20238_(center) <= fieldRadius * fieldRadius)) {
                projectile.m_20256_(projectile.m_20184_().m_82520_(0, -projectileBendStrength, 0));
                projectile.f_19864_ = true;
            }
        }
        drawField(level, center);
    }

    private void drawField(ServerLevel level, Vec3 center) {
        // resolveParticle can give null, and then the ring is skipped.
        if (fieldParticle == null) return;
        for (int k = 0; k < 16; k++) {
            // Sixteen points spaced pi/8 apart make one full ring on the field's edge, at the
            // anchor's height.
            double angle = k * Math.PI / 8.0;
            level.m_8767_(fieldParticle, center.f_82479_ + Math.cos(angle) * fieldRadius, center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * fieldRadius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
