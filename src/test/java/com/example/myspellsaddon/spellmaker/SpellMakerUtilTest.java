/*
 * Runs spell effects in a headless Main world with zombies on the player's line of sight, and
 * reads the level's damage log as strings of amount, type and attacker name. cast binds a value
 * map to a template's spell for the server player and then casts it by command, so the spell reads
 * those values. The tests cover damage over time, the school fallback, bound-spell and entity
 * overrides, the delayed task scheduler, targeting, and two spells that store damage.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpellMakerUtilTest {

    /** The start's world with a zombie at each z along the player's line of sight. */
    private static Main world(double... zombieZ) {
        Main game = new Main(new PrintWriter(new StringWriter()), new File("."));
        for (double z : zombieZ) {
            // Each zombie stands at x 0 and y 64, so its z is its distance along the line of
            // sight.
            game.execute("spawn minecraft:zombie 0 64 " + z);
        }
        return game;
    }

    private static List<Mob> mobs(Main game) {
        List<Mob> mobs = new ArrayList<>();
        for (Entity e : game.serverLevel.m_8583_()) {
            if (e instanceof Mob mob) mobs.add(mob);
        }
        return mobs;
    }

    /** Casts the template's spell with these values crafted onto it for the player. */
    private static void cast(Main game, String templateId, Map<String, String> values) {
        // Binding before the command gives the cast these values instead of the template defaults.
        SpellMakerTemplates.bind(game.serverPlayer, new ResourceLocation("myspellsaddon", templateId + "_template"), new ParamValues(values));
        game.execute("cast myspellsaddon:" + templateId + "_template");
    }

    private static List<String> hits(ServerLevel level) {
        // A hit with no attacker has no " by" part, as in "10.0 minecraft:generic".
        return level.damageLog.stream().map(h -> h.amount() + " " + h.type() + (h.attacker() == null ? "" : " by " + h.attacker().m_7755_().getString())).toList();
    }

    @Test
    void damageOverTimeSpreadsTheSameTotalOverTheTicks() {
        Main game = world(5);
        // Damage 12 spread over 60 ticks at 20-tick intervals gives three hits of 12 / 3 = 4. The
        // first lands on tick 20, not at the cast.
        cast(game, "cone_blast", Map.of("damage", "12", "damageOverTime", "true", "dotDurationTicks", "60", "dotTickInterval", "20"));
        game.execute("tick 19");
        assertEquals(List.of(), hits(game.serverLevel));
        game.execute("tick 1");
        assertEquals(List.of("4.0 irons_spellbooks:fire_magic by Player"), hits(game.serverLevel));
        game.execute("tick 60");
        assertEquals(List.of("4.0 irons_spellbooks:fire_magic by Player", "4.0 irons_spellbooks:fire_magic by Player",
                "4.0 irons_spellbooks:fire_magic by Player"), hits(game.serverLevel));
    }

    @Test
    void anUnknownSchoolDealsPlainMagicDamage() {
        Main game = world(5);
        cast(game, "cone_blast", Map.of("school", "irons_spellbooks:wind"));
        // An unregistered school falls back to indirect_magic at the default damage of 10.
        assertEquals(List.of("10.0 minecraft:indirect_magic by Player"), hits(game.serverLevel));
    }

    @Test
    void overridesCastTheBoundSpellOrSpawnTheEntityInstead() {
        Main game = world(5);
        cast(game, "cone_blast", Map.of("boundSpell", "myspellsaddon:radial_nova_template"));
        assertEquals(List.of("10.0 irons_spellbooks:evocation_magic by Player"), hits(game.serverLevel));
        // Only the bound spell runs: its evocation hit replaces the cone's fire hit, and no flame
        // particles appear.
        assertTrue(game.serverLevel.particleLog.stream().noneMatch(p -> p.particle().equals("minecraft:flame")));

        // Bound to itself, or to no spell: the template's own effect, once.
        for (String bound : List.of("myspellsaddon:cone_blast_template", "irons_spellbooks:no_such_spell")) {
            game = world(5);
            cast(game, "cone_blast", Map.of("boundSpell", bound));
            assertEquals(List.of("10.0 irons_spellbooks:fire_magic by Player"), hits(game.serverLevel), bound);
        }

        game = world(5);
        game.execute("look 0 20");
        ParamValues values = new ParamValues(Map.of("overrideEntity", "minecraft:pig", "boundSpell", "myspellsaddon:radial_nova_template"));
        // With both overrides set, the call returns true. The only hit is the given 5 in the given
        // ice school, and an EntityType.f_20510_ entity stands within 0.1 of ground level at z
        // 4.45.
        assertTrue(SpellMakerUtil.tryEntityOrSpellOverride(game.serverLevel, game.serverPlayer, values, 5f, 2f, "irons_spellbooks:ice", ParticleTypes.f_123744_));
        assertEquals(List.of("5.0 irons_spellbooks:ice_magic by Player"), hits(game.serverLevel));
        assertTrue(game.serverLevel.m_8583_().stream().anyMatch(e -> e.m_6095_() == EntityType.f_20510_
                && e.m_20182_().m_82554_(new Vec3(0, Level.GROUND_Y, 4.45)) < 0.1));
        // With neither override set, the call returns false, and null is accepted for the
        // particle.
        assertFalse(SpellMakerUtil.tryEntityOrSpellOverride(game.serverLevel, game.serverPlayer, new ParamValues(Map.of()), 5f, 2f, "irons_spellbooks:ice", null));
    }

    @Test
    void scheduledTasksRunAfterTheirDelayAndMayScheduleMore() {
        Main game = world();
        List<String> ran = new ArrayList<>();
        // A task scheduled with delay 0 runs on the next tick, not at once. A task scheduled from
        // inside a running task waits for the following tick.
        DelayedTaskScheduler.schedule(() -> {
            ran.add("first");
            DelayedTaskScheduler.schedule(() -> ran.add("second"), 0);
        }, 0);
        assertEquals(List.of(), ran);
        game.execute("tick");
        assertEquals(List.of("first"), ran);
        game.execute("tick");
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    void theTargetedPointIsTheBlockLookedAtElseTheEndOfSight() {
        Main game = world();
        Vec3 eye = game.serverPlayer.m_146892_();
        game.execute("look 0 20");
        // Pitched 20 degrees, the sight line meets the ground at a distance of (eye height above
        // ground) / tan 20. Looking level, nothing is hit within 18 blocks, so the point is the
        // eye offset by (0, 0, 18).
        assertNear(new Vec3(0, Level.GROUND_Y, (eye.f_82480_ - Level.GROUND_Y) / Math.tan(Math.toRadians(20))),
                SpellMakerUtil.getTargetedPoint(game.serverLevel, game.serverPlayer, 18f));
        game.execute("look 0 0");
        assertNear(eye.m_82520_(0, 0, 18), SpellMakerUtil.getTargetedPoint(game.serverLevel, game.serverPlayer, 18f));
    }

    private static void assertNear(Vec3 expected, Vec3 actual) {
        assertTrue(expected.m_82554_(actual) < 1e-6, expected.f_82481_ + " " + actual.f_82479_ + " " + actual.f_82480_ + " " + actual.f_82481_);
    }

    @Test
    void novaWardStoresTheDamageTakenAndReleasesItAsANova() {
        Main game = world(3, 10);
        Mob near = mobs(game).get(0);
        Mob far = mobs(game).get(1);
        game.execute("cast myspellsaddon:nova_ward_template");
        // Under the ward, m_6469_ returns false and the player's m_21223_ stays at 20. Nothing is
        // released during the first 199 ticks.
        assertFalse(game.serverPlayer.m_6469_(game.serverLevel.m_269111_().m_269333_(near), 6f));
        assertEquals(20f, game.serverPlayer.m_21223_());
        game.execute("tick 199");
        assertEquals(List.of(), hits(game.serverLevel));
        game.execute("tick 1");
        // On tick 200 the stored 6 comes back as one 6 fire hit. The near zombie's m_21223_ drops
        // to 14, while the zombie at z 10 keeps 20.
        assertEquals(List.of("6.0 irons_spellbooks:fire_magic by Player"), hits(game.serverLevel));
        assertEquals(14f, near.m_21223_());
        assertEquals(20f, far.m_21223_());
    }

    @Test
    void debtMarkPaysOutPartOfTheDamageTheMarkTook() {
        Main game = world(5, 12);
        Mob marked = mobs(game).get(0);
        game.execute("cast myspellsaddon:debt_mark_template");
        marked.m_6469_(game.serverLevel.m_269111_().m_269264_(), 10f);
        game.execute("tick 100");
        // The 10 generic damage dealt to the marked zombie pays out half of it, 5, as evocation
        // damage from the player within 100 ticks. The zombie ends at 20 - 10 - 5 = 5.
        assertEquals(List.of("10.0 minecraft:generic", "5.0 irons_spellbooks:evocation_magic by Player"), hits(game.serverLevel));
        assertEquals(5f, marked.m_21223_());
    }
}
