/*
 * Drives the Spell Maker screen through ScreenDriver to export a spell to JSON and import it back.
 * The external dialog is replaced by a shell script that prints a chosen path and logs the
 * arguments it was given. Every test starts from the spell that openSpellMaker builds: one Cone
 * Blast with damage 3, named Spark.
 */
package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export and Import through the real tinyfd, which runs the dialog program this test puts first on PATH (see pom.xml). */
class SpellJsonIOTest {
    @TempDir
    Path dir;
    private ScreenDriver d;

    @BeforeEach
    void openSpellMaker() {
        d = new ScreenDriver(dir.toFile());
        d.run("key Open Spell Maker");
        d.addEffect("cone", "Cone Blast");
        d.type("Cone Blast: Damage", "3");
        d.type("Name", "Spark");
    }

    @Test
    void exportWritesTheSpellAndImportRestoresItWithDefaultsForMissingParams() throws IOException {
        Path saved = dir.resolve("saved.json");
        // The dialog answers with a path that has no .json ending, yet the file is read back from
        // saved.json, so Export adds the extension itself. The log check below shows the dialog
        // was offered config/cc spells lib/Spark.json under the game directory.
        answerDialog(dir.resolve("saved").toString());
        d.click("Export .json");

        assertTrue(Files.readString(dir.resolve("dialog.log")).contains(
                "--filename=" + new File(dir.toFile(), "config/cc spells lib/Spark.json").getAbsolutePath()));
        JsonObject json = JsonParser.parseString(Files.readString(saved)).getAsJsonObject();
        assertEquals("hybrid", json.get("template").getAsString());
        assertEquals("Spark", json.get("customName").getAsString());
        JsonObject params = json.getAsJsonObject("params");
        assertEquals("3", params.get("cone_blast#0__damage").getAsString());
        // Dropping the range key from the saved file checks that Import fills a missing parameter
        // from the template default, which shows up as Cone Range=8.0.
        params.remove("cone_blast#0__range");
        Files.writeString(saved, json.toString());

        // The effect is removed and the name changed first, so the widgets asserted after Import
        // can only come from the file.
        d.click("- Remove: Cone Blast");
        d.type("Name", "Other");
        answerDialog(saved.toString());
        d.click("Import .json");
        assertTrue(d.widgets().containsAll(List.of("Name=Spark", "Cone Blast: Damage=3", "Cone Blast: Cone Range=8.0")),
                d.widgets().toString());
    }

    @Test
    void importLeavesTheSpellAloneForAnotherTemplatesFileOrOneThatIsNotJson() throws IOException {
        List<String> before = d.widgets();
        Path other = Files.writeString(dir.resolve("other.json"),
                "{\"template\": \"cone_blast\", \"customName\": \"Cone\", \"params\": {\"damage\": \"1\"}}");
        Path notJson = Files.writeString(dir.resolve("notes.json"), "not json at all");
        // Both files go through the same dialog answer and click, and the widgets must match the
        // list taken before any import, row for row.
        for (Path file : List.of(other, notJson)) {
            answerDialog(file.toString());
            d.click("Import .json");
            assertEquals(before, d.widgets(), file.toString());
        }
    }

    /** The dialog program answers with this path, and logs what it was asked. */
    private void answerDialog(String path) throws IOException {
        // The script is rewritten for every answer, so each dialog gets the path from the latest
        // call. Its log is only ever appended to. A --version call gets a fixed reply and exit
        // status 0; any other call logs its arguments and prints the path.
        Path program = Files.createDirectories(Path.of(System.getProperty("dialogDir"))).resolve("zenity");
        Files.writeString(program, "#!/bin/sh\n[ \"$1\" = --version ] && { echo 3.44.0; exit 0; }\n"
                + "echo \"$@\" >> '" + dir.resolve("dialog.log") + "'\necho '" + path + "'\n");
        program.toFile().setExecutable(true);
    }
}
