package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.ParticleGeometryUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TrajectoryPatterns;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * What the Crafted entities share: the caster as owner, the visual (item, its scale, catalog model id) in synced data for
 * the renderer, the flight pattern, a trail of the particle and the particle slots, and their own flight: no drag,
 * gravity {@value #GRAVITY} per tick unless turned off, one hit a tick (an entity before a block). Wave and spiral
 * flights swing {@value #FLIGHT_AMPLITUDE} blocks off the straight path, once every {@value #FLIGHT_PERIOD_TICKS} ticks.
 */
public abstract class CraftedProjectile extends Projectile {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(CraftedProjectile.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(CraftedProjectile.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> DATA_MODEL =
            SynchedEntityData.m_135353_(CraftedProjectile.class, EntityDataSerializers.f_135030_);
    private static final double GRAVITY = 0.03;
    private static final double FLIGHT_AMPLITUDE = 1.0;
    private static final int FLIGHT_PERIOD_TICKS = 20;

    protected ParticleOptions particle;
    protected String school;
    private float damage;
    protected float radius;
    private boolean damageOverTime;
    private int dotDurationTicks;
    private int dotTickInterval;
    private final List<ParticleOptions> slotParticles = new ArrayList<>();
    private final List<Integer> slotCounts = new ArrayList<>();
    private String flightPattern = TrajectoryPatterns.STRAIGHT;
    private int flightTicks;

    protected CraftedProjectile(EntityType<? extends CraftedProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
        f_19804_.m_135372_(DATA_SCALE, 1.0f);
        f_19804_.m_135372_(DATA_MODEL, "");
    }

    public abstract void configure(ParamValues values);

    public void setModelId(String modelId) {
        f_19804_.m_135381_(DATA_MODEL, modelId);
    }

    public String getModelId() {
        return f_19804_.m_135370_(DATA_MODEL);
    }

    public ItemStack getVisualItem() {
        return f_19804_.m_135370_(DATA_ITEM);
    }

    public float getVisualScale() {
        return f_19804_.m_135370_(DATA_SCALE);
    }

    public void setFlightPattern(String flightPattern) {
        this.flightPattern = flightPattern;
    }

    /** The item under the key and its scale ({@code <key>Scale}). */
    protected void readVisual(ParamValues values, String key, String defaultItem) {
        f_19804_.m_135381_(DATA_ITEM, new ItemStack(SpellMakerUtil.resolveItem(values.getResourceLocation(key, defaultItem))));
        f_19804_.m_135381_(DATA_SCALE, values.getFloat(key + "Scale", 1.0f));
    }

    /** {@code particle}, and each particle slot that is set: slot 1 if the template has it, the extra slots a Hybrid block shows. */
    protected void readParticles(ParamValues values, String defaultParticle) {
        particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", defaultParticle));
        int lastSlot = 1 + values.getInt("extraParticleCount", 0);
        for (int slot = 1; slot <= lastSlot; slot++) {
            ParticleOptions slotParticle = SpellMakerUtil.resolveParticle(
                    ResourceLocation.m_135820_(values.getString("particle" + slot, slot == 1 ? "" : "minecraft:crit")));
            if (slotParticle != null) {
                slotParticles.add(slotParticle);
                slotCounts.add(Math.max(1, values.getInt("particle" + slot + "Count", 1)));
            }
        }
    }

    /** The caster, or null once it is gone. */
    protected LivingEntity owner() {
        return m_19749_() instanceof LivingEntity living ? living : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_() instanceof ServerLevel level) {
            serverTick(level);
        }
    }

    protected abstract void serverTick(ServerLevel level);

    /** {@code count} of the particle and each slot's own count of its particle, here. */
    protected void drawTrail(ServerLevel level, int count) {
        if (particle != null) {
            level.m_8767_(particle, m_20185_(), m_20186_(), m_20189_(), count, 0.1, 0.1, 0.1, 0.01);
        }
        for (int i = 0; i < slotParticles.size(); i++) {
            level.m_8767_(slotParticles.get(i), m_20185_(), m_20186_(), m_20189_(), slotCounts.get(i), 0.1, 0.1, 0.1, 0.01);
        }
    }

    /** One tick of flight along the motion (and the flight pattern's swing), stopping at what it hits, then gravity. */
    protected void move(ServerLevel level) {
        Vec3 motion = m_20184_();
        Vec3 step = motion;
        if (!flightPattern.equals(TrajectoryPatterns.STRAIGHT) && motion.m_82556_() > 1.0E-7) {
            Vec3 side = ParticleGeometryUtil.perpendicular(motion);
            Vec3 up = side.m_82537_(motion).m_82541_();
            double a = 2 * Math.PI * flightTicks / FLIGHT_PERIOD_TICKS;
            double b = 2 * Math.PI * (flightTicks + 1) / FLIGHT_PERIOD_TICKS;
            step = step.m_82549_(side.m_82490_(FLIGHT_AMPLITUDE * (Math.sin(b) - Math.sin(a))));
            if (flightPattern.equals(TrajectoryPatterns.SPIRAL)) {
                step = step.m_82549_(up.m_82490_(FLIGHT_AMPLITUDE * (Math.cos(a) - Math.cos(b))));
            }
        }
        flightTicks++;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(step);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        EntityHitResult entityHit = ProjectileUtil.m_37304_(level, this, from, to,
                m_20191_().m_82369_(step).m_82400_(1.0), this::m_5603_);
        if (entityHit != null) {
            hit = entityHit;
        }
        m_146884_(to);
        if (!m_20068_()) {
            m_20256_(m_20184_().m_82520_(0, -GRAVITY, 0));
        }
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
        }
    }

    /** The impact: school, damage, radius, and damage over time as the template's keys give them. */
    protected void readDamage(ParamValues values, String defaultSchool, float defaultDamage, float defaultRadius) {
        school = values.getString("school", defaultSchool);
        damage = values.getFloat("damage", defaultDamage);
        radius = values.getFloat("radius", defaultRadius);
        damageOverTime = values.getBoolean("damageOverTime", false);
        dotDurationTicks = values.getInt("dotDurationTicks", 60);
        dotTickInterval = values.getInt("dotTickInterval", 10);
    }

    /**
     * The damage to each living entity but the owner within the radius of the point, and to the one struck (its feet may
     * be further off), credited to the owner; and a burst of the particle.
     */
    protected void burst(ServerLevel level, Vec3 center, Entity struck) {
        List<LivingEntity> targets = new ArrayList<>(SpellMakerUtil.gatherInRadius(level, center, radius, owner()));
        if (struck instanceof LivingEntity living && !targets.contains(living)) {
            targets.add(living);
        }
        for (LivingEntity target : targets) {
            SpellMakerUtil.applyDamage(level, this, owner(), target, damage, school, damageOverTime, dotDurationTicks, dotTickInterval);
        }
        if (particle != null) {
            level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, 30, radius * 0.3, radius * 0.3, radius * 0.3, 0.05);
        }
    }
}
