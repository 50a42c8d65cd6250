/*
 * Runs the pckr security subcommands audit, nodes, reload and audit tail against one shared
 * ServerHost that starts with no players. @Order fixes the run order because later tests depend on
 * state from earlier ones: the audit must still be empty before the first export, and the security
 * file must still be the default when test 3 reads it. Replies come back as console text with §
 * colour codes and one trailing newline per line.
 */
package net.alrorix.engine.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.ServerHost;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecurityCommandsTest {
    @TempDir
    static Path gameDir;
    static ServerHost host;

    @BeforeAll
    static void start() {
        host = new ServerHost(gameDir);
    }

    @Test
    @Order(1)
    void auditListsTheTwentyMostRecentLines() {
        // No command has run yet, so the audit has nothing to list.
        assertEquals("§7No audit records yet.\n", host.run("pckr security audit"));
        for (int i = 0; i < 25; i++) {
            host.run("pckr export p" + i);
        }

        // Of the 25 exports, only the 20 newest are listed with the newest last, so the lines hold
        // p5 through p24.
        String[] lines = host.run("pckr security audit").split("\n");

        assertEquals(20, lines.length);
        assertTrue(lines[19].contains("action=\"export\" target=\"p24\""), lines[19]);
    }

    @Test
    @Order(2)
    void nodesAreListedSortedWithTierAndDescription() {
        String[] lines = host.run("pckr security nodes").split("\n");

        // Seven nodes are listed, sorted by id. Each line shows the id in §7, the tier in brackets
        // in §8, then the description in §f.
        assertEquals(7, lines.length);
        assertEquals("§7pckr.admin.audit.tail §8[ADMIN] §fStream the live PCKR audit log to this command source as new entries are recorded.", lines[0]);
        assertTrue(lines[6].startsWith("§7pckr.bypass.ratelimit §8[ELEVATED]"), lines[6]);
    }

    @Test
    @Order(3)
    void startWritesTheDefaultSecurityDocumentAndReloadAppliesAnEditedOne() throws Exception {
        // Starting the host writes the default document verbatim.
        assertEquals(PckrSecurityConfig.defaultDocument(), Files.readString(host.config("pckr_security.json")));
        // The edited file sets only a capacity, and the check below shows that reload applies it
        // to the live configuration.
        host.write("config/pckr_security.json", "{\"rateLimits\": {\"pckr.admin.export\": {\"capacity\": 3}}}");

        assertEquals("§a[PCKR Engine] Security configuration reloaded.\n", host.run("pckr security reload"));
        assertEquals(3, PckrPermissions.config().limitFor("pckr.admin.export").capacity());
    }

    @Test
    @Order(4)
    void aTailingPlayerGetsNewAuditLinesUntilTailOffOrLeaving() {
        // Tailing needs an operator player, and this class's host has none until Alex joins here.
        host.run("join Alex");
        host.run("op Alex");
        assertTrue(host.run("as Alex pckr security audit tail").contains("Now tailing the audit log live."));
        // A second tail request is refused instead of registering a second subscription.
        assertTrue(host.run("as Alex pckr security audit tail").contains("You are already tailing the PCKR audit log."));

        // The console reply includes lines delivered to Alex, prefixed with [Alex].
        String tailed = host.run("pckr export tailed");
        host.run("as Alex pckr security audit tail off");
        String afterOff = host.run("pckr export quiet");
        // Tailing is turned back on and then Alex leaves. The rejoined Alex gets no audit lines,
        // because leaving ends the subscription.
        host.run("as Alex pckr security audit tail");
        host.run("leave Alex");
        host.run("join Alex");
        String afterLeaving = host.run("pckr export quiet");

        assertTrue(tailed.contains("[Alex] §7[audit] ") && tailed.contains("action=\"export\" target=\"tailed\""), tailed);
        assertFalse(afterOff.contains("[audit]"), afterOff);
        assertFalse(afterLeaving.contains("[audit]"), afterLeaving);
    }

    @Test
    @Order(5)
    void theConsoleCannotTail() {
        // The console is refused with the player-required message.
        assertEquals("A player is required to run this command here\n", host.run("pckr security audit tail"));
    }
}
