package com.example.myspellsaddon.spellmaker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The models a crafted entity can be drawn as instead of its item, by model id. Each is a vanilla model, listed
 * in {@value #FILE} with its display name.
 */
public final class ModelCatalog {
    private static final String FILE = "/assets/myspellsaddon/model_catalog.json";
    private static final Map<String, ModelEntry> ENTRIES = load();

    private ModelCatalog() {}

    /** A catalog model: its id (the stored param value), its name in the Spell Maker and the vanilla model it draws. */
    public record ModelEntry(String id, String displayName, ResourceLocation model) {}

    public static Optional<ModelEntry> get(String modelId) {
        return Optional.ofNullable(ENTRIES.get(modelId));
    }

    /** Every entry, in file order. */
    public static Collection<ModelEntry> all() {
        return ENTRIES.values();
    }

    private static Map<String, ModelEntry> load() {
        Map<String, ModelEntry> entries = new LinkedHashMap<>();
        try (Reader r = new InputStreamReader(ModelCatalog.class.getResourceAsStream(FILE), StandardCharsets.UTF_8)) {
            for (JsonElement el : JsonParser.parseReader(r).getAsJsonArray()) {
                JsonObject obj = el.getAsJsonObject();
                String id = obj.get("id").getAsString();
                entries.put(id, new ModelEntry(id, obj.get("name").getAsString(),
                        ResourceLocation.m_135820_(obj.get("model").getAsString())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Collections.unmodifiableMap(entries);
    }
}
