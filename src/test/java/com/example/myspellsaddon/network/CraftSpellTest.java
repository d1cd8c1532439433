/*
 * Sends CraftSpellPacket over the mod channel as the Spell Maker would and checks the crafted
 * scroll. It checks the pool spell the scroll is bound to, the template id and values stored on
 * it, and the binding copies that server and client see. Crafts in one school take that school's
 * pool spells round robin. Using a scroll replays each effect at its delay together with the
 * animation stack. fireCombo builds the spell shared by the tests.
 */
package com.example.myspellsaddon.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class CraftSpellTest {
    private final StringWriter out = new StringWriter();
    private final Main game = new Main(new PrintWriter(out, true), new File("."));

    private String run(String line) {
        // The buffer is cleared before each command, so the returned text holds only that
        // command's output.
        out.getBuffer().setLength(0);
        game.execute(line);
        return out.toString();
    }

    /** As the Spell Maker sends it: a nova now, a cone with a cast sound 10 ticks later, two animations. */
    private static ParamValues fireCombo() {
        ParamValues values = new ParamValues(Map.of());
        values.setRaw(HybridSpellTemplate.SCHOOL_KEY, "irons_spellbooks:fire");
        HybridSpellTemplate.addComponent(values, "radial_nova");
        // addComponent returns the effect's key. Per-effect settings are stored under that key,
        // then "__", then the setting name.
        String cone = HybridSpellTemplate.addComponent(values, "cone_blast");
        values.setRaw(cone + "__" + HybridSpellTemplate.DELAY_TICKS_KEY, "10");
        values.setRaw(cone + "__" + HybridSpellTemplate.CAST_SOUND_KEY, "minecraft:entity.blaze.shoot");
        String first = CastAnimationStack.add(values, "self_cast");
        // self_cast runs from tick 0 until 4, and slash from 6 until 12. When the scroll is used
        // at tick 40, these become animation lines at 40, 44, 46 and 52.
        CastAnimationStack.setStopAtTick(values, first, 4);
        String second = CastAnimationStack.add(values, "slash");
        CastAnimationStack.setDelay(values, second, 6);
        CastAnimationStack.setStopAtTick(values, second, 12);
        return values;
    }

    private static String spellOf(ItemStack scroll) {
        return ISpellContainer.get(scroll).getSpellAtIndex(0).getSpell().getSpellId();
    }

    /**
     * Looks up the values bound to the named pool spell for this player, or returns null when none
     * is bound.
     */
    private static Map<String, String> bound(LivingEntity player, String spellPath) {
        return SpellMakerTemplates.findCastingParams(player, SpellMakerTemplates.get("hybrid").orElseThrow(),
                new ResourceLocation("myspellsaddon", spellPath)).map(ParamValues::asMap).orElse(null);
    }

    @Test
    void craftGivesANamedScrollBoundToAPoolSpellOnServerAndClient() {
        ParamValues values = fireCombo();
        ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket("hybrid", values, "Fire Combo"));

        ItemStack scroll = game.serverPlayer.m_21205_();
        // A fire-school craft takes the fire pool, whose first spell has no _v suffix.
        assertEquals("myspellsaddon:hybrid_template_fire", spellOf(scroll));
        assertEquals("hybrid", CraftedSpellData.readTemplateId(scroll));
        assertEquals(values.asMap(), CraftedSpellData.readValues(scroll).asMap());
        assertTrue(run("inv").startsWith("slot 0 (main hand): 1 irons_spellbooks:scroll \"Fire Combo\""));
        assertEquals(values.asMap(), bound(game.serverPlayer, "hybrid_template_fire"));
        assertEquals(values.asMap(), bound(game.localPlayer, "hybrid_template_fire"));
        // Only the pool spell actually handed out is bound; the next variant is not.
        assertNull(bound(game.localPlayer, "hybrid_template_fire_v1"));

        // A client that logs in again gets them back.
        SpellMakerTemplates.setClientBindings(new CompoundTag());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.serverPlayer));
        assertEquals(values.asMap(), bound(game.localPlayer, "hybrid_template_fire"));
    }

    @Test
    void eachSchoolHandsOutItsPoolRoundRobinAndEachScrollKeepsItsValues() {
        // A craft with empty values and a blank name takes the nature pool and gives a scroll for
        // which m_41788_ is false.
        ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket("hybrid", new ParamValues(Map.of()), " "));
        for (int i = 0; i < 9; i++) {
            ParamValues values = fireCombo();
            values.setRaw("radial_nova#0__damage", String.valueOf(i));
            ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket("hybrid", values, ""));
        }
        List<ItemStack> scrolls = game.serverPlayer.m_150109_().f_35974_.subList(0, 10);

        assertEquals("myspellsaddon:hybrid_template_nature", spellOf(scrolls.get(0)));
        assertFalse(scrolls.get(0).m_41788_());
        // Fire hands out fire, then fire_v1 through fire_v7, then wraps back to fire. With a pool
        // of eight, the ninth craft (damage 8) rebinds fire over the first craft's damage 0.
        assertEquals(List.of("fire", "fire_v1", "fire_v2", "fire_v3", "fire_v4", "fire_v5", "fire_v6", "fire_v7", "fire"),
                scrolls.subList(1, 10).stream().map(s -> spellOf(s).replace("myspellsaddon:hybrid_template_", "")).toList());
        // Each scroll keeps its own values even after its pool spell is rebound; here scroll 2
        // holds damage 1 and scroll 9 holds damage 8.
        assertEquals("1", CraftedSpellData.readValues(scrolls.get(2)).getRaw("radial_nova#0__damage", ""));
        assertEquals("8", CraftedSpellData.readValues(scrolls.get(9)).getRaw("radial_nova#0__damage", ""));
        assertEquals("1", bound(game.localPlayer, "hybrid_template_fire_v1").get("radial_nova#0__damage"));
        assertEquals("8", bound(game.localPlayer, "hybrid_template_fire").get("radial_nova#0__damage"));
    }

    @Test
    void usingTheScrollCastsEachEffectAtItsDelayAndPlaysTheAnimationStack() {
        ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket("hybrid", fireCombo(), "Fire Combo"));
        // Ticking 40 first makes the use happen at tick 40, the base for the animation ticks
        // below.
        run("tick 40");
        run("spawn minecraft:zombie 0 64 3");
        run("world");

        assertTrue(run("use").startsWith("used 1 irons_spellbooks:scroll \"Fire Combo\""));
        String cast = run("world");
        // The cone, delayed 10 ticks, must stay silent for the first 9 ticks after use and fire on
        // the 10th, together with its cast sound.
        run("tick 9");
        String waiting = run("world");
        run("tick 1");
        String cone = run("world");
        run("tick 10");
        String rest = run("world");

        // The nova hits at once with evocation damage, while fire damage and any sound wait for
        // the cone.
        assertTrue(cast.contains("damage 10.0 irons_spellbooks:evocation_magic"), cast);
        assertTrue(cone.contains("sound minecraft:entity.blaze.shoot") && cone.contains("irons_spellbooks:fire_magic"), cone);
        assertFalse((cast + waiting).contains("fire_magic") || (cast + waiting).contains("sound"), cast + waiting);
        // substring(10) drops the "animation " prefix. Each start and stop is the use tick 40 plus
        // the entry's delay or stop tick.
        assertEquals(List.of("tick 40 Player irons_spellbooks:instant_self", "tick 44 Player stop",
                "tick 46 Player irons_spellbooks:instant_slash", "tick 52 Player stop"),
                (cast + waiting + cone + rest).lines().filter(l -> l.startsWith("animation ")).map(l -> l.substring(10)).toList());
    }
}
