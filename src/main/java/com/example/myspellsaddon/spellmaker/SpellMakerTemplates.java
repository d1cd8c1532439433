package com.example.myspellsaddon.spellmaker;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** The registered Spell Maker templates by id, and the params a caster has bound to a spell. */
public final class SpellMakerTemplates {
    private static final Map<String, SpellMakerTemplate> TEMPLATES = new LinkedHashMap<>();
    private static final String BINDINGS_KEY = "myspellsaddon_bindings";
    /** The local player's bindings, as the server last sent them to this client. */
    private static CompoundTag clientBindings = new CompoundTag();

    private SpellMakerTemplates() {
    }

    public static void register(SpellMakerTemplate template) {
        TEMPLATES.put(template.id(), template);
    }

    public static Optional<SpellMakerTemplate> get(String id) {
        return Optional.ofNullable(TEMPLATES.get(id));
    }

    public static Collection<SpellMakerTemplate> all() {
        return Collections.unmodifiableCollection(TEMPLATES.values());
    }

    /** Spell id to values, as kept in the entity's persistent data. */
    public static CompoundTag bindings(Entity entity) {
        return entity.getPersistentData().m_128469_(BINDINGS_KEY);
    }

    public static void bind(Entity entity, ResourceLocation spellId, ParamValues values) {
        CompoundTag bindings = bindings(entity);
        bindings.m_128365_(spellId.toString(), CraftedSpellData.toTag(values));
        entity.getPersistentData().m_128365_(BINDINGS_KEY, bindings);
    }

    public static void setClientBindings(CompoundTag bindings) {
        clientBindings = bindings;
    }

    public static Optional<ParamValues> findCastingParams(LivingEntity caster, SpellMakerTemplate template, ResourceLocation spellId) {
        CompoundTag bindings = caster.m_9236_().f_46443_ ? clientBindings : bindings(caster);
        String key = spellId.toString();
        return bindings.m_128441_(key) ? Optional.of(CraftedSpellData.readValues(bindings.m_128469_(key))) : Optional.empty();
    }
}
