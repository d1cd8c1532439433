package com.example.myspellsaddon.spellmaker;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** A Spell Maker template: its id, name, editable params, and the cast that reads them. */
public interface SpellMakerTemplate {
    String id();

    String displayName();

    List<ParamDef> params();

    void cast(ServerLevel level, LivingEntity caster, ParamValues values);

    default TemplateCategory category() { return TemplateCategory.UNIQUE; }

    default int maxExtraParticleSlots() { return 0; }
}
