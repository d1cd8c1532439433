/*
 * Casts Spell Maker templates directly on the server level of a headless Main and checks the
 * entities they spawn: how they move, when they hit and when they are gone. cast starts from the
 * template defaults, overrides the chosen keys and casts as the server player. run feeds text
 * commands such as tick, spawn and look. all reads back the level's entity list, and damage reads
 * its damage log by target and type, counting only hits made by the server player.
 */
package com.example.myspellsaddon.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CraftedEntitiesTest {
    /**
     * output collects everything the game prints, which the renderer test searches.
     */
    private final StringWriter output = new StringWriter();
    private final Main game = new Main(new PrintWriter(output, true), new File("."));

    @Test
    void swarmBoltsSpreadOverTheNearestTargetsTurnOntoThemAndHit() {
        // Two zombies, mirrored left and right of the path, give each of the two bolts its own
        // nearest target.
        LivingEntity left = spawn(4, 64, 6);
        LivingEntity right = spawn(-4, 64, 6);
        cast("swarm", "projectileCount", "2");
        assertEquals(2, all(CraftedHomingProjectile.class).size());

        run("tick 30");

        // Each target takes exactly one hit of 12, and no bolt is left in the level after hitting.
        assertEquals(List.of(12f), damage(left, "irons_spellbooks:fire_magic"));
        assertEquals(List.of(12f), damage(right, "irons_spellbooks:fire_magic"));
        assertTrue(all(CraftedHomingProjectile.class).isEmpty());
    }

    @Test
    void anImpactHurtsTheMobItStrikesThoughItsFeetAreOutsideTheRadius() {
        run("spawn minecraft:iron_golem 0 64 6");
        // all keeps the level's entity order, and the golem is read at index 1, after the one
        // living entity listed before it.
        LivingEntity golem = all(LivingEntity.class).get(1);
        // With a radius of 0.1, a hit can only come from the bolt striking the golem's body, since
        // its feet lie outside that radius.
        cast("swarm", "radius", "0.1");
        run("tick 20");

        assertEquals(List.of(12f), damage(golem, "irons_spellbooks:fire_magic"));
    }

    @Test
    void vortexPullsMobsInAndDealsItsFinalDamageWhenItEnds() {
        LivingEntity inPath = spawn(0, 64, 8);
        LivingEntity aside = spawn(3, 64, 9);
        // After 30 ticks the off-path zombie has been pulled within 2.5 of the vortex, but the
        // damage log is still empty.
        run("cast myspellsaddon:vortex_template", "tick 30");
        Vec3 vortex = all(CraftedVortexProjectile.class).get(0).m_20182_();

        assertTrue(aside.m_20182_().m_82554_(vortex) < 2.5, aside.m_20182_() + " not pulled to " + vortex);
        assertTrue(game.serverLevel.damageLog.isEmpty());

        // In the next 30 ticks the vortex ends and hits both zombies once for 10 each, the pulled
        // one included.
        run("tick 30");
        assertEquals(List.of(10f), damage(inPath, "irons_spellbooks:fire_magic"));
        assertEquals(List.of(10f), damage(aside, "irons_spellbooks:fire_magic"));
        assertTrue(all(CraftedVortexProjectile.class).isEmpty());
    }

    @Test
    void timedBurstBurstsBurstCountTimesThenIsGone() {
        run("spawn minecraft:iron_golem 0 64 2.8", "look 0 30");
        LivingEntity target = all(LivingEntity.class).get(1);
        cast("timed_burst", "radius", "10");
        // Nothing bursts in the first 11 ticks. Within the next 40 ticks the target takes three
        // hits of 10, and the projectile is gone.
        run("tick 11");
        assertTrue(game.serverLevel.damageLog.isEmpty());

        run("tick 40");
        assertEquals(List.of(10f, 10f, 10f), damage(target, "irons_spellbooks:fire_magic"));
        assertTrue(all(CraftedTimedBurstProjectile.class).isEmpty());
    }

    @Test
    void tethersPlantLinkAndBeamMobsBetweenThem() {
        cast("scatter_tethers", "maxLinksPerNode", "5");
        // After 40 ticks there are six nodes, all resting at Level.GROUND_Y with motion equal to
        // Vec3.f_82478_.
        run("tick 40");
        List<CraftedTetherNode> nodes = all(CraftedTetherNode.class);
        assertEquals(6, nodes.size());
        for (CraftedTetherNode node : nodes) {
            assertEquals(Level.GROUND_Y, node.m_20186_(), 1.0E-6);
            assertEquals(Vec3.f_82478_, node.m_20184_());
        }
        CraftedTetherNode a = nodes.get(0);
        // b is the node nearest to a. A zombie spawned at the midpoint between them must take a 2
        // lightning hit within 10 ticks.
        CraftedTetherNode b = nodes.stream().skip(1).min(Comparator.comparingDouble(n -> n.m_20280_(a))).orElseThrow();
        Vec3 between = a.m_20182_().m_82549_(b.m_20182_()).m_82490_(0.5);

        LivingEntity target = spawn(between.f_82479_, between.f_82480_, between.f_82481_);
        run("tick 10");

        assertTrue(damage(target, "irons_spellbooks:lightning_magic").contains(2f), game.serverLevel.damageLog.toString());
    }

    @Test
    void hiveRisesAndFiresHomingBoltsThatHit() {
        LivingEntity target = spawn(0, 64, 8);
        run("cast myspellsaddon:hive_template", "tick 1");
        // The hive's height is first read one tick after the cast. Twenty ticks later it must be
        // more than 0.9 higher and must have released homing bolts.
        double startY = all(CraftedHiveProjectile.class).get(0).m_20186_();

        run("tick 20");
        assertTrue(all(CraftedHiveProjectile.class).get(0).m_20186_() > startY + 0.9);
        assertFalse(all(CraftedHomingProjectile.class).isEmpty());

        run("tick 60");
        assertFalse(damage(target, "irons_spellbooks:nature_magic").isEmpty());
    }

    @Test
    void anchorDragsMobsInItsFieldDownForItsLifetime() {
        // Both zombies start at y 68. The one in the field must be more than a block lower than
        // the one 20 blocks to the side after 6 ticks.
        LivingEntity inField = spawn(0, 68, 4);
        LivingEntity outside = spawn(20, 68, 4);
        run("look 0 30", "cast myspellsaddon:gravity_well_anchor_template", "tick 6");

        assertTrue(inField.m_20186_() < outside.m_20186_() - 1, inField.m_20186_() + " vs " + outside.m_20186_());

        // The anchor still exists after 6 + 193 ticks and is gone one tick later, so its removal
        // falls on the 200th tick after the cast.
        run("tick 193");
        assertEquals(1, all(CraftedGravityAnchor.class).size());
        run("tick 1");
        assertTrue(all(CraftedGravityAnchor.class).isEmpty());
    }

    @Test
    void arcDiveLandsNearTheTargetedPointAndDamagesThere() {
        LivingEntity atTarget = spawn(0, 64, 8);
        LivingEntity beyond = spawn(0, 64, 14);
        // For this look, the zombie at z 8 stands near the targeted point. The dive hits it once
        // for 15, and the zombie at z 14 is not hit.
        run("look 0 11.4", "cast myspellsaddon:arc_dive_template", "tick 60");

        assertEquals(List.of(15f), damage(atTarget, "irons_spellbooks:fire_magic"));
        assertTrue(damage(beyond, "irons_spellbooks:fire_magic").isEmpty());
        assertTrue(all(CraftedArcDiveProjectile.class).isEmpty());
    }

    @Test
    void projectileCountAndSplitPatternSetHowManyFlyAndWhere() {
        cast("vortex", "projectileCount", "3", "spreadDegrees", "60", "splitPattern", "fan");
        // Three shots in a fan over 60 degrees get yaws of -30, 0 and 30. yawOf rounds to three
        // decimals, so exact list equality holds.
        assertEquals(List.of(-30.0, 0.0, 30.0), all(CraftedVortexProjectile.class).stream().map(p -> yawOf(p.m_20184_())).sorted().toList());

        // Each fan shot gets m_146870_ before the ring is cast, and the ring then counts exactly
        // 4, so the fan shots no longer appear in the level's list.
        all(CraftedVortexProjectile.class).forEach(Entity::m_146870_);
        cast("vortex", "projectileCount", "4", "spreadDegrees", "60", "splitPattern", "ring");
        List<CraftedVortexProjectile> ring = all(CraftedVortexProjectile.class);
        assertEquals(4, ring.size());
        for (CraftedVortexProjectile p : ring) {
            // offAxis is taken from the z part of each shot's motion and must be 30 degrees, half
            // of 60, for all four shots. The sums below check that the other two motion parts
            // cancel across the ring.
            double offAxis = Math.toDegrees(Math.acos(p.m_20184_().m_82541_().f_82481_));
            assertEquals(30.0, offAxis, 1.0E-6);
        }
        Vec3 sum = ring.stream().map(Entity::m_20184_).reduce(Vec3.f_82478_, Vec3::m_82549_);
        assertEquals(0.0, sum.f_82479_, 1.0E-6);
        assertEquals(0.0, sum.f_82480_, 1.0E-6);
    }

    @Test
    void waveFlightSwingsOffTheStraightPath() {
        // The wave shot is cast first, so it is shots.get(0). After 5 ticks its absolute m_20185_
        // is 1 while the straight shot's is 0, and both have the same m_20189_.
        cast("vortex", "flightPattern", "wave");
        cast("vortex", "flightPattern", "straight");
        run("tick 5");
        List<CraftedVortexProjectile> shots = all(CraftedVortexProjectile.class);

        assertEquals(1.0, Math.abs(shots.get(0).m_20185_()), 1.0E-6);
        assertEquals(0.0, shots.get(1).m_20185_(), 1.0E-6);
        assertEquals(shots.get(1).m_20189_(), shots.get(0).m_20189_(), 1.0E-6);
    }

    @Test
    void extraParticleSlotsAreDrawnOnTheTrailWithTheirCounts() {
        // Slot 2 is set to hearts with count 3, which must appear in the particle log after one
        // tick; the other extra slot is left unset.
        cast("timed_burst", "extraParticleCount", "2", "particle2", "minecraft:heart", "particle2Count", "3");
        run("tick 1");

        assertTrue(game.serverLevel.particleLog.stream().anyMatch(p -> p.particle().equals("minecraft:heart") && p.count() == 3));
        assertTrue(game.serverLevel.particleLog.stream().anyMatch(p -> p.particle().equals("minecraft:crit") && p.count() == 1),
                "an unset extra slot draws the crit Hybrid shows for it");
    }

    @Test
    void rendererDrawsTheItemAtItsScaleOrTheCatalogModel() {
        // Both shots are printed where they spawn. An item visual is drawn at mainVisualScale
        // (2.50 here), while the anvil catalog key is drawn as its block model at scale 1.00.
        cast("arc_dive", "mainVisual", "minecraft:diamond", "mainVisualScale", "2.5");
        cast("timed_burst", "mainVisualModel", "anvil");
        run("world");

        assertTrue(output.toString().contains("crafted_arc_dive_projectile at (0.00, 65.62, 0.50), drawn as item minecraft:diamond at scale 2.50"), output.toString());
        assertTrue(output.toString().contains("crafted_timed_burst_projectile at (0.00, 65.62, 0.50), drawn as model minecraft:block/anvil at scale 1.00"), output.toString());
    }

    @Test
    void eachTypeMadeFromItsTypeAloneTicksWithItsConfigureDefaultsAndOutlivesItsFirstTick() {
        // Each type is spawned by id beside a zombie, with no cast to configure it. It must still
        // be in the level after one tick and then runs 80 more ticks. A fresh Main for each type
        // keeps the types apart.
        for (String name : List.of("homing_projectile", "vortex_projectile", "timed_burst_projectile", "tether_node",
                "hive_projectile", "gravity_anchor", "arc_dive_projectile")) {
            Main world = new Main(new PrintWriter(new StringWriter()), new File("."));
            world.execute("spawn minecraft:zombie 2 64 5");
            world.execute("spawn myspellsaddon:crafted_" + name + " 0 64.5 5");
            // The entity just spawned is taken as the last one in the level's list.
            Entity entity = world.serverLevel.m_8583_().get(world.serverLevel.m_8583_().size() - 1);
            world.execute("tick 1");
            assertTrue(world.serverLevel.m_8583_().contains(entity), name);
            world.execute("tick 80");
        }
    }

    private void run(String... commands) {
        for (String command : commands) {
            game.execute(command);
        }
    }

    /**
     * Returns the last entity in the level's list as the zombie just spawned.
     */
    private LivingEntity spawn(double x, double y, double z) {
        run("spawn minecraft:zombie " + x + " " + y + " " + z);
        List<Entity> entities = game.serverLevel.m_8583_();
        return (LivingEntity) entities.get(entities.size() - 1);
    }

    /**
     * Starts from the template's default values and applies the key and value pairs in order, so
     * keysAndValues needs an even length. An unknown template id throws from orElseThrow.
     */
    private void cast(String templateId, String... keysAndValues) {
        SpellMakerTemplate template = SpellMakerTemplates.get(templateId).orElseThrow();
        ParamValues values = ParamValues.defaultsFor(template);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.setRaw(keysAndValues[i], keysAndValues[i + 1]);
        }
        template.cast(game.serverLevel, game.serverPlayer, values);
    }

    private <T> List<T> all(Class<T> type) {
        return game.serverLevel.m_8583_().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Targets and attackers are matched by identity, and only hits whose attacker is the server
     * player are kept.
     */
    private List<Float> damage(LivingEntity target, String type) {
        return game.serverLevel.damageLog.stream().filter(h -> h.target() == target && h.type().equals(type)
                && h.attacker() == game.serverPlayer).map(Level.Hurt::amount).toList();
    }

    /**
     * atan2 of f_82479_ over f_82481_, in degrees, rounded to three decimals; for example
     * 29.9999996 becomes 30.0, and a motion with f_82479_ at 0 and f_82481_ positive gives 0.
     */
    private static double yawOf(Vec3 v) {
        return Math.round(Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)) * 1000) / 1000.0;
    }
}
