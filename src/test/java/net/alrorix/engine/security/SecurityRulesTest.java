/*
 * Unit tests for the security pieces without a server. They cover loading a malformed
 * pckr_security.json, token refill in PckrRateLimiter, node id checks and registration in
 * PckrPermissionNode and PckrPermissions, and the PckrAuditRecord line format. Every test builds
 * its own inputs except the static PckrPermissions registry, which keeps "test.tier" for the rest
 * of the run.
 */
package net.alrorix.engine.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityRulesTest {
    @Test
    void malformedSecurityEntriesAreSkippedWithWarningsAndDefaultsKept(@TempDir Path dir) throws Exception {
        // Almost every entry here is invalid in some way. The mixed-case, padded "Pckr.Admin.Set "
        // with "admin" is accepted as an ADMIN override. "root", "bad node!", "not-a-uuid",
        // capacity -4, the "../" path, 10 bytes and the string "false" are refused, and the
        // defaults stay in their place.
        Path file = Files.writeString(dir.resolve("pckr_security.json"), """
                {"schemaVersion": 2,
                 "permissionOverrides": {"Pckr.Admin.Set ": "admin", "pckr.admin.reload": "root", "bad node!": "EVERYONE"},
                 "deny": {"pckr.admin.set": ["not-a-uuid", "00000000-0000-0000-0000-000000000001"]},
                 "rateLimits": {"DEFAULT": {"capacity": -4, "refillPerMinute": 3}},
                 "audit": {"file": "../escape.log", "maxFileBytes": 10},
                 "rejectClientAuthoredServerValues": "false"}""");

        PckrSecurityConfig config = PckrSecurityConfig.load(file);

        assertEquals(PckrPermissionTier.ADMIN, config.tierOverride("pckr.admin.set"));
        // "root" names no tier, so the node has no override.
        assertNull(config.tierOverride("pckr.admin.reload"));
        // The valid UUID in the deny list survives even though its neighbour was skipped.
        assertTrue(config.isExplicitlyDenied("pckr.admin.set", UUID.fromString("00000000-0000-0000-0000-000000000001")));
        // The DEFAULT key is matched regardless of case and applies to a node with no limit of its
        // own. The capacity falls back to 8 because -4 is refused, while the refill of 3 is kept.
        assertEquals(new PckrRateLimiter.Limit(8, 3), config.limitFor("pckr.admin.set"));
        assertEquals("logs/pckr-audit.log", config.auditFile());
        // The rejected size of 10 leaves the default of 16 MiB.
        assertEquals(16L * 1024 * 1024, config.auditMaxFileBytes());
        // The quoted "false" is not a JSON boolean, so the default of true stays.
        assertTrue(config.rejectClientAuthoredServerValues());
        assertEquals(6, config.warnings().size(), config.warnings().toString());
        // A top level that is not an object gives a single warning and all defaults.
        assertEquals(List.of("pckr_security.json is not a JSON object; using safe defaults"),
                PckrSecurityConfig.load(Files.writeString(file, "[1]")).warnings());
    }

    @Test
    void bucketsRefillOverTimeUpToTheirCapacity() {
        PckrRateLimiter limiter = new PckrRateLimiter();
        UUID player = UUID.randomUUID();
        // With a capacity of 2 and a refill of 30 per minute, the clock argument read as
        // nanoseconds makes 2_000_000_000 two seconds, which is exactly one token. At
        // 600_000_000_000, ten minutes would add 300 tokens, but the bucket caps at 2, so two
        // calls pass and the third fails.
        PckrRateLimiter.Limit limit = new PckrRateLimiter.Limit(2, 30);
        assertTrue(limiter.tryAcquire(player, "n", limit, 0));
        assertTrue(limiter.tryAcquire(player, "n", limit, 0));
        assertFalse(limiter.tryAcquire(player, "n", limit, 0));
        assertTrue(limiter.tryAcquire(player, "n", limit, 2_000_000_000L));
        assertTrue(limiter.tryAcquire(player, "n", limit, 600_000_000_000L));
        assertTrue(limiter.tryAcquire(player, "n", limit, 600_000_000_000L));
        assertFalse(limiter.tryAcquire(player, "n", limit, 600_000_000_000L));
        // A capacity of 0 never grants anything.
        assertFalse(limiter.tryAcquire(player, "n", new PckrRateLimiter.Limit(0, 0), 0));
        // forget drops the player's buckets, so the next call starts from a full bucket.
        limiter.forget(player);
        assertTrue(limiter.tryAcquire(player, "n", limit, 600_000_000_000L));
    }

    @Test
    void nodeIdsAreCheckedAndATierCannotChangeOnReRegistration() {
        assertEquals("pckr.admin.reload", PckrPermissionNode.requireValidId("pckr.admin.reload"));
        // Uppercase letters, an empty segment, a leading dot, a space and the empty string are all
        // refused.
        for (String bad : new String[]{"Pckr.admin", "pckr..admin", ".pckr", "pckr admin", ""}) {
            assertThrows(IllegalArgumentException.class, () -> PckrPermissionNode.requireValidId(bad), bad);
        }
        // A null tier fails at construction.
        assertThrows(NullPointerException.class, () -> new PckrPermissionNode("a.b", "m", null, ""));

        PckrPermissions.register("test.tier", "first", PckrPermissionTier.ADMIN, "one");
        // Registering again with the same tier returns the existing node, which keeps the first
        // owner.
        assertEquals("first", PckrPermissions.register("test.tier", "second", PckrPermissionTier.ADMIN, "two").owningModId());
        // Registering again with a different tier throws.
        assertThrows(IllegalStateException.class,
                () -> PckrPermissions.register("test.tier", "third", PckrPermissionTier.EVERYONE, "three"));
        // A null source is always denied.
        assertFalse(PckrPermissions.check(null, "test.tier"));
    }

    @Test
    void auditLinesAreSanitisedAndParseBack() {
        // The record has a double quote in the actor, a null uuid, a newline followed by
        // field-like text in the target, and a blank detail.
        String line = PckrAuditRecord.of(Instant.parse("2026-01-02T03:04:05Z"), "Al\"ex", null, "pckr.admin.set",
                "set", "mod.key\nforged=\"x\"", PckrAuditRecord.Outcome.ALLOWED, " ").format();

        Map<String, String> fields = PckrAuditRecord.parseFields(line);

        assertEquals("2026-01-02T03:04:05Z", fields.get("ts"));
        assertEquals("Al'ex", fields.get("actor"));
        // The quote becomes an apostrophe, and the null uuid and blank detail are omitted. The
        // newline is removed, so the text after it never parses as its own field.
        assertFalse(fields.containsKey("uuid") || fields.containsKey("detail") || fields.containsKey("forged"));
        assertFalse(line.contains("\n"));
    }
}
