/*
 * Starts one ServerHost shared by every test, with Steve joined as a non-operator and Alex as an
 * operator. The tests drive the pckr command tree through console text to check permission gating,
 * per-node rules from config/pckr_security.json, rate limits and the audit log. securityConfig
 * writes that file and then runs reload, and each test calls it first so the rules left by an
 * earlier test are replaced. Commands without an "as" prefix run as the server console.
 */
package net.alrorix.engine.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.ServerHost;
import net.minecraft.commands.CommandSourceStack;

class CommandSecurityTest {
    /**
     * Denied commands reply with the same text as unknown ones, so the tests detect a denial by
     * this message.
     */
    static final String UNKNOWN = "Unknown or incomplete command";
    @TempDir
    static Path gameDir;
    static ServerHost host;
    static String steve;
    static String alex;

    @BeforeAll
    static void start() {
        host = new ServerHost(gameDir);
        host.run("join Steve");
        host.run("join Alex");
        host.run("op Alex");
        // The UUID strings are captured after the joins because the allow and deny lists in the
        // security file are keyed by player UUID.
        steve = host.player("Steve").getUUID().toString();
        alex = host.player("Alex").getUUID().toString();
    }

    static void securityConfig(String json) {
        host.write("config/pckr_security.json", json);
        host.run("pckr security reload");
    }

    @Test
    void aNonOperatorIsDeniedAndTheAttemptAudited() throws Exception {
        securityConfig("{}");
        // Under the empty config, Steve lacks the tier needed for export, so the command appears
        // unknown to him.
        assertTrue(host.run("as Steve pckr export mine").contains(UNKNOWN));

        // Calls the gate directly with a node, action, target and body. The result 0 means the
        // body returning 1 never ran, and the newest audit line records the denial.
        int result = PckrCommands.execute(new CommandSourceStack(host.server, host.player("Steve")),
                "pckr.admin.export", "export", "mine", () -> 1);

        assertEquals(0, result);
        assertTrue(PckrAudit.recent(1).getFirst().contains("outcome=\"DENIED\" actor=\"Steve\""));
        // The operator and the console both pass the default tier check.
        assertTrue(host.run("as Alex pckr export ours").contains("Exported"));
        assertTrue(host.run("pckr export console").contains("Exported"));
    }

    @Test
    void perNodeRulesFromTheSecurityFileDecide() {
        // These rules lower export to EVERYONE, allow Steve on set, deny Alex on export and switch
        // import off entirely.
        securityConfig("""
                {"permissionOverrides": {"pckr.admin.export": "EVERYONE"},
                 "allow": {"pckr.admin.set": ["%s"]},
                 "deny": {"pckr.admin.export": ["%s"]},
                 "disabledNodes": ["pckr.admin.import"]}""".formatted(steve, alex));

        assertTrue(host.run("as Steve pckr export lowered").contains("Exported"));
        assertTrue(host.run("as Steve pckr set pckr_engine enabled true").contains("pckr_engine.enabled = true"));
        // An explicit deny outweighs both operator status and the lowered tier.
        assertTrue(host.run("as Alex pckr export denied").contains(UNKNOWN));
        // A disabled node is refused even to the console.
        assertTrue(host.run("pckr import lowered").contains(UNKNOWN));
    }

    @Test
    void playersPastTheRateLimitAreRefusedUnlessTheyBypassAndTheConsoleNeverIs() {
        // A refill of 0 means tokens never come back, so each player gets exactly 2 exports, while
        // other nodes fall under the default capacity of 5.
        String limits = """
                {"permissionOverrides": {"pckr.admin.export": "EVERYONE"},
                 "rateLimits": {"default": {"capacity": 5, "refillPerMinute": 0},
                                "pckr.admin.export": {"capacity": 2, "refillPerMinute": 0}}, "allow": {%s}}""";
        securityConfig(limits.formatted(""));
        host.run("as Steve pckr export a");
        host.run("as Steve pckr export b");
        // Steve's third export exceeds the capacity of 2, and the refusal is audited as
        // RATE_LIMITED.
        assertTrue(host.run("as Steve pckr export c").contains("That command is being used too frequently"));
        assertTrue(PckrAudit.recent(1).getFirst().contains("outcome=\"RATE_LIMITED\""));
        // The console keeps succeeding after Steve's bucket is empty, so it is never rate limited.
        for (int i = 0; i < 3; i++) {
            assertTrue(host.run("pckr export console").contains("Exported"));
        }

        // Putting Steve's UUID in the allow list for the bypass node lets three exports pass even
        // though the capacity is 2.
        securityConfig(limits.formatted("\"pckr.bypass.ratelimit\": [\"" + steve + "\"]"));
        for (int i = 0; i < 3; i++) {
            assertTrue(host.run("as Steve pckr export d").contains("Exported"));
        }
    }

    @Test
    void everyOutcomeIsWrittenToTheAuditFileWhichRotates() throws Exception {
        // maxFileBytes sets the size at which the audit file rotates.
        securityConfig("{\"audit\": {\"maxFileBytes\": 64000}}");
        Path log = gameDir.resolve("logs/pckr-audit.log");
        host.run("pckr export logged");
        assertTrue(Files.readString(log).contains("action=\"export\" target=\"logged\""));

        // The log is filled to exactly the limit so that the next write rotates it. The old
        // contents move unchanged to .1 at 64000 bytes, and the new line starts a fresh log.
        Files.writeString(log, "x".repeat(64000));
        host.run("pckr export rotated");

        assertEquals(64000, Files.size(gameDir.resolve("logs/pckr-audit.log.1")));
        assertTrue(Files.readString(log).contains("target=\"rotated\""));
    }

    @Test
    void aConfiguredFileAndVerboseModeAddIpAndPosition() throws Exception {
        // The custom file path is resolved under the game directory, and verbose mode adds the ip
        // and pos fields.
        securityConfig("{\"audit\": {\"file\": \"audit/custom.log\", \"verboseIncludesIpAndPosition\": true}}");

        host.run("as Alex pckr export verbose");

        String line = Files.readString(gameDir.resolve("audit/custom.log"));
        assertTrue(line.contains("actor=\"Alex\" uuid=\"" + alex + "\""), line);
        assertTrue(line.contains("ip=\"local\" pos=\"0,0,0\""), line);
        // Once the file is redirected, the default log no longer receives new lines.
        assertFalse(Files.readString(gameDir.resolve("logs/pckr-audit.log")).contains("verbose"));
    }
}
