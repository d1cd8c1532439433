package com.example.myspellsaddon.spellmaker;

/** The kind of spell a template makes. */
public enum TemplateCategory {
    UNIQUE, ADVANCED, TARGET_REQUIRED, INSTANT_CAST, ATTACK, UTILITY
}
