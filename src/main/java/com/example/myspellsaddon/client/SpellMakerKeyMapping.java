/*
 * Registers the Spell Maker key on the mod bus. A nested subscriber on the game bus polls the key
 * at the end of each client tick and opens a new Spell Maker screen. Registration and polling
 * share the one static mapping object.
 */
package com.example.myspellsaddon.client;

import com.example.myspellsaddon.client.gui.SpellMakerScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The "Open Spell Maker" key (M by default): registered on the mod bus; each press opens the Spell Maker. */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpellMakerKeyMapping {
    /**
     * Default key code, kept until the player rebinds it in the controls menu.
     */
    private static final int KEY_M = 77;

    public static final KeyMapping OPEN_SPELL_MAKER = new KeyMapping("key.myspellsaddon.open_spell_maker", KEY_M,
            "key.categories.myspellsaddon");

    private SpellMakerKeyMapping() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SPELL_MAKER);
    }

    @Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Presses {
        private Presses() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the end phase is handled, so a press is acted on once per tick rather than
            // twice.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            // The loop drains every press queued since the last tick; each one sets a fresh
            // screen, so only the last one stays open.
            while (OPEN_SPELL_MAKER.m_90859_()) {
                Minecraft.m_91087_().m_91152_(new SpellMakerScreen());
            }
        }
    }
}
