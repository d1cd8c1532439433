// Stand-in for Iron's SchoolRegistry (see README): Iron's nine schools, each with its "irons_spellbooks:<school>_magic" damage type.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class SchoolRegistry {
    public static final ResourceLocation FIRE_RESOURCE = new ResourceLocation("irons_spellbooks", "fire");
    public static final ResourceLocation ICE_RESOURCE = new ResourceLocation("irons_spellbooks", "ice");
    public static final ResourceLocation LIGHTNING_RESOURCE = new ResourceLocation("irons_spellbooks", "lightning");
    public static final ResourceLocation HOLY_RESOURCE = new ResourceLocation("irons_spellbooks", "holy");
    public static final ResourceLocation ENDER_RESOURCE = new ResourceLocation("irons_spellbooks", "ender");
    public static final ResourceLocation BLOOD_RESOURCE = new ResourceLocation("irons_spellbooks", "blood");
    public static final ResourceLocation EVOCATION_RESOURCE = new ResourceLocation("irons_spellbooks", "evocation");
    public static final ResourceLocation NATURE_RESOURCE = new ResourceLocation("irons_spellbooks", "nature");
    public static final ResourceLocation ELDRITCH_RESOURCE = new ResourceLocation("irons_spellbooks", "eldritch");

    private static final Map<ResourceLocation, SchoolType> SCHOOLS = new HashMap<>();

    static {
        for (ResourceLocation id : new ResourceLocation[]{FIRE_RESOURCE, ICE_RESOURCE, LIGHTNING_RESOURCE, HOLY_RESOURCE,
                ENDER_RESOURCE, BLOOD_RESOURCE, EVOCATION_RESOURCE, NATURE_RESOURCE, ELDRITCH_RESOURCE}) {
            ResourceKey<DamageType> damageType = ResourceKey.m_135785_(Registries.f_268580_,
                    new ResourceLocation("irons_spellbooks", id.m_135815_() + "_magic"));
            // Iron's ships these damage types in its data pack.
            Registry.m_122965_(RegistryAccess.BUILTIN.m_175515_(Registries.f_268580_), damageType.m_135782_(),
                    new DamageType(damageType.m_135782_().m_135815_()));
            // Each school here holds only its damage type. Iron's SchoolType also carries a focus
            // item tag, a display name, power and resistance attributes and a default cast sound.
            SCHOOLS.put(id, new SchoolType(damageType));
        }
    }

    /** The school of that id, or null. */
    public static SchoolType getSchool(ResourceLocation id) {
        return SCHOOLS.get(id);
    }
}
