/*
 * Registers the seven Crafted projectile types in one deferred register, each through register().
 * The factory given to each type builds the entity and configures it with an empty ParamValues, so
 * it starts with the defaults coded in its configure. Code that constructs one with a caster and
 * calls configure with a spell's values replaces those defaults. ALL gathers the seven registry
 * objects for code that handles them together.
 */
package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.spellmaker.ParamValues;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Crafted entities' types, registered by the mod on its bus. One made from its type alone (a spawn, an Override Entity)
 * starts with its configure defaults; the templates' casts construct theirs and configure them with the spell's values.
 */
public final class ModEntities {
    /**
     * Deferred register for entity types under the mod id; its entries are only created once it is
     * registered on a bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MySpellsAddon.MODID);

    public static final RegistryObject<EntityType<CraftedHomingProjectile>> HOMING_PROJECTILE =
            register("crafted_homing_projectile", CraftedHomingProjectile::new);
    public static final RegistryObject<EntityType<CraftedVortexProjectile>> VORTEX_PROJECTILE =
            register("crafted_vortex_projectile", CraftedVortexProjectile::new);
    public static final RegistryObject<EntityType<CraftedTimedBurstProjectile>> TIMED_BURST_PROJECTILE =
            register("crafted_timed_burst_projectile", CraftedTimedBurstProjectile::new);
    public static final RegistryObject<EntityType<CraftedTetherNode>> TETHER_NODE =
            register("crafted_tether_node", CraftedTetherNode::new);
    public static final RegistryObject<EntityType<CraftedHiveProjectile>> HIVE_PROJECTILE =
            register("crafted_hive_projectile", CraftedHiveProjectile::new);
    public static final RegistryObject<EntityType<CraftedGravityAnchor>> GRAVITY_ANCHOR =
            register("crafted_gravity_anchor", CraftedGravityAnchor::new);
    public static final RegistryObject<EntityType<CraftedArcDiveProjectile>> ARC_DIVE_PROJECTILE =
            register("crafted_arc_dive_projectile", CraftedArcDiveProjectile::new);

    /**
     * The same seven types as the fields above, in declaration order.
     */
    public static final List<RegistryObject<? extends EntityType<? extends CraftedProjectile>>> ALL = List.of(HOMING_PROJECTILE,
            VORTEX_PROJECTILE, TIMED_BURST_PROJECTILE, TETHER_NODE, HIVE_PROJECTILE, GRAVITY_ANCHOR, ARC_DIVE_PROJECTILE);

    private ModEntities() {}

    private static <T extends CraftedProjectile> RegistryObject<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory) {
        // Wraps the constructor so every entity built from the type is configured before it is
        // returned; an empty map makes each value getter fall back to its default.
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.<T>m_20704_((type, level) -> {
                    T entity = factory.m_20721_(type, level);
                    entity.configure(new ParamValues(Map.of()));
                    return entity;
                }, MobCategory.MISC)
                .m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10).m_20712_(name));
    }
}
