// Stand-in for Minecraft's MappedRegistry (see README): a registry kept in insertion order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        byId.put(id, value);
    }

    @Override
    public Holder.Reference<T> m_246971_(ResourceKey<T> valueKey) {
        T value = byId.get(valueKey.m_135782_());
        if (value == null) throw new IllegalStateException("Missing key in " + key + ": " + valueKey);
        // A new Holder.Reference is built on each call; the game's registry returns the one stored
        // reference for each key.
        return new Holder.Reference<>(valueKey, value);
    }
}
