/*
 * Exercises the Spell Maker screen through ScreenDriver, which runs text commands and reports the
 * screen's widgets as labels, with editable fields shown as Label=value. The tests add and remove
 * effects and animations through searchable pickers, type numbers, cycle buttons and scroll the
 * viewport. The last test crafts a scroll, loads it back and casts it in the world. Every test
 * starts from the empty screen that the key binding opens in openSpellMaker.
 */
package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellMakerScreenTest {
    private ScreenDriver d;

    @BeforeEach
    void openSpellMaker(@TempDir File gameDir) {
        d = new ScreenDriver(gameDir);
        // run returns the driver's text output, and the check that it names the screen confirms
        // the key opened the Spell Maker.
        assertTrue(d.run("key Open Spell Maker").contains("screen: Spell Maker"));
    }

    @Test
    void effectsAreAddedThroughTheSearchablePickerAndRemoved() {
        // An empty spell shows only the fixed header and footer rows; no effect or animation rows
        // exist until something is added.
        assertEquals(List.of("Hybrid Spell \u2014 combine effects below", "Name=", "Load Held Scroll (edit)", "Export .json",
                "Import .json", "School: nature", "+ Add Effect", "+ Add Animation", "Craft"), d.widgets());

        d.click("+ Add Effect");
        assertEquals("Pick Effect", d.title());
        assertEquals(2 + 10 + 2, d.widgets().size()); // cancel, search, a page of effects, up and down
        // Searching "cone" narrows the page to the three effects whose names contain it, listed
        // alphabetically, and the up and down buttons are no longer shown.
        d.type("Search", "cone");
        assertEquals(List.of("Cancel", "Search=cone", "Backstab Cone", "Cone Blast", "Rotating Cone Sweep"), d.widgets());
        d.click("Cone Blast");
        d.addEffect("radial", "Radial Nova");

        assertEquals("Spell Maker", d.title());
        // An effect's Remove button comes before its parameter rows, and a later effect's rows
        // follow the earlier effect's rows, so effects stay in the order they were added.
        assertTrue(d.index("- Remove: Cone Blast") < d.index("Cone Blast: Damage=10.0"));
        assertTrue(d.index("Cone Blast: Damage") < d.index("- Remove: Radial Nova"));
        d.click("- Remove: Cone Blast");
        // Removing an effect must drop every row that carries its name, not just its button.
        assertTrue(d.widgets().stream().noneMatch(w -> w.contains("Cone Blast")), d.widgets().toString());
        d.widget("- Remove: Radial Nova");
    }

    @Test
    void typedNumbersCycledButtonsAndParticleSlotsChangeTheSpell() {
        d.addEffect("cone", "Cone Blast");

        // Typed text is filtered down to digits and the dot, so "1x2.5" becomes 12.5; the string
        // that type returns reports the field's new value.
        assertTrue(d.type("Cone Blast: Damage", "1x2.5").contains("now \"12.5\""), "letters are refused");
        // A cleared field falls back to its default, so Cone Range reads 8.0 in the check below.
        d.type("Cone Blast: Cone Range", "");
        // Each cycling button moves one step per click: the effect's school goes from fire to ice,
        // the toggle from OFF to ON, and the spell's school from nature to fire.
        d.click("Cone Blast: School: fire");
        d.click("Cone Blast: Damage Over Time: OFF");
        d.click("School: nature");
        // Two clicks add Particle 2 and Particle 3. Each new slot starts as crit, and Particle 2
        // shows a count of 1.
        d.click("+ Add Particle (Cone Blast)");
        d.click("+ Add Particle (Cone Blast)");

        List<String> shown = d.widgets();
        assertTrue(shown.containsAll(List.of("Cone Blast: Damage=12.5", "Cone Blast: Cone Range=8.0", "Cone Blast: School: ice",
                "Cone Blast: Damage Over Time: ON", "School: fire", "Cone Blast: Particle 2: crit",
                "Cone Blast: Particle 2 Count=1", "Cone Blast: Particle 3: crit")), shown.toString());
    }

    @Test
    void pickersSetRegistryIdsItemsAndModelsAndPatternsCycle() {
        d.addEffect("banshee", "Banshee Wail Spiral");
        d.addEffect("swarm", "Swarm");
        // A picker button opens a screen titled after its field. Esc closes it without a change,
        // which is why the pick on the next line still finds sculk_soul.
        d.click("Banshee Wail Spiral: Wail Particle: sculk_soul");
        assertEquals("Pick Banshee Wail Spiral: Wail Particle", d.title());
        d.run("esc");
        pick("Banshee Wail Spiral: Wail Particle: sculk_soul", "fire_fl", "minecraft:soul_fire_flame");
        pick("Banshee Wail Spiral: Fear/Slow Effect: slowness", "pois", "minecraft:poison");
        pick("Banshee Wail Spiral: Cast Sound (optional): (none)", "explode", "minecraft:entity.generic.explode");
        pick("Swarm: Override Entity (optional, replaces projectile): ", "zomb", "minecraft:zombie");
        // The Visual picker lists items. Clicking v shifts the list by one, so the entry that was
        // at index 3 lands at index 2.
        d.click("Swarm: Visual: snowball");
        String secondItem = d.widgets().get(3);
        d.click("v");
        assertEquals(secondItem, d.widgets().get(2), "the list moved up one row");
        // The entry is clicked by its full id, but the button then shows the id without its
        // namespace, as the other registry pickers do.
        d.type("Search", "diamond");
        d.click("minecraft:diamond");
        pick("Swarm: Visual Model: Item Icon", "anv", "Anvil");
        // Pattern buttons cycle instead of opening a picker: fan becomes ring and straight becomes
        // wave.
        d.click("Swarm: Split Pattern: fan");
        d.click("Swarm: Flight Pattern: straight");

        List<String> shown = d.widgets();
        assertTrue(shown.containsAll(List.of("Banshee Wail Spiral: Wail Particle: soul_fire_flame",
                "Banshee Wail Spiral: Fear/Slow Effect: poison", "Banshee Wail Spiral: Cast Sound (optional): entity.generic.explode",
                "Swarm: Override Entity (optional, replaces projectile): zombie", "Swarm: Visual: diamond",
                "Swarm: Visual Model: Anvil", "Swarm: Split Pattern: ring", "Swarm: Flight Pattern: wave")), shown.toString());
        // The model picker also offers Item Icon, which switches the model back from Anvil.
        pick("Swarm: Visual Model: Anvil", "icon", "Item Icon");
        d.widget("Swarm: Visual Model: Item Icon");
    }

    /**
     * Opens the picker by its button label, narrows it with the search text, then clicks the entry
     * by its label, so the entry must survive the filter.
     */
    private void pick(String button, String search, String entry) {
        d.click(button);
        d.type("Search", search);
        d.click(entry);
    }

    @Test
    void animationsAreAddedEditedAndRemovedThroughTheirPicker() {
        d.click("+ Add Animation");
        assertEquals("Pick Cast Animation", d.title());
        List<String> page = d.widgets();
        d.click("v");
        assertEquals(page.get(3), d.widgets().get(2), "the list moved up one row");
        // Scrolling by 1 undoes the v click and brings back the exact first page.
        d.run("scroll 1");
        assertEquals(page, d.widgets());
        d.run("esc");
        assertEquals("Spell Maker", d.title());
        // Esc on the animation picker adds no animation, so no Remove row appears.
        assertTrue(d.widgets().stream().noneMatch(w -> w.startsWith("- Remove")), "Esc picked nothing");

        d.click("+ Add Animation");
        d.type("Search", "wavy");
        d.click("Charge Wavy");
        // "1a5" is filtered to 15, which later appears as @15t in the Remove label.
        d.type("Delay (ticks)", "1a5");
        d.type("Stop At", "40");
        // Clicking the animation's own button reopens the picker and replaces the animation. The
        // delay of 15 and the stop tick of 40 are kept.
        d.click("Animation: Charge Wavy");
        d.type("Search", "slash");
        d.click("Slash");

        List<String> shown = d.widgets();
        assertTrue(shown.containsAll(List.of("- Remove: Slash @15t", "Animation: Slash", "Delay (ticks)=15",
                "Stop At (ticks, 0 = play out)=40")), shown.toString());
        d.click("- Remove: Slash");
        assertTrue(d.widgets().stream().noneMatch(w -> w.contains("Slash")), d.widgets().toString());
    }

    @Test
    void aLongSpellScrollsThroughTheViewportWithinItsEnds() {
        d.addEffect("cone", "Cone Blast");
        d.addEffect("radial", "Radial Nova");
        // Scrolling far past either end is clamped. At this end, the first effect's Remove row has
        // f_93624_ true and + Add Animation has it false, and a single step of -1 turns the Remove
        // row's flag false.
        d.run("scroll 1000");
        // top records the Remove row's m_252907_ at this end, for comparison after the round trip.
        int top = d.widget("- Remove: Cone Blast").m_252907_();
        assertTrue(d.widget("- Remove: Cone Blast").f_93624_);
        assertFalse(d.widget("+ Add Animation").f_93624_);

        d.run("scroll -1");
        assertFalse(d.widget("- Remove: Cone Blast").f_93624_);
        assertTrue(d.widget("Cone Blast: Delay").f_93624_);
        d.run("scroll -1000");
        assertTrue(d.widget("+ Add Animation").f_93624_);
        int bottom = d.widget("+ Add Animation").m_252907_();
        d.run("scroll -1");
        // One more step past the end reached leaves m_252907_ unchanged. Going back by 1000
        // restores the value recorded as top, so both ends stay fixed.
        assertEquals(bottom, d.widget("+ Add Animation").m_252907_());
        d.run("scroll 1000");
        assertEquals(top, d.widget("- Remove: Cone Blast").m_252907_());
        assertFalse(d.widget("+ Add Animation").f_93624_);
        // Craft and the spell's School button keep f_93624_ true at either end, unlike the rows
        // that scroll.
        assertTrue(d.widget("Craft").f_93624_ && d.widget("School: nature").f_93624_);
    }

    @Test
    void craftGivesTheScrollTheValuesLoadBackAndItsCastUsesThem() {
        // The zombie is spawned before crafting so that it stands in the cone's path for the cast
        // at the end.
        d.run("spawn minecraft:zombie 0 64 4");
        d.addEffect("cone", "Cone Blast");
        d.type("Cone Blast: Damage", "3");
        d.type("Name", "Spark");
        // Craft closes the screen and adds a scroll named after the Name field to the inventory.
        assertTrue(d.click("Craft").contains("screen closed"));
        assertNull(d.title());
        assertTrue(d.run("inv").contains("irons_spellbooks:scroll \"Spark\""));

        // A second scroll, given with the off option, is what Bind OH copies into the bound-spell
        // field. Load Held Scroll fills the fields from the crafted Spark scroll.
        d.run("key Open Spell Maker", "give irons_spellbooks:scroll myspellsaddon:radial_nova_template off");
        d.click("Load Held Scroll (edit)");
        assertTrue(d.widgets().containsAll(List.of("Name=Spark", "Cone Blast: Damage=3")), d.widgets().toString());
        d.click("Bind OH");
        d.widget("Cone Blast: Bound Spell (optional, replaces effect)=myspellsaddon:radial_nova_template");

        // Esc closes the screen without crafting, so the held scroll keeps its crafted values. Its
        // cast hurts the zombie for 3 fire damage instead of running the bound spell.
        String world = d.run("esc", "use", "tick", "world");
        assertTrue(world.contains("damage 3.0 irons_spellbooks:fire_magic to #"), world);
    }
}
