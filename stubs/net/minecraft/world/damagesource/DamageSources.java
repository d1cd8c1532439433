// Stand-in for Minecraft's DamageSources (see README): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sources without an entity are built anew on each call, whereas the game builds one per type up
 * front and returns it every time.
 */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.m_175515_(Registries.f_268580_);
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    public DamageSource m_269264_() {
        return source(DamageTypes.f_268722_, null, null);
    }

    public DamageSource m_269425_() {
        return source(DamageTypes.f_268515_, null, null);
    }

    public DamageSource m_269104_(Entity direct, Entity causing) {
        return source(DamageTypes.f_268530_, direct, causing);
    }

    public DamageSource m_269233_() {
        return source(DamageTypes.f_268546_, null, null);
    }

    public DamageSource m_268989_() {
        return source(DamageTypes.f_268671_, null, null);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.f_268464_, mob, mob);
    }

    public DamageSource m_268982_(Entity fallingBlock) {
        return source(DamageTypes.f_268595_, fallingBlock, fallingBlock);
    }

    public DamageSource m_268988_(Entity anvil) {
        return source(DamageTypes.f_268556_, anvil, anvil);
    }
}
