// Stand-in for Iron's ISpellContainer (see README): only the members this mod and the stand-in call; the spells live in the item's "ISB_Spells" tag, as in Iron's.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    String SPELL_DATA = "ISB_Spells";
    int TAG_COMPOUND = 10;

    /** The spell in that slot, or null when the slot is empty. */
    SpellData getSpellAtIndex(int index);

    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && stack.m_41737_(SPELL_DATA) != null;
    }

    /** The item's spells as they are in its tag now. */
    static ISpellContainer get(ItemStack stack) {
        CompoundTag container = stack.m_41737_(SPELL_DATA);
        ListTag spells = container == null ? new ListTag() : container.m_128437_("data", TAG_COMPOUND);
        return index -> {
            for (int i = 0; i < spells.size(); i++) {
                CompoundTag spell = spells.m_128728_(i);
                if (spell.m_128451_("index") == index) {
                    return new SpellData(SpellRegistry.getSpell(spell.m_128461_("id")), spell.m_128451_("level"));
                }
            }
            return null;
        };
    }

    /** Writes a one-slot container holding the spell at that level into the item, as Iron's does for a scroll. */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", spell.getSpellId());
        entry.m_128405_("level", spellLevel);
        entry.m_128405_("index", 0);
        entry.m_128379_("locked", true);
        ListTag spells = new ListTag();
        spells.add(entry);
        CompoundTag container = stack.m_41698_(SPELL_DATA);
        container.m_128405_("maxSpells", 1);
        container.m_128365_("data", spells);
        return get(stack);
    }
}
