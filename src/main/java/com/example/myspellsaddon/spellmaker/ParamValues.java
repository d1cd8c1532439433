/*
 * Keeps a spell's params as strings in its own map and reads them back as strings, ints, floats,
 * booleans or resource ids. Every typed read goes through getString and then getRaw, so a subclass
 * that overrides getRaw and setRaw redirects all reads and writes. defaultsFor starts empty and
 * fills each of the template's params with its default.
 */
package com.example.myspellsaddon.spellmaker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A spell's param values, kept as plain strings by key. Typed reads fall back to the given default when the
 * key is absent, blank or doesn't parse.
 */
public class ParamValues {
    private final Map<String, String> values;

    public ParamValues(Map<String, String> values) {
        // The copy is mutable even when the caller passes an immutable map such as Map.of().
        this.values = new HashMap<>(values);
    }

    public static ParamValues defaultsFor(SpellMakerTemplate template) {
        ParamValues out = new ParamValues(Map.of());
        out.fillMissingDefaults(template.params());
        return out;
    }

    public String getRaw(String key, String def) {
        String value = values.get(key);
        return value == null ? def : value;
    }

    public void setRaw(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(values);
    }

    public void fillMissingDefaults(List<ParamDef> defs) {
        for (ParamDef def : defs) {
            // A key that is present but blank keeps its blank value; getString later treats it as
            // missing.
            if (getRaw(def.key(), null) == null) setRaw(def.key(), def.defaultValue());
        }
    }

    public String getString(String key, String def) {
        String value = getRaw(key, null);
        return value == null || value.isBlank() ? def : value;
    }

    public int getInt(String key, int def) {
        String value = getString(key, null);
        if (value == null) return def;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                // When the text is not a whole number, "2.7" parses as a double and truncates to
                // 2. "3000000000" clamps to Integer.MAX_VALUE.
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public float getFloat(String key, float def) {
        String value = getString(key, null);
        if (value == null) return def;
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        // A missing or blank value becomes "", which matches neither word, so def is returned.
        String value = getString(key, "").trim();
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        return def;
    }

    public ResourceLocation getResourceLocation(String key, String def) {
        ResourceLocation id = ResourceLocation.m_135820_(getString(key, def));
        // When the stored text gives a null id, def is parsed instead, and that result may also be
        // null.
        return id != null ? id : ResourceLocation.m_135820_(def);
    }
}
