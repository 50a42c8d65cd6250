/*
 * Drives the server host's console through the pckr set command against one mod holding an
 * integer, a select and an action value, with one player joined and made operator once for the
 * whole class. One test checks that a successful set clamps the value, tells the player, sends a
 * config sync payload and writes the server config file. The other checks the message for each way
 * a set can fail.
 */
package net.alrorix.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetCommandTest {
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
                .build());
        host.run("join Alex");
        host.run("op Alex");
    }

    @Test
    void operatorSetsAValueThatIsSavedAndSyncedToOnlinePlayers() throws Exception {
        // The "as Alex" prefix runs the command as that player. 42 is above the 1..10 range, so
        // the value lands on 10, which is what all three assertions below expect.
        String output = host.run("as Alex /pckr set weapons damage 42");

        assertTrue(output.contains("[Alex] §a[PCKR Engine] weapons.damage = 10"), output);
        assertTrue(output.contains("[Alex] payload pckr_engine:config_sync")
                && output.contains("Entry[modId=weapons, key=damage, valueStr=10]"), output);
        assertTrue(Files.readString(host.config("pckr_server.json")).contains("\"damage\": \"10\""));
    }

    @Test
    void eachFailureOfSetGivesItsMessage() {
        assertEquals("Unknown PCKR mod: 'armor'.\n", host.run("pckr set armor damage 3"));
        assertEquals("Mod 'weapons' has no value 'speed'.\n", host.run("pckr set weapons speed 3"));
        assertEquals("'purge' is ACTION and cannot be set directly.\n", host.run("pckr set weapons purge now"));
        assertEquals("'state' is STATUS and cannot be set directly.\n", host.run("pckr set pckr_engine state off"));
        assertEquals("'lots' is not a valid value for 'damage'.\n", host.run("pckr set weapons damage lots"));
        // "medium" is accepted as text but refused by the select itself, so its message comes back
        // with a "Rejected:" prefix, unlike the parse failure on the line above.
        assertEquals("Rejected: Unknown option: medium\n", host.run("pckr set weapons mode medium"));
    }
}
