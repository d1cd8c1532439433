package com.example.myspellsaddon;

import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

/**
 * The mod: registers every Spell Maker template, one Iron's spell per template, and for Hybrid a pool of
 * {@value #CRAFTED_SPELL_POOL} spells per school that crafted spells are bound to.
 */
@Mod(MySpellsAddon.MODID)
public class MySpellsAddon {
    public static final String MODID = "myspellsaddon";
    public static final int CRAFTED_SPELL_POOL = 8;

    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, MODID);

    public MySpellsAddon() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        templates().forEach(SpellMakerTemplates::register);
        for (SpellMakerTemplate template : SpellMakerTemplates.all()) {
            registerSpell(new GenericTemplateSpell(template));
            if (template.id().equals("hybrid")) {
                for (String school : SchoolIds.ALL) {
                    for (int v = 0; v < CRAFTED_SPELL_POOL; v++) {
                        registerSpell(new GenericTemplateSpell(template, school, v));
                    }
                }
            }
        }
        SPELLS.register(modBus);
    }

    private static void registerSpell(GenericTemplateSpell spell) {
        SPELLS.register(spell.getSpellResource().m_135815_(), () -> spell);
    }

    private static List<SpellMakerTemplate> templates() {
        return List.of();
    }
}
