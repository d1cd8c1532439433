package com.example.myspellsaddon.spellmaker;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** The registered Spell Maker templates by id, and the params a caster has bound to a spell. */
public final class SpellMakerTemplates {
    private static final Map<String, SpellMakerTemplate> TEMPLATES = new LinkedHashMap<>();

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

    public static Optional<ParamValues> findCastingParams(LivingEntity caster, SpellMakerTemplate template, ResourceLocation spellId) {
        return Optional.empty();
    }
}
