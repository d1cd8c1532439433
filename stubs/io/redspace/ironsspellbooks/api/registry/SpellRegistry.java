// Stand-in for Iron's SpellRegistry (see README): only the members this mod and the stand-in call; mods fill it through a DeferredRegister on SPELL_REGISTRY_KEY.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));
    private static final ForgeRegistry<AbstractSpell> REGISTRY = new ForgeRegistry<>(SPELL_REGISTRY_KEY);

    /** Iron's "none" spell: what an unknown spell id resolves to. */
    private static final AbstractSpell NONE = new AbstractSpell() {
        private final DefaultConfig config = new DefaultConfig();

        @Override
        public ResourceLocation getSpellResource() {
            return new ResourceLocation("irons_spellbooks", "none");
        }

        @Override
        public DefaultConfig getDefaultConfig() {
            return config;
        }

        @Override
        public CastType getCastType() {
            return CastType.NONE;
        }
    };

    public static AbstractSpell none() {
        return NONE;
    }

    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = REGISTRY.getValue(id);
        return spell == null ? NONE : spell;
    }

    public static AbstractSpell getSpell(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        // A malformed id gives null from m_135820_ and so the none spell here. Iron's builds the
        // ResourceLocation directly, which throws on such an id.
        return location == null ? NONE : getSpell(location);
    }
}
