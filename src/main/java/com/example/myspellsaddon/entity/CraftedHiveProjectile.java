/*
 * Server-side hive core. configure keeps the whole ParamValues so each bolt can be configured from
 * the same values, then reads the core's own timing. Each server tick the core expires once past
 * the rise duration and fires a burst on each fire-interval tick. It then replaces its motion with
 * damped drift and the rise speed, and moves. Bolts are CraftedHomingProjectile instances that
 * share the core's model id and are preset to targets ranked by distance from the hive.
 */
package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamValues;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The hive core: its launch motion fades (x{@value #DRIFT_DAMPING} a tick) while it rises at its rise speed for the rise
 * duration, then it is gone. Every fire interval it shoots its bolts straight up at {@value #BOLT_SPEED} blocks a tick:
 * homing bolts made from the same values, aimed at the living nearest the hive in turn.
 */
public class CraftedHiveProjectile extends CraftedProjectile {
    private static final double DRIFT_DAMPING = 0.9;
    private static final float BOLT_SPEED = 1.0f;

    private ParamValues values;
    private int riseDurationTicks;
    private float riseSpeed;
    private int fireIntervalTicks;
    private int projectilesPerBurst;
    private float targetSearchRadius;

    public CraftedHiveProjectile(EntityType<? extends CraftedHiveProjectile> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public CraftedHiveProjectile(Level level, LivingEntity caster) {
        this(ModEntities.HIVE_PROJECTILE.get(), level);
        m_5602_(caster);
    }

    @Override
    public void configure(ParamValues values) {
        this.values = values;
        readVisual(values, "mainVisual", "minecraft:snowball");
        readParticles(values, "minecraft:crit");
        riseDurationTicks = values.getInt("riseDurationTicks", 100);
        riseSpeed = values.getFloat("riseSpeed", 0.05f);
        // Clamped to at least 1, so the modulo in serverTick never divides by zero.
        fireIntervalTicks = Math.max(1, values.getInt("fireIntervalTicks", 10));
        // A value of 0 or less fires no bolts.
        projectilesPerBurst = values.getInt("projectilesPerBurst", 1);
        targetSearchRadius = values.getFloat("targetSearchRadius", 20.0f);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        if (f_19797_ > riseDurationTicks) {
            m_146870_();
            return;
        }
        // With the defaults of interval 10 and rise 100, bursts leave at ages that are multiples
        // of 10, up to 100.
        if (f_19797_ % fireIntervalTicks == 0) {
            fire(level);
        }
        Vec3 motion = m_20184_();
        // Vertical speed is set rather than added, so the rise is steady. Horizontal drift loses a
        // tenth each tick, so 1.0 falls to about 0.35 after 10 ticks.
        m_20334_(motion.f_82479_ * DRIFT_DAMPING, riseSpeed, motion.f_82481_ * DRIFT_DAMPING);
        drawTrail(level, 3);
        move(level);
    }

    private void fire(ServerLevel level) {
        double r = targetSearchRadius;
        // A cube with sides twice the search radius, centred on the hive; its corners reach
        // farther than the radius.
        AABB area = new AABB(m_20185_() - r, m_20186_() - r, m_20189_() - r, m_20185_() + r, m_20186_() + r, m_20189_() + r);
        Entity owner = m_19749_();
        // The owner is excluded by identity; with no owner, every living entity in the box
        // qualifies.
        List<LivingEntity> ranked = level.m_6443_(LivingEntity.class, area, e -> e != owner && e.m_6084_());
        ranked.sort(Comparator.comparingDouble(e -> e.m_20280_(this)));
        for (int i = 0; i < projectilesPerBurst; i++) {
            CraftedHomingProjectile bolt = new CraftedHomingProjectile(level, owner());
            bolt.configure(values);
            bolt.setModelId(getModelId());
            if (!ranked.isEmpty()) {
                // Targets are handed out round-robin, starting from the nearest. With 3 bolts and
                // 2 candidates, the bolts go to the nearest, the second, then the nearest again. A
                // bolt with no preset target looks for one itself once it is flying.
                bolt.presetTarget(ranked.get(i % ranked.size()));
            }
            bolt.m_6034_(m_20185_(), m_20186_(), m_20189_());
            // Each bolt is launched straight up at full bolt speed with no spread, and turns
            // toward its target from there.
            bolt.m_6686_(0, 1, 0, BOLT_SPEED, 0.0f);
            level.m_7967_(bolt);
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return false;
    }
}
