// Stand-in for Minecraft's DamageTypes (see README): the vanilla damage types the stand-in deals.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268722_ = key("generic");
    ResourceKey<DamageType> f_268515_ = key("magic");
    ResourceKey<DamageType> f_268530_ = key("indirect_magic");
    ResourceKey<DamageType> f_268546_ = key("on_fire");
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> f_268464_ = key("mob_attack");
    ResourceKey<DamageType> f_268595_ = key("falling_block");
    ResourceKey<DamageType> f_268556_ = key("falling_anvil");

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
    }

    /** Fills the damage type registry (the real game reads these from its built-in data pack). */
    static void bootstrap(Registry<DamageType> registry) {
        for (ResourceKey<DamageType> key : new ResourceKey[] {f_268722_, f_268515_, f_268530_, f_268546_, f_268671_,
                f_268464_, f_268595_, f_268556_}) {
            // msgId is the key path here (indirect_magic); Minecraft uses its own, such as
            // indirectMagic.
            Registry.m_122965_(registry, key.m_135782_(), new DamageType(key.m_135782_().m_135815_()));
        }
    }
}
