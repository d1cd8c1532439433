/*
 * Lists every key of the given Forge registry as a picker entry, sorted by its full namespace:path
 * text. That same text serves as both label and search id, and the chosen location is passed to
 * the callback.
 */
package com.example.myspellsaddon.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

/** Searchable picker over the ids of a Forge registry, sorted. */
public class RegistryPickerScreen extends ListPickerScreen<ResourceLocation> {
    private final IForgeRegistry<?> registry;

    public RegistryPickerScreen(Screen parent, Component title, IForgeRegistry<?> registry, Consumer<ResourceLocation> onPick) {
        super(title, parent, onPick);
        this.registry = registry;
    }

    @Override
    protected List<ResourceLocation> entries() {
        // The keys are copied into a fresh list, which can then be sorted; the copy is rebuilt on
        // every refresh.
        List<ResourceLocation> ids = new ArrayList<>(registry.getKeys());
        // Comparing the full string groups ids by namespace, then orders them by path within it.
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids;
    }

    @Override
    protected String label(ResourceLocation entry) {
        return entry.toString();
    }

    @Override
    protected String id(ResourceLocation entry) {
        return entry.toString();
    }
}
