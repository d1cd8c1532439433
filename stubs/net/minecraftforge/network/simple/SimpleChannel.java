// Stand-in for Forge's SimpleChannel (see README): only the members this mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Each packet is encoded to bytes with its index, decoded again and handled at once on the receiving side. There is
 * one client, the local one: {@link #localServerPlayer} (set by the start) is its player on the server.
 */
public class SimpleChannel {
    public static Supplier<ServerPlayer> localServerPlayer = () -> null;

    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator " + index);
        Codec<M> codec = new Codec<>(index, encoder, decoder, messageConsumer);
        if (byIndex.putIfAbsent(index, codec) != null) throw new IllegalArgumentException("Duplicate discriminator " + index + " on " + name);
        byType.put(messageType, codec);
    }

    public void sendToServer(Object message) {
        deliver(message, localServerPlayer.get());
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        // There is one client here, so a target without the local player delivers nothing and a
        // delivered packet has no sender, while Forge sends to each player in the target.
        if (target.players().contains(localServerPlayer.get())) {
            deliver(message, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(Object message, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unknown packet type " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.writeByte(codec.index());
        codec.encoder().accept((M) message, out);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Codec<M> received = (Codec<M>) byIndex.get(in.readByte() & 0xFF);
        M decoded = received.decoder().apply(in);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the caller's thread, where Forge hands it over from a
        // network thread.
        received.handler().accept(decoded, () -> context);
    }
}
