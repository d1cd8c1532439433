/*
 * Fires a bolt from the caster that flies one short step per scheduled tick, optionally bending
 * during its first ticks, and damages each living entity it passes once. cast draws a flight shape
 * from a per-caster shuffle bag held in the static BAGS map, then starts travelTick with a fresh
 * hit set. Each travelTick call bends the heading with applyCurve, sweeps the segment for blocks
 * and entities, and schedules the next call with the new position, heading, distance and age. The
 * chain ends when the caster check fails, the range is used up or a block is struck.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WanderingBoltShuffleBagSpellTemplate implements SpellMakerTemplate {

    /**
     * Flight shapes: STRAIGHT keeps its heading, the ARC pair bend through pitch and the DRIFT
     * pair through yaw.
     */
    private enum Trajectory { STRAIGHT, ARC_UP, ARC_DOWN, DRIFT_LEFT, DRIFT_RIGHT }

    /**
     * Static shuffle bags keyed by caster UUID, shared by every cast of this template; each bag
     * holds the shapes not yet drawn in its current round.
     */
    private static final Map<UUID, Deque<Trajectory>> BAGS = new ConcurrentHashMap<>();

    @Override public String id() { return "wandering_bolt_shufflebag"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Wandering Bolt II"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", "minecraft:end_rod", "Bolt Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("maxRange", 30.0f, "Max Travel Distance"),
            ParamDef.floatParam("travelSpeed", 1.6f, "Travel Speed (blocks/tick)"),
            ParamDef.floatParam("damage", 10.0f, "Damage Per Entity (piercing, once per flight)"),
            ParamDef.floatParam("collisionRadius", 0.5f, "Bolt Collision Thickness"),
            ParamDef.floatParam("curveStrengthDegrees", 35.0f,
                "Total Bend Angle Applied Over the Ramp (degrees)"),
            ParamDef.intParam("curveRampTicks", 14,
                "Ticks Over Which the Curve Ramps In"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override handles the cast, no bolt is fired and no shape is drawn
        // from the bag.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Trajectory chosen = drawFromBag(caster.m_20148_(), level.f_46441_);

        Vec3 origin = caster.m_146892_();
        Vec3 dir = caster.m_20154_();

        float maxRange = values.getFloat("maxRange", 30.0f);

        // Age 0 and distance 0.0 start the flight; the new set is the one hit record shared by
        // every step of this flight.
        travelTick(level, caster, values, origin, dir, chosen, maxRange, 0.0, 0, new HashSet<>());
    }

    /**
     * Returns the next shape from this caster's bag, refilling it with all five shapes in shuffled
     * order once it is empty. So across any five casts that start at a refill, each shape comes up
     * exactly once, in random order.
     */
    private Trajectory drawFromBag(UUID casterId, RandomSource random) {
        Deque<Trajectory> bag = BAGS.computeIfAbsent(casterId, id -> new ArrayDeque<>());
        if (bag.isEmpty()) {
            List<Trajectory> fresh = new ArrayList<>(Arrays.asList(Trajectory.values()));
            // Fisher-Yates shuffle
            for (int i = fresh.size() - 1; i > 0; i--) {
                // The bound i + 1 lets slot i swap with itself or any slot before it, which the
                // swap loop needs for every ordering to stay reachable.
                int j = random.m_188503_(i + 1);
                Trajectory tmp = fresh.get(i);
                fresh.set(i, fresh.get(j));
                fresh.set(j, tmp);
            }
            bag.addAll(fresh);
        }
        // The bag is refilled just above when empty, so poll always has an element here.
        return bag.poll();
    }

    /**
     * Moves the bolt one segment and reschedules itself one tick later; dir is the heading left by
     * the previous step, so bends add up from step to step.
     */
    private void travelTick(ServerLevel level, LivingEntity caster, ParamValues values,
                            Vec3 currentPos, Vec3 dir, Trajectory trajectory,
                            double maxRange, double traveledSoFar, int age,
                            Set<LivingEntity> alreadyHit) {
        // traveledSoFar grows by the length of each segment; with the defaults, 1.6 per step
        // against a range of 30, the nineteenth step takes it to 30.4 and the next call stops.
        if (!caster.m_6084_() || traveledSoFar >= maxRange) return;

        // Values are read again on every step, not captured once in cast.
        float travelSpeed = values.getFloat("travelSpeed", 1.6f);
        float damage = values.getFloat("damage", 10.0f);
        float collisionRadius = values.getFloat("collisionRadius", 0.5f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        boolean damageOverTime = values.getBoolean("damageOverTime", false);
        int dotDurationTicks = values.getInt("dotDurationTicks", 60);
        int dotTickInterval = values.getInt("dotTickInterval", 10);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
            values.getResourceLocation("particle", "minecraft:end_rod"));

        // bentDir is both this step's heading and the heading passed to the next step.
        Vec3 bentDir = applyCurve(dir, trajectory, values, age);
        Vec3 nextPos = currentPos.m_82549_(bentDir.m_82490_(travelSpeed));
        HitResult blockHit = level.m_45547_(new ClipContext(currentPos, nextPos,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // Any result other than MISS means a block lies on the segment, so the segment is cut
        // short at the reported hit point before entities are gathered.
        boolean blocked = blockHit.m_6662_() != HitResult.Type.MISS;
        if (blocked) nextPos = blockHit.m_82450_();

        List<LivingEntity> struck = SpellMakerUtil.gatherAlongLine(level, currentPos, nextPos, caster, collisionRadius);
        for (LivingEntity target : struck) {
            // add returns false for an entity already in the set, which keeps the damage to once
            // per entity for the whole flight even across many steps.
            if (alreadyHit.add(target)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, damageOverTime, dotDurationTicks, dotTickInterval);
            }
        }

        if (particle != null) SpellMakerUtil.spawnParticleLine(level, particle, currentPos, nextPos, 4);

        // A blocked step still deals damage and draws its particles but schedules nothing, so the
        // flight ends at the block.
        if (blocked) return;
        double updatedTraveled = traveledSoFar + currentPos.m_82554_(nextPos);
        Vec3 reached = nextPos;
        DelayedTaskScheduler.schedule(() ->
            travelTick(level, caster, values, reached, bentDir, trajectory, maxRange, updatedTraveled, age + 1, alreadyHit), 1);
    }

    /**
     * Gives the heading for one step: during the first rampTicks steps it turns the heading by
     * totalStrength / rampTicks degrees, then returns it unchanged.
     */
    private Vec3 applyCurve(Vec3 baseDir, Trajectory trajectory, ParamValues values, int age) {
        if (trajectory == Trajectory.STRAIGHT) return baseDir;
        float totalStrength = values.getFloat("curveStrengthDegrees", 35.0f);
        // Keeps the divisor at least 1, so a ramp of 0 or less bends the whole amount at age 0.
        int rampTicks = Math.max(1, values.getInt("curveRampTicks", 14));
        if (age >= rampTicks) return baseDir;

        // With the defaults 35 / 14 gives 2.5 degrees for each of ages 0 to 13; fed forward
        // through bentDir, the fourteen turns add up to 35 degrees.
        double bendRad = Math.toRadians(totalStrength / rampTicks);
        return switch (trajectory) {
            case ARC_UP     -> pitch(baseDir, bendRad);
            case ARC_DOWN   -> pitch(baseDir, -bendRad);
            case DRIFT_LEFT -> yaw(baseDir, bendRad);
            case DRIFT_RIGHT-> yaw(baseDir, -bendRad);
            default         -> baseDir;
        };
    }

    /**
     * Tilts dir up for a positive angle or down for a negative one by mixing in a side vector
     * built from its horizontal part.
     */
    private Vec3 pitch(Vec3 dir, double angleRad) {
        Vec3 flatDir = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        // A direction with zero x and z has no horizontal heading to build the side vector from,
        // so it is returned unbent.
        if (flatDir.m_82556_() < 1.0E-8) return dir;
        flatDir = flatDir.m_82541_();
        // right is horizontal and perpendicular to flatDir, since -z·x + x·z is 0, so it can serve
        // as the tilt axis.
        Vec3 right = new Vec3(-flatDir.f_82481_, 0, flatDir.f_82479_);
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        return dir.m_82490_(cos).m_82549_(right.m_82537_(dir).m_82490_(sin)).m_82541_();
    }

    /**
     * Turns dir about the vertical axis, leaving y alone; for example, (1, 0, 0) with a small
     * positive angle becomes (cos, 0, -sin), moving toward negative z.
     */
    private Vec3 yaw(Vec3 dir, double angleRad) {
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        return new Vec3(dir.f_82479_ * cos + dir.f_82481_ * sin, dir.f_82480_, -dir.f_82479_ * sin + dir.f_82481_ * cos).m_82541_();
    }
}
