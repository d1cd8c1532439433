package com.example.myspellsaddon.client.gui;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Searchable picker over the items, for the item a crafted entity is drawn as. */
public class ItemVisualPickerScreen extends RegistryPickerScreen {
    public ItemVisualPickerScreen(Screen parent, Component title, Consumer<ResourceLocation> onPick) {
        super(parent, title, ForgeRegistries.ITEMS, onPick);
    }
}
