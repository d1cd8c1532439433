/*
 * Drives a scripted game through text commands (spawn, look, cast, tick) and checks that the mod's
 * spell templates change the world. worldWithMobs and boundWorld each build a fresh game. castAt
 * adds zombies, casts once and turns the level's damage log into readable strings. Each test
 * builds its own game, so one cast's damage, deaths or logs never reach another assertion. Effects
 * are read from the level's particle, damage and block logs and from the state of the entities
 * that were there before the cast.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TemplateCastTest {
    /**
     * Each row is {x, y, z}. Five zombies stand ahead on +z at z from 5 to 10, two stand beside at
     * z = 1 and one behind at z = -4, so a spell aimed ahead or around the player can find a
     * target.
     */
    private static final double[][] MOBS = {{0, 64, 5}, {3, 64, 6}, {-3, 64, 6}, {0, 64, 10}, {5, 64, 1}, {-5, 64, 1}, {0, 64, -4}};

    /** The start's world with zombies around the player, who looks a little down along +z. */
    static Main worldWithMobs() {
        // Command output goes to a StringWriter that is never read, so it is discarded.
        Main game = new Main(new PrintWriter(new StringWriter()), new File("."));
        for (double[] p : MOBS) {
            // Doubles are concatenated as written, so the first row gives "spawn minecraft:zombie
            // 0.0 64.0 5.0".
            game.execute("spawn minecraft:zombie " + p[0] + " " + p[1] + " " + p[2]);
        }
        // Yaw 0 and pitch 20, in the (yaw, pitch) order that castAt documents.
        game.execute("look 0 20");
        return game;
    }

    @Test
    void everyTemplateSpellCastWithItsDefaultsActsOnTheWorld() {
        // The loop below reads SpellMakerTemplates.all(), so the mods must be loaded before it
        // starts.
        Main.run(); // loads the mods
        // Iterates a snapshot, so nothing done inside the loop can change which templates are
        // visited.
        for (SpellMakerTemplate template : List.copyOf(SpellMakerTemplates.all())) {
            // A fresh world for each template, so a zombie killed or a log entry made by one
            // template cannot count for the next.
            Main game = worldWithMobs();
            ServerLevel level = game.serverLevel;
            if (template.id().equals("hybrid")) {
                // Hybrid's defaults hold no component: the player's crafted values give it one.
                ParamValues values = new ParamValues(Map.of());
                HybridSpellTemplate.addComponent(values, "cone_blast");
                SpellMakerTemplates.bind(game.serverPlayer, new ResourceLocation("myspellsaddon", "hybrid_template"), values);
            }
            // Records where each entity stood before the cast. Entities the cast spawns are not
            // keys here and are judged only by the count taken after the cast.
            Map<Entity, Vec3> before = new HashMap<>();
            level.m_8583_().forEach(e -> before.put(e, e.m_20182_()));

            game.execute("cast myspellsaddon:" + template.id() + "_template");
            // The count is taken right after the cast and before any tick. A spawned entity that
            // is gone by tick 200 still counts.
            boolean acted = level.m_8583_().size() > before.size();
            game.execute("tick 200");

            // A pre-cast entity counts as acted on if it no longer passes m_6084_, or if it moved
            // by more than 0.1 as measured by m_82554_. A living entity also counts if its
            // m_21220_ collection is non-empty.
            for (Entity e : before.keySet()) {
                acted |= !e.m_6084_() || e.m_20182_().m_82554_(before.get(e)) > 0.1
                        || e instanceof LivingEntity l && !l.m_21220_().isEmpty();
            }
            // Any particle, damage or block log entry is enough, so a spell that only shows
            // particles also passes.
            acted |= !level.particleLog.isEmpty() || !level.damageLog.isEmpty() || !level.blockLog.isEmpty();
            // The message is the template id, so a failure names the template.
            assertTrue(acted, template.id());
        }
    }

    /** A fresh world with the template's spell bound to these values for the player. */
    private static Main boundWorld(String templateId, Map<String, String> values) {
        // No mobs and no look are set here; castAt and the tests add those after binding.
        Main game = new Main(new PrintWriter(new StringWriter()), new File("."));
        // The id becomes myspellsaddon:<templateId>_template, so "cross_blade" binds
        // myspellsaddon:cross_blade_template.
        SpellMakerTemplates.bind(game.serverPlayer, new ResourceLocation("myspellsaddon", templateId + "_template"), new ParamValues(values));
        return game;
    }

    /** The damage each zombie at (x, z) took, by place, after the template's cast with these values, looking (yaw, pitch), and 100 ticks. */
    private static List<String> castAt(String templateId, Map<String, String> values, String look, double[]... mobs) {
        Main game = boundWorld(templateId, values);
        List<Entity> zombies = new ArrayList<>();
        for (double[] p : mobs) {
            // The mobs rows here are {x, z}, and y is always 64.
            game.execute("spawn minecraft:zombie " + p[0] + " 64 " + p[1]);
            // Takes the last entry of the level's entity list right after each spawn, which relies
            // on spawn appending there. This keeps zombies.get(i) matched to mobs[i].
            zombies.add(game.serverLevel.m_8583_().get(game.serverLevel.m_8583_().size() - 1));
        }
        game.execute("look " + look);
        game.execute("cast myspellsaddon:" + templateId + "_template");
        game.execute("tick 100");
        // Each damage entry becomes "<amount> to <x>,<z>" in log order, so 12 damage to the zombie
        // at {0, 7} reads "12.0 to 0.0,7.0". A hit on an entity that is not in zombies gives
        // indexOf -1, and indexing mobs with it throws.
        return game.serverLevel.damageLog.stream().map(h -> h.amount() + " to " + mobs[zombies.indexOf(h.target())][0] + ","
                + mobs[zombies.indexOf(h.target())][1]).toList();
    }

    @Test
    void lineShapesHitTheBodiesTheirLinesCrossAboveTheFeet() {
        // assertEquals on a list means exactly one hit, 12.0 to the zombie 7 ahead, both with and
        // without lieFlatOnGround.
        assertEquals(List.of("12.0 to 0.0,7.0"), castAt("constellation_crab", Map.of(), "0 0", new double[]{0, 7}));
        assertEquals(List.of("12.0 to 0.0,7.0"), castAt("constellation_crab", Map.of("lieFlatOnGround", "true"), "0 0", new double[]{0, 7}));
        // contains rather than equals, so other hits from the same cast do not fail the check.
        assertTrue(castAt("constellation_scorpion", Map.of("damageOverTime", "false", "flareDamage", "7"), "0 0", new double[]{2, 6.5})
                .contains("7.0 to 2.0,6.5"));
        assertEquals(List.of("12.0 to 0.0,6.0"), castAt("constellation_turtle", Map.of(), "0 0", new double[]{0, 6}));
        // With durationTicks 5 the zombie 2 ahead must take exactly one 2.5 hit.
        assertEquals(List.of("2.5 to 0.0,2.0"), castAt("cross_blade", Map.of("durationTicks", "5"), "0 0", new double[]{0, 2}));
    }

    @Test
    void beamsHitWhatLiesAlongTheirLineAndNothingBeside() {
        // Poseidon's prongs run diagonally: the one on the middle prong is hit three times, the one beside them not at all.
        assertEquals(List.of("7.0 to -7.0,7.0", "7.0 to -7.0,7.0", "7.0 to -7.0,7.0"),
                castAt("poseidon_trident_judgment", Map.of("convergeDamage", "0"), "45 0", new double[]{-7, 7}, new double[]{-2, 9}));
        // Looking steeply down, Draco's breath goes into the ground and passes the zombie ahead by.
        assertEquals(List.of(), castAt("draco_tyrant_ascension", Map.of(), "0 60", new double[]{0, 5}));
    }

    @Test
    void aRippleThatDoesNotGrowStopsAfterItsFirstRing() {
        Main game = boundWorld("primal_roar_ripple", Map.of("expansionPerStep", "0"));
        game.execute("cast myspellsaddon:primal_roar_ripple_template");
        game.execute("tick 10");
        // The burst count after 10 ticks is the baseline, and the following 100 ticks must add
        // none.
        int bursts = game.serverLevel.particleLog.size();
        game.execute("tick 100");
        assertEquals(bursts, game.serverLevel.particleLog.size());
    }

    @Test
    void mergedTwistersSplitBackIntoTwoWhenTheMergeEnds() {
        Main game = boundWorld("twister_swarm", Map.of("twisterCount", "2", "spawnRadius", "0", "mergedDurationTicks", "5"));
        game.execute("cast myspellsaddon:twister_swarm_template");
        int mostVortices = 0;
        for (int tick = 0; tick < 20; tick++) {
            // Clearing before each tick makes the size that tick's bursts only. Integer division
            // by 16 gives vortices, so 32 bursts give 2 and 47 also give 2.
            game.serverLevel.particleLog.clear();
            game.execute("tick");
            mostVortices = Math.max(mostVortices, game.serverLevel.particleLog.size() / 16);
        }
        // The peak over the 20 ticks must be exactly 2.
        assertEquals(2, mostVortices);
    }

    @Test
    void wanderingBoltsFlyOneUnbrokenPathAndStopAtTheGround() {
        for (String templateId : List.of("wandering_bolt", "wandering_bolt_shufflebag")) {
            Main game = boundWorld(templateId, Map.of());
            // Nine casts draw every trajectory, the one arcing into the ground among them, whatever the bag held.
            for (int cast = 0; cast < 9; cast++) {
                // Cleared per cast, so each check sees only this cast's trail.
                game.serverLevel.particleLog.clear();
                game.execute("cast myspellsaddon:" + templateId + "_template");
                game.execute("tick 30");
                List<Level.ParticleBurst> trail = game.serverLevel.particleLog;
                // At least 4 bursts, which is one full step.
                assertTrue(trail.size() >= 4, templateId);
                for (int i = 0; i < trail.size(); i++) {
                    // The 1e-6 tolerance lets a point that lands on GROUND_Y pass despite
                    // rounding.
                    assertTrue(trail.get(i).pos().f_82480_ >= Level.GROUND_Y - 1e-6, templateId + " " + trail.get(i).pos());
                    // Each step's 4 particles start where the previous step's ended.
                    if (i % 4 == 0 && i > 0) assertTrue(trail.get(i).pos().m_82554_(trail.get(i - 1).pos()) < 1e-6, templateId);
                }
            }
        }
    }
}
