// Stand-in for Iron's SpellData (see README): only the members this mod and the stand-in call.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

public class SpellData {
    private final AbstractSpell spell;
    private final int spellLevel;

    public SpellData(AbstractSpell spell, int level) {
        this.spell = spell;
        this.spellLevel = level;
    }

    public AbstractSpell getSpell() {
        return spell == null ? SpellRegistry.none() : spell;
    }

    public int getLevel() {
        return spellLevel;
    }
}
