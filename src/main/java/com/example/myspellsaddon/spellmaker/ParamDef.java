/*
 * Defines one editable param of a template by key, type, default and label, with one factory per
 * type. Each factory fixes the ParamType. The float, int and boolean factories turn the typed
 * default into text with String.valueOf; the others keep the default string exactly as passed.
 */
package com.example.myspellsaddon.spellmaker;

/** One editable param of a template; every value, the default included, is kept as a string. */
public record ParamDef(String key, ParamType type, String defaultValue, String label) {
    /**
     * String.valueOf gives Java's float text, so a default of 2 is stored as "2.0" and 0.25f as
     * "0.25", and Float.parseFloat reads either back exactly.
     */
    public static ParamDef floatParam(String key, float defaultValue, String label) {
        return new ParamDef(key, ParamType.FLOAT, String.valueOf(defaultValue), label);
    }

    public static ParamDef intParam(String key, int defaultValue, String label) {
        return new ParamDef(key, ParamType.INT, String.valueOf(defaultValue), label);
    }

    /**
     * A boolean default is stored as "true" or "false", the only text Boolean.parseBoolean reads
     * as true being "true" in any case.
     */
    public static ParamDef boolParam(String key, boolean defaultValue, String label) {
        return new ParamDef(key, ParamType.BOOLEAN, String.valueOf(defaultValue), label);
    }

    /**
     * This factory and those below store the default id as given and do not check that it names a
     * registered entry.
     */
    public static ParamDef particleParam(String key, String defaultValue, String label) {
        return new ParamDef(key, ParamType.PARTICLE, defaultValue, label);
    }

    public static ParamDef schoolParam(String key, String defaultValue, String label) {
        return new ParamDef(key, ParamType.SCHOOL, defaultValue, label);
    }

    public static ParamDef itemParam(String key, String defaultValue, String label) {
        return new ParamDef(key, ParamType.ITEM, defaultValue, label);
    }

    public static ParamDef mobEffectParam(String key, String defaultValue, String label) {
        return new ParamDef(key, ParamType.MOB_EFFECT, defaultValue, label);
    }

    public static ParamDef soundParam(String key, String defaultValue, String label) {
        return new ParamDef(key, ParamType.SOUND, defaultValue, label);
    }

    public static ParamDef modelParam(String key, String defaultValue, String label) {
        return new ParamDef(key, ParamType.MODEL, defaultValue, label);
    }
}
