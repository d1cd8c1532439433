/*
 * Offers the blank model id first, then every catalog model id in catalog order, labelled by
 * display name. The shared picker filters on label or id and passes the chosen id string to the
 * callback.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.ModelCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Searchable picker over the {@link ModelCatalog} models, after "Item Icon" (the blank model id: draw the item). */
public class ModelPickerScreen extends ListPickerScreen<String> {
    public ModelPickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.m_237113_("Pick Model"), parent, onPick);
    }

    @Override
    protected List<String> entries() {
        List<String> ids = new ArrayList<>();
        // The blank id heads the list, so drawing the plain item can always be picked; its empty
        // id means it matches a search only through its label.
        ids.add("");
        ModelCatalog.all().forEach(entry -> ids.add(entry.id()));
        return ids;
    }

    @Override
    protected String label(String entry) {
        // An id the catalog does not resolve is shown as the raw id instead of a display name.
        return entry.isEmpty() ? "Item Icon" : ModelCatalog.get(entry).map(ModelCatalog.ModelEntry::displayName).orElse(entry);
    }

    @Override
    protected String id(String entry) {
        return entry;
    }
}
