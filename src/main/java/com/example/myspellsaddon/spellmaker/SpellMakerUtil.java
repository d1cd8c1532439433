package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.entity.CraftedProjectile;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What the Spell Maker templates share: registry look-ups, the bound-spell and entity overrides, the shared param
 * groups, school damage (with damage over time), targeting, gathering, particle lines and falling-block props.
 * An override spell is cast at level 1; an override entity is placed at the point targeted within
 * {@value #OVERRIDE_DISTANCE} blocks.
 */
public final class SpellMakerUtil {
    private SpellMakerUtil() {}

    public static final String BOUND_SPELL_KEY = "boundSpell";
    public static final String OVERRIDE_ENTITY_KEY = "overrideEntity";
    /**
     * Reach, in blocks, for an override entity's target point.
     */
    private static final float OVERRIDE_DISTANCE = 20f;
    private static final float LAUNCH_SPEED = 1.0f;
    /** Bound spells being cast right now, so a spell bound to itself runs its own effect instead of recursing. */
    private static final Set<ResourceLocation> OVERRIDES_IN_PROGRESS = new HashSet<>();

    // --- registry look-ups -------------------------------------------------------------------------

    /** The particle registered under the id if it needs no options, else null. */
    public static ParticleOptions resolveParticle(ResourceLocation id) {
        // Only types that are their own ParticleOptions pass. A type that needs options, an
        // unknown id or a null id gives null.
        return id != null && ForgeRegistries.PARTICLE_TYPES.getValue(id) instanceof ParticleOptions options ? options : null;
    }

    public static MobEffect resolveMobEffect(ResourceLocation id) {
        return id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
    }

    /** The item registered under the id, else air. */
    public static Item resolveItem(ResourceLocation id) {
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item != null ? item : Items.f_41852_;
    }

    // --- overrides ---------------------------------------------------------------------------------

    /** Casts the spell named by {@code boundSpell} from the caster instead of the template's effect; false when it names none. */
    public static boolean tryBoundSpellOverride(ServerLevel level, LivingEntity caster, ParamValues values) {
        ResourceLocation id = ResourceLocation.m_135820_(values.getString(BOUND_SPELL_KEY, ""));
        // Returning false while an id is already being cast makes a spell bound to itself, or a
        // chain that comes back to it, run the template's own effect at the repeat.
        if (id == null || OVERRIDES_IN_PROGRESS.contains(id)) {
            return false;
        }
        AbstractSpell spell = SpellRegistry.getSpell(id);
        // An id with no registered spell yields the none spell and counts as unbound.
        if (spell == SpellRegistry.none()) {
            return false;
        }
        // The set is static and shared by every cast. The finally removes the id even if the cast
        // throws, so a failed cast doesn't block that spell for good.
        OVERRIDES_IN_PROGRESS.add(id);
        try {
            spell.onCast(level, 1, caster, CastSource.COMMAND, MagicData.getPlayerMagicData(caster));
        } finally {
            OVERRIDES_IN_PROGRESS.remove(id);
        }
        return true;
    }

    /**
     * With {@code overrideEntity} set, spawns that entity at the targeted point with a burst of the particle and the school
     * damage within the radius; else the bound-spell override; false when neither is set.
     */
    public static boolean tryEntityOrSpellOverride(ServerLevel level, LivingEntity caster, ParamValues values,
                                                   float damage, float radius, String school, ParticleOptions particle) {
        ResourceLocation id = ResourceLocation.m_135820_(values.getString(OVERRIDE_ENTITY_KEY, ""));
        // containsKey is checked first, so an unknown id gives no entity rather than whatever
        // getValue returns for a missing key.
        EntityType<?> type = id != null && ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
        Entity entity = type == null ? null : type.m_20615_(level);
        // With no entity, including for an empty or unknown id, this falls through to the
        // bound-spell override.
        if (entity == null) {
            return tryBoundSpellOverride(level, caster, values);
        }
        Vec3 point = getTargetedPoint(level, caster, OVERRIDE_DISTANCE);
        if (particle != null) {
            level.m_8767_(particle, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, 30, radius * 0.5, 0.5, radius * 0.5, 0.05);
        }
        // The school damage is dealt here at the point, whichever entity is spawned.
        BranchingParticleUtil.damageArea(level, caster, point, radius, damage, school);
        // Added after the burst, which it delivers.
        entity.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
        level.m_7967_(entity);
        return true;
    }

    // --- shared param groups -----------------------------------------------------------------------

    public static List<ParamDef> spellOnlyParams() {
        return List.of(new ParamDef(BOUND_SPELL_KEY, ParamType.SPELL_ID, "", "Bound Spell (optional, replaces effect)"));
    }

    /**
     * A fresh ArrayList with the entity key before the bound spell, so a template may append its
     * own params.
     */
    public static List<ParamDef> entityAndSpellParams() {
        List<ParamDef> params = new ArrayList<>();
        params.add(new ParamDef(OVERRIDE_ENTITY_KEY, ParamType.ENTITY, "", "Override Entity (optional, replaces projectile)"));
        params.addAll(spellOnlyParams());
        return params;
    }

    /** Slot n's own particle ({@code particle<n>}) and how many of it are drawn each time ({@code particle<n>Count}, 1). */
    public static List<ParamDef> particleSlotParams(int slot, String defaultParticle) {
        // For slot 2 the keys are "particle2" and "particle2Count".
        return List.of(ParamDef.particleParam("particle" + slot, defaultParticle, "Particle " + slot),
                ParamDef.intParam("particle" + slot + "Count", 1, "Particle " + slot + " Count"));
    }

    /** Step n's angle ({@code step<n>Angle}) and distance ({@code step<n>Distance}). */
    public static List<ParamDef> stepSlotParams(int slot, float defaultAngle, float defaultDistance) {
        return List.of(ParamDef.floatParam("step" + slot + "Angle", defaultAngle, "Step " + slot + " Angle (degrees)"),
                ParamDef.floatParam("step" + slot + "Distance", defaultDistance, "Step " + slot + " Distance"));
    }

    /** Outcome n's effect ({@code outcome<n>Effect}). */
    public static List<ParamDef> outcomeSlotParams(int slot, String defaultEffect) {
        return List.of(ParamDef.mobEffectParam("outcome" + slot + "Effect", defaultEffect, "Outcome " + slot + " Effect"));
    }

    /** How many projectiles a cast shoots, how they are split over the spread, and the path each flies (see launchMultiple). */
    public static List<ParamDef> projectileCountParams() {
        // Defaults are one projectile, 30 degrees, fan split and straight flight.
        return List.of(ParamDef.intParam("projectileCount", 1, "Projectile Count"),
                ParamDef.floatParam("spreadDegrees", 30f, "Spread (degrees)"),
                new ParamDef("splitPattern", ParamType.PATTERN, SplitPatterns.FAN, "Split Pattern"),
                new ParamDef("flightPattern", ParamType.FLIGHT_PATTERN, TrajectoryPatterns.STRAIGHT, "Flight Pattern"));
    }

    // --- damage ------------------------------------------------------------------------------------

    /**
     * Hurts the target with the school's damage type (plain magic for an unknown school), attributed to the caster.
     * With damage over time the same total is dealt in equal hits every {@code dotTickInterval} ticks over
     * {@code dotDurationTicks}, the first one interval from now, each past the target's hurt cooldown, stopping if
     * the target dies.
     */
    public static void applyDamage(ServerLevel level, Entity source, LivingEntity caster, LivingEntity target,
                                   float damage, String school, boolean damageOverTime, int dotDurationTicks, int dotTickInterval) {
        if (!damageOverTime) {
            hurt(level, source, caster, target, damage, school);
            return;
        }
        // For example, 60 ticks every 10 gives 6 hits of damage/6 at ticks 10, 20, ..., 60. An
        // interval below 1 is taken as 1. A duration shorter than the interval, or negative, still
        // gives one full hit after one interval. 65 ticks every 10 gives 6 hits, the last at tick
        // 60.
        int interval = Math.max(1, dotTickInterval);
        int hits = Math.max(1, dotDurationTicks / interval);
        float perHit = damage / hits;
        for (int i = 1; i <= hits; i++) {
            // Every hit is scheduled up front and nothing cancels them; only hurt's alive check
            // stops hits on a dead target.
            DelayedTaskScheduler.schedule(() -> {
                target.f_19802_ = 0;
                hurt(level, source, caster, target, perHit, school);
            }, i * interval);
        }
    }

    /** As the 9-argument form, with damage over time read from the template's own keys. */
    public static void applyDamage(ServerLevel level, Entity source, LivingEntity caster, LivingEntity target,
                                   float damage, String school, ParamValues values) {
        // Keys read, with defaults: damageOverTime (false), dotDurationTicks (60) and
        // dotTickInterval (10).
        applyDamage(level, source, caster, target, damage, school, values.getBoolean("damageOverTime", false),
                values.getInt("dotDurationTicks", 60), values.getInt("dotTickInterval", 10));
    }

    private static void hurt(ServerLevel level, Entity source, LivingEntity caster, LivingEntity target, float damage, String school) {
        // Dead targets are skipped, which is what ends damage over time early.
        if (target.m_6084_()) {
            target.m_6469_(damageSource(level, source, caster, school), damage);
        }
    }

    private static DamageSource damageSource(ServerLevel level, Entity source, LivingEntity caster, String school) {
        ResourceLocation id = ResourceLocation.m_135820_(school);
        SchoolType type = id == null ? null : SchoolRegistry.getSchool(id);
        if (type == null) {
            return level.m_269111_().m_269104_(source, caster);
        }
        // The damage type is looked up through the level's registry access on every hit.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type.getDamageType()), source, caster);
    }

    // --- geometry, targeting, gathering ------------------------------------------------------------

    /** {@code count} particles evenly spaced from {@code from} to {@code to}, both ends included; one at {@code from} if count is 1. */
    public static void spawnParticleLine(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, int count) {
        BranchingParticleUtil.drawPath(level, particle, t -> from.m_165921_(to, t), count);
    }

    /** The block the caster looks at within the distance (hit point), else the end of its line of sight. */
    public static Vec3 getTargetedPoint(ServerLevel level, LivingEntity caster, float maxDistance) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(maxDistance));
        // Fluids are not hit, so the ray passes through water and lava.
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).m_82450_();
    }

    /** Alive living entities but {@code exclude} with some part of their bounding box within the radius of the center. */
    public static List<LivingEntity> gatherInRadius(ServerLevel level, Vec3 center, float radius, LivingEntity exclude) {
        // A cube of side 2 * radius narrows the search, and the predicate then keeps only entities
        // whose nearest box point lies within the sphere. For example, with radius 3 at the
        // origin, a box whose nearest point is (2.5, 2.5, 0) is inside the cube but left out,
        // since 12.5 > 9.
        AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
                center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        return level.m_6443_(LivingEntity.class, box, e -> {
            AABB b = e.m_20191_();
            Vec3 closest = new Vec3(Mth.m_14008_(center.f_82479_, b.f_82288_, b.f_82291_),
                    Mth.m_14008_(center.f_82480_, b.f_82289_, b.f_82292_), Mth.m_14008_(center.f_82481_, b.f_82290_, b.f_82293_));
            // Comparing squared distances avoids a square root; the radius is widened to double
            // before squaring.
            return e != exclude && e.m_6084_() && closest.m_82557_(center) <= (double) radius * radius;
        });
    }

    public static List<LivingEntity> gatherAlongLine(ServerLevel level, Vec3 from, Vec3 to, LivingEntity exclude) {
        return gatherAlongLine(level, from, to, exclude, 0.3F);
    }

    /** Alive living entities but {@code exclude} whose bounding box, grown by {@code inflate}, the segment passes through. */
    public static List<LivingEntity> gatherAlongLine(ServerLevel level, Vec3 from, Vec3 to, LivingEntity exclude, float inflate) {
        // The segment's bounds, grown by inflate plus one block, only narrow the search;
        // touchesSegment does the exact test.
        AABB box = new AABB(from, to).m_82400_(inflate + 1.0);
        return level.m_6443_(LivingEntity.class, box, e -> e != exclude && e.m_6084_() && touchesSegment(e, from, to, inflate));
    }

    /** Whether the segment passes through the entity's bounding box grown by {@code inflate}. */
    public static boolean touchesSegment(Entity entity, Vec3 from, Vec3 to, float inflate) {
        AABB hitBox = entity.m_20191_().m_82400_(inflate);
        // The first check counts a segment that starts inside the box.
        return hitBox.m_82390_(from) || hitBox.m_82371_(from, to).isPresent();
    }

    public static LivingEntity findNearestLiving(ServerLevel level, Vec3 center, float radius, LivingEntity exclude) {
        // null when nothing is within the radius.
        return gatherInRadius(level, center, radius, exclude).stream()
                .min(Comparator.comparingDouble(e -> e.m_20238_(center))).orElse(null);
    }

    // --- falling-block props -----------------------------------------------------------------------

    /** A motionless block that doesn't fall, land, drop or time out, and leaves the block at pos alone; the caller discards it. */
    public static FallingBlockEntity spawnFrozenFallingBlockProp(ServerLevel level, BlockPos pos, BlockState state) {
        // Centred on the block in x and z, at its bottom y.
        FallingBlockEntity prop = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        prop.m_20242_(true);
        prop.f_31943_ = false;
        prop.f_31942_ = Integer.MIN_VALUE;
        level.m_7967_(prop);
        return prop;
    }

    /**
     * A falling block that hurts what it lands on with vanilla's falling-block scaling ({@code damage} per block fallen, capped),
     * vanishes on landing without placing a block, and gives the stun effect to living entities but the caster within the radius.
     */
    public static void spawnDespawningFallingBlockWithLandingEffect(ServerLevel level, BlockPos spawnPos, BlockState state,
                                                                    LivingEntity caster, float damage, int maxDamageCap, float impactRadius,
                                                                    MobEffect stunEffect, int stunTicks, int stunAmplifier) {
        FallingBlockEntity block = new FallingBlockEntity(level, spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, state);
        block.m_149656_(damage, maxDamageCap);
        block.m_149650_();
        level.m_7967_(block);
        // It goes when it lands: look each tick.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            if (!block.m_213877_()) {
                DelayedTaskScheduler.schedule(poll[0], 1);
                return;
            }
            Vec3 landing = block.m_20182_();
            // Uses gatherInRadius, so the caster and dead entities are left out, and every other
            // living entity in range is stunned.
            for (LivingEntity target : gatherInRadius(level, landing, impactRadius, caster)) {
                target.m_7292_(new MobEffectInstance(stunEffect, stunTicks, stunAmplifier));
            }
        };
        DelayedTaskScheduler.schedule(poll[0], 1);
    }

    // --- multi-projectile launch -------------------------------------------------------------------

    public static void launchMultiple(ServerLevel level, LivingEntity caster, ParamValues values,
                                      Supplier<? extends CraftedProjectile> factory) {
        launchMultipleIndexed(level, caster, values, i -> factory.get());
    }

    /**
     * Shoots {@code projectileCount} projectiles (the i-th from the factory) from the caster's eyes at
     * {@value #LAUNCH_SPEED} blocks a tick, each flying the flight pattern. The split pattern aims them within the spread:
     * a fan side to side across it, a ring evenly around the cone of that angle, or random within that cone.
     */
    public static void launchMultipleIndexed(ServerLevel level, LivingEntity caster, ParamValues values,
                                             IntFunction<? extends CraftedProjectile> factory) {
        // Counts below 1 become 1.
        int count = Math.max(1, values.getInt("projectileCount", 1));
        // Half the spread, in radians: 30 degrees gives about 0.2618.
        double halfSpread = Math.toRadians(values.getFloat("spreadDegrees", 30f)) / 2;
        String split = values.getString("splitPattern", SplitPatterns.FAN);
        Vec3 look = caster.m_20154_();
        Vec3 side = ParticleGeometryUtil.perpendicular(look);
        // up is perpendicular to both side and look, so the fan, turning about up, spreads side to
        // side.
        Vec3 up = side.m_82537_(look).m_82541_();
        // Starts half a block ahead of the eyes.
        Vec3 start = caster.m_146892_().m_82549_(look.m_82490_(0.5));
        for (int i = 0; i < count; i++) {
            // Any split value other than ring and random, including an unknown one, gives the fan.
            Vec3 dir = switch (split) {
                // Tilted halfSpread off the look, then turned 2πi/count about it, so 4 projectiles
                // sit at 0, 90, 180 and 270 degrees around it.
                case SplitPatterns.RING -> ParticleGeometryUtil.rotateAroundAxis(
                        ParticleGeometryUtil.rotateAroundAxis(look, side, halfSpread), look, 2 * Math.PI * i / count);
                case SplitPatterns.RANDOM -> ParticleGeometryUtil.rotateAroundAxis(ParticleGeometryUtil.rotateAroundAxis(
                        look, side, halfSpread * level.f_46441_.m_188500_()), look, 2 * Math.PI * level.f_46441_.m_188500_());
                // i from 0 to count-1 maps onto -halfSpread..+halfSpread: 3 projectiles over 30
                // degrees go at -15, 0 and +15, and a single one goes straight.
                default -> ParticleGeometryUtil.rotateAroundAxis(look, up, count == 1 ? 0 : halfSpread * (2.0 * i / (count - 1) - 1));
            };
            // The factory gets the index i, from 0 up to count-1.
            CraftedProjectile projectile = factory.apply(i);
            projectile.setFlightPattern(values.getString("flightPattern", TrajectoryPatterns.STRAIGHT));
            projectile.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
            projectile.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, LAUNCH_SPEED, 0.0f);
            level.m_7967_(projectile);
        }
    }
}
