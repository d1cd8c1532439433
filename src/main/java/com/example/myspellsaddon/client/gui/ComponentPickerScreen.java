/*
 * Lists the templates a Hybrid spell can combine, sorted by display name, for the shared list
 * picker. The picker filters them on display name or id and passes the chosen template to the
 * callback.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Searchable picker over the templates a Hybrid spell can combine, by display name. */
public class ComponentPickerScreen extends ListPickerScreen<SpellMakerTemplate> {
    public ComponentPickerScreen(Screen parent, Consumer<SpellMakerTemplate> onPick) {
        super(Component.m_237113_("Pick Effect"), parent, onPick);
    }

    @Override
    protected List<SpellMakerTemplate> entries() {
        List<SpellMakerTemplate> all = HybridSpellTemplate.availableComponents();
        // Sorting happens in place on the returned list, so availableComponents must hand back a
        // modifiable list. The sort runs again on every refresh, which keeps the order the same
        // while searching.
        all.sort(Comparator.comparing(SpellMakerTemplate::displayName));
        return all;
    }

    @Override
    protected String label(SpellMakerTemplate entry) {
        return entry.displayName();
    }

    @Override
    protected String id(SpellMakerTemplate entry) {
        return entry.id();
    }
}
