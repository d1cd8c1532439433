// Stand-in for Minecraft's Language (see README): en_us translations read from the classpath's lang files.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** A key's file is found by its namespace, one of its dotted parts ("spell.myspellsaddon.x"), loaded on first use. */
public class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language m_128107_() {
        return INSTANCE;
    }

    public synchronized String m_6834_(String key) {
        for (String part : key.split("\\.")) {
            if (part.matches("[a-z0-9_.-]+") && loaded.add(part)) load(part);
        }
        return entries.getOrDefault(key, key);
    }

    private void load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                entries.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + path, e);
        }
    }
}
