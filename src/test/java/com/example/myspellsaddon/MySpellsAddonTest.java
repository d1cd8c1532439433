/*
 * Starts the game in-process, spawns a zombie and runs 20 ticks. It then checks that the mod
 * loaded and that every template, and every school's hybrid spell, has a registered spell.
 */
package com.example.myspellsaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class MySpellsAddonTest {

    @Test
    void loadingRegistersEveryTemplateAndItsSpells() {
        // The commands run in order, and their combined printed output is returned for the checks
        // below.
        String out = Main.run("spawn minecraft:zombie 0 64 5", "tick 20", "world");

        assertTrue(out.contains("myspellsaddon"), out);
        assertTrue(out.contains("ClientDelayedTaskScheduler"), out);
        assertTrue(out.contains("ticked 20, game time 20"), out);
        assertTrue(out.contains("minecraft:zombie at (0.00, 64.00, 5.00) health 20.0/20.0"), out);
        for (SpellMakerTemplate template : SpellMakerTemplates.all()) {
            assertNotSame(SpellRegistry.none(), SpellRegistry.getSpell("myspellsaddon:" + template.id() + "_template"), template.id());
        }
        for (String school : SchoolIds.ALL) {
            // For example, "irons_spellbooks:fire" gives "myspellsaddon:hybrid_template_fire".
            String base = "myspellsaddon:hybrid_template_" + SchoolIds.suffix(school);
            assertNotSame(SpellRegistry.none(), SpellRegistry.getSpell(base), base);
            // Only the highest pooled variant is checked: with a pool of 4 that is "_v3".
            assertNotSame(SpellRegistry.none(), SpellRegistry.getSpell(base + "_v" + (MySpellsAddon.CRAFTED_SPELL_POOL - 1)), base);
        }
        // Exactly 103 distinct template ids must be registered.
        assertEquals(103, SpellMakerTemplates.all().stream().map(SpellMakerTemplate::id).distinct().count());
    }
}
