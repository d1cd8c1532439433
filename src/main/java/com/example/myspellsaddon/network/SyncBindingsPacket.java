/*
 * Carries one player's bindings tag from the server and, on the client, passes it to
 * SpellMakerTemplates.setClientBindings on the queued work thread.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** A player's spell bindings (spell id to values), sent to that player's client. */
public class SyncBindingsPacket {
    private final CompoundTag bindings;

    public SyncBindingsPacket(CompoundTag bindings) {
        this.bindings = bindings;
    }

    public static void encode(SyncBindingsPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.bindings);
    }

    public static SyncBindingsPacket decode(FriendlyByteBuf buf) {
        return new SyncBindingsPacket(buf.m_130260_());
    }

    public static void handle(SyncBindingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Stored through enqueueWork rather than on the network thread; the packet is marked
        // handled at once.
        ctx.get().enqueueWork(() -> SpellMakerTemplates.setClientBindings(msg.bindings));
        ctx.get().setPacketHandled(true);
    }
}
