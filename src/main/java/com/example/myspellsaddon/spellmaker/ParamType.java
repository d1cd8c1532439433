package com.example.myspellsaddon.spellmaker;

/** What a param holds, and so how the Spell Maker edits it. */
public enum ParamType {
    FLOAT, INT, BOOLEAN, PARTICLE, SCHOOL, ITEM, MOB_EFFECT, SOUND, MODEL, SPELL_ID, ENTITY, PATTERN, FLIGHT_PATTERN
}
