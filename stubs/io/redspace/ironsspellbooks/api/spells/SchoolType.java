// Stand-in for Iron's SchoolType (see README): only the members this mod and the stand-in call.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class SchoolType {
    private final ResourceLocation id;
    private final ResourceKey<DamageType> damageType;

    public SchoolType(ResourceLocation id, ResourceKey<DamageType> damageType) {
        this.id = id;
        this.damageType = damageType;
    }

    public ResourceLocation getId() {
        return id;
    }

    public ResourceKey<DamageType> getDamageType() {
        return damageType;
    }
}
