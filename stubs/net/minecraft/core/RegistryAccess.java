// Stand-in for Minecraft's RegistryAccess (see README): the one set of data-driven registries of the stand-in world.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageTypes;

/** The real game loads these from data packs per server; the stand-in has one instance, {@link #BUILTIN}. */
public class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    static {
        DamageTypes.bootstrap(BUILTIN.m_175515_(Registries.f_268580_));
    }

    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<E>>) k));
    }
}
