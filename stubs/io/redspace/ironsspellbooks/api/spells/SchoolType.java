// Stand-in for Iron's SchoolType (see README): only the members this mod and the stand-in call.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class SchoolType {
    private final ResourceKey<DamageType> damageType;

    public SchoolType(ResourceKey<DamageType> damageType) {
        this.damageType = damageType;
    }

    public ResourceKey<DamageType> getDamageType() {
        return damageType;
    }
}
