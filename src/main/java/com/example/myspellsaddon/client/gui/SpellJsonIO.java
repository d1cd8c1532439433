/*
 * Saves a spell's template id, custom name and string params as a pretty-printed JSON object, and
 * loads such a file back. Both directions run on the executor returned by Util.m_183992_(), where
 * a native tinyfd dialog picks the file, defaulting to a folder under the game directory. An
 * import reaches its callback only if the file parses, is a JSON object and names the expected
 * template. The callback is then posted through Minecraft.m_91087_().execute.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Exports and imports spell params as JSON files chosen through native file dialogs;
 * the shared spells folder is the default location.
 */
final class SpellJsonIO {
    /**
     * Together these give the file the shape {"template": id, "customName": name, "params": {key:
     * value, ...}}, which export writes and readSpellFile reads.
     */
    private static final String TEMPLATE_KEY = "template";
    private static final String NAME_KEY = "customName";
    private static final String PARAMS_KEY = "params";

    private SpellJsonIO() {}

    record ImportedSpell(String templateId, String customName, Map<String, String> params) {}

    /** Async export: pick a save path via dialog, write the spell JSON there. */
    static void export(String templateId, String customName, Map<String, String> params) {
        Util.m_183992_().execute(() -> {
            // The suggested file name is the custom name, or the template id when the custom name
            // is blank.
            File dest = pickSaveFile(customName.isBlank() ? templateId : customName);
            if (dest == null) {
                return;
            }
            JsonObject root = new JsonObject();
            root.addProperty(TEMPLATE_KEY, templateId);
            root.addProperty(NAME_KEY, customName);
            JsonObject paramsJson = new JsonObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                paramsJson.addProperty(e.getKey(), e.getValue());
            }
            root.add(PARAMS_KEY, paramsJson);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(dest), StandardCharsets.UTF_8)) {
                gson.toJson(root, w);
            } catch (IOException ignored) {
            }
        });
    }

    /** Async import: pick a .json file via dialog, validate, and handover via callback. */
    static void importSpell(SpellMakerTemplate expectedTemplate, Consumer<ImportedSpell> onLoaded) {
        Util.m_183992_().execute(() -> {
            File src = pickOpenFile();
            if (src == null) {
                return;
            }
            ImportedSpell parsed = readSpellFile(src);
            if (parsed == null) {
                return;
            }
            // Cancelling the dialog, an unreadable file and a different template id all end the
            // import without calling onLoaded.
            if (!expectedTemplate.id().equals(parsed.templateId())) {
                return;
            }
            Minecraft.m_91087_().execute(() -> onLoaded.accept(parsed));
        });
    }

    private static ImportedSpell readSpellFile(File src) {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(src), StandardCharsets.UTF_8)) {
            JsonElement el = JsonParser.parseReader(r);
            if (!el.isJsonObject()) {
                return null;
            }
            JsonObject obj = el.getAsJsonObject();
            // A missing template or name becomes an empty string. A missing or non-object params
            // entry gives an empty map.
            String templateId = obj.has(TEMPLATE_KEY) ? obj.get(TEMPLATE_KEY).getAsString() : "";
            String name = obj.has(NAME_KEY) ? obj.get(NAME_KEY).getAsString() : "";
            Map<String, String> params = new HashMap<>();
            if (obj.has(PARAMS_KEY) && obj.get(PARAMS_KEY).isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : obj.getAsJsonObject(PARAMS_KEY).entrySet()) {
                    // A value with no string form, such as a nested object, makes getAsString
                    // throw. The catch below then rejects the whole file by returning null.
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
            return new ImportedSpell(templateId, name, params);
        } catch (Exception e) {
            return null;
        }
    }

    private static File pickSaveFile(String suggestedName) {
        // Keeps only letters, digits, underscore, hyphen and space. Example: "Fire/Ball!" becomes
        // "FireBall", and a name made only of symbols falls back to "spell".
        String safe = suggestedName.replaceAll("[^a-zA-Z0-9_\\- ]", "").trim();
        if (safe.isBlank()) {
            safe = "spell";
        }
        File defaultFile = new File(sharedSpellsDirectory(), safe + ".json");
        String picked;
        // The filter string is allocated on the MemoryStack frame, so the dialog call must stay
        // inside this try block while that memory is valid.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.json"));
            // flip sets the buffer's limit to the one pointer written, so the dialog sees exactly
            // one filter pattern.
            filters.flip();
            picked = TinyFileDialogs.tinyfd_saveFileDialog(
                    "Export Spell as JSON",
                    defaultFile.getAbsolutePath(),
                    filters,
                    "Spell JSON (*.json)");
        }
        if (picked == null) {
            return null;
        }
        File dest = new File(picked);
        // Adds ".json" unless the chosen name already ends with it, in any letter case. Example:
        // "bolt" becomes "bolt.json", while "bolt.JSON" is kept as it is.
        if (!dest.getName().toLowerCase(Locale.ROOT).endsWith(".json")) {
            dest = new File(dest.getParentFile(), dest.getName() + ".json");
        }
        return dest;
    }

    private static File pickOpenFile() {
        String defaultFolder = sharedSpellsDirectory().getAbsolutePath() + File.separator;
        String picked;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.json"));
            filters.flip();
            picked = TinyFileDialogs.tinyfd_openFileDialog(
                    "Import Spell JSON",
                    defaultFolder,
                    filters,
                    "Spell JSON (*.json)",
                    false);
        }
        return picked == null ? null : new File(picked);
    }

    private static File sharedSpellsDirectory() {
        // Both dialogs start here. The folder is created under the directory in f_91069_ on first
        // use.
        File dir = new File(Minecraft.m_91087_().f_91069_, "config/cc spells lib");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
