// Stand-in for Minecraft's DamageSource (see README): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public DamageType m_269415_() {
        return type.m_203334_();
    }

    public String m_19385_() {
        return m_269415_().msgId();
    }

    /** The damage type's id, e.g. "minecraft:magic" (the msgId for a type held without a key). */
    public String typeId() {
        return type.m_203543_().map(k -> k.m_135782_().toString()).orElse(m_19385_());
    }

    @Override
    public String toString() {
        return "DamageSource (" + typeId() + ")";
    }
}
