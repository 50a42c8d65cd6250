/*
 * Drives the pckr export and import console commands on a host with a "weapons" mod holding
 * integer, select, action and status values. Export writes only settable values, so purge and
 * health never appear in the profile file. Import applies entries that parse and are accepted,
 * counts the rest as skipped, saves the result to pckr_server.json and sends a config sync to the
 * joined player.
 */
package net.alrorix.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileCommandsTest {
    @TempDir
    static Path gameDir;
    static ServerHost host;

    @BeforeAll
    static void start() {
        host = new ServerHost(gameDir);
        PckrEngine.registerManagedMod(PckrManagedMod.builder("weapons", "Weapons", PckrModSide.SERVER)
                .value(PckrValues.integer("damage", "Damage", "Combat", 5, 1, 10))
                .value(PckrValues.select("mode", "Mode", "Combat", "easy", "easy", "hard"))
                .value(PckrValues.action("purge", "Purge", "Tools", () -> { }))
                .value(PckrValues.status("health", "Health", "Tools", "OK"))
                .build());
    }

    @Test
    void exportWritesTheSettableValuesOfEveryModToANamedProfile() throws Exception {
        host.run("pckr set weapons damage 8");

        // The name "Night" is stored as night.json in lower case.
        String output = host.run("pckr export Night");

        assertTrue(output.contains("Exported the current configuration to 'Night'."), output);
        assertEquals(JsonParser.parseString("""
                {"pckr_engine": {"enabled": "true"}, "weapons": {"enabled": "true", "damage": "8", "mode": "easy"}}"""),
                JsonParser.parseString(Files.readString(host.config("pckr_profiles/night.json"))));
    }

    @Test
    void badProfileNamesFailWithTheirMessage() {
        assertEquals("profile name must contain only lowercase letters, digits, '-' and '_' (got: 'bad.name')\n",
                host.run("pckr export bad.name"));
        // 65 characters is one more than the 64 allowed.
        assertEquals("profile name exceeds 64 characters\n", host.run("pckr export " + "a".repeat(65)));
        assertEquals("no such profile: 'nothere'\n", host.run("pckr import nothere"));
    }

    @Test
    void importAppliesWhatParsesAndIsAcceptedThenSavesAndResyncs() throws Exception {
        host.run("join Alex");
        host.write("config/pckr_profiles/day.json", """
                {"weapons": {"damage": "3", "mode": "medium", "purge": "now", "health": "bad", "range": "4", "enabled": "maybe"},
                 "ghost": {"a": "1", "b": "2"}}""");

        String output = host.run("pckr import day");

        // Only damage 3 is applied; the 7 skipped are medium (not an option), purge and health
        // (not settable), range (unknown), maybe (not a boolean) and ghost's two entries for a mod
        // never registered.
        assertTrue(output.contains("Imported 'day': 1 value(s) applied, 7 skipped."), output);
        // The sync payload printed for Alex lists the applied entry.
        assertTrue(output.contains("Entry[modId=weapons, key=damage, valueStr=3]"), output);
        assertTrue(Files.readString(host.config("pckr_server.json")).contains("\"damage\": \"3\""));
        host.run("leave Alex");
    }
}
