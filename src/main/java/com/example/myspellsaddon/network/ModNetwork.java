/*
 * Sets up the mod's network channel and its two messages: crafts sent to the server and binding
 * syncs sent to one player. The channel accepts the other side only when its protocol string
 * equals PROTOCOL. sendBindings gathers a player's bindings and sends them only to that player; it
 * runs on login and at the end of each craft.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's channel: the Spell Maker's craft to the server, and a player's spell bindings to its client (on login and on crafting). */
@Mod.EventBusSubscriber(modid = MySpellsAddon.MODID)
public final class ModNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both client and server checks are equality with "1", so a side with a different string is
     * refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MySpellsAddon.MODID, "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private ModNetwork() {
    }

    /**
     * Message ids 0 and 1 must match on client and server; register() must run before anything is
     * sent.
     */
    public static void register() {
        CHANNEL.registerMessage(0, CraftSpellPacket.class, CraftSpellPacket::encode, CraftSpellPacket::decode,
                CraftSpellPacket::handle);
        CHANNEL.registerMessage(1, SyncBindingsPacket.class, SyncBindingsPacket::encode, SyncBindingsPacket::decode,
                SyncBindingsPacket::handle);
    }

    public static void sendBindings(ServerPlayer player) {
        // Sent only to the given player, with that player's bindings from SpellMakerTemplates.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncBindingsPacket(SpellMakerTemplates.bindings(player)));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get a sync; other player instances are skipped.
        if (event.getEntity() instanceof ServerPlayer player) {
            sendBindings(player);
        }
    }
}
