// Stand-in for Iron's SpellRarity (see README): only the members this mod uses.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    RARE
}
