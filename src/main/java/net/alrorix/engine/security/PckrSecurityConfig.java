/*
 * Reads the JSON security file into a frozen set of permission overrides, per-node allow and deny
 * UUID sets, disabled nodes, rate limits and audit settings. load parses the file with Gson, then
 * passes the root object to one reader per top-level field. Each reader writes into a shared
 * Builder and records problems through Builder.warn instead of throwing. build copies the
 * Builder's collections into unmodifiable ones, so the accessors answer lookups on state that
 * later parsing cannot change. Any failure to open or parse the file, or a root that is not an
 * object, stops reading and returns the Builder's defaults; defaultDocument writes a
 * pretty-printed file with the same default values the Builder starts with.
 */
package net.alrorix.engine.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Immutable, validated view of {@code pckr_security.json}.
 *
 * <p>Unknown fields and unknown keys are ignored, and an unknown
 * {@code schemaVersion} is read anyway with a warning; malformed *known* fields
 * are skipped with a {@linkplain #warnings() recorded warning} and the default
 * is used instead.
 */
public final class PckrSecurityConfig {

    /** The only resource schema version this implementation understands. */
    public static final int SCHEMA_VERSION = 1;

    /** File name of the security configuration. */
    public static final String FILE_NAME = "pckr_security.json";

    /**
     * Pretty-printing Gson instance, used by defaultDocument so the written file is indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Conservative rate-limit default: a burst of 8, refilled at 8/minute. */
    private static final PckrRateLimiter.Limit DEFAULT_LIMIT =
        new PckrRateLimiter.Limit(8, 8);

    /** Bounds per config map — a hostile or corrupt file must not allocate without limit. */
    private static final int MAX_ENTRIES_PER_MAP = 4096;
    /**
     * Caps the distinct UUIDs kept per node in allow and deny; the size is checked before each
     * element, so at most 4096 survive and the warning fires at the next element after that.
     */
    private static final int MAX_UUIDS_PER_NODE = 4096;

    /**
     * Keys here, in disabledNodes and in rateLimits are the trimmed, lowercased, validated ids
     * returned by normaliseNode, and no accessor normalises its argument, so lookups must pass ids
     * already in that form.
     */
    private final Map<String, PckrPermissionTier> permissionOverrides;
    private final Map<String, Set<UUID>> allow;
    private final Map<String, Set<UUID>> deny;
    private final Set<String> disabledNodes;
    private final Map<String, PckrRateLimiter.Limit> rateLimits;
    /**
     * Starts as DEFAULT_LIMIT and is replaced only by a rateLimits entry whose key is default in
     * any letter case.
     */
    private final PckrRateLimiter.Limit defaultLimit;

    private final boolean auditEnabled;
    private final String auditFile;
    private final long auditMaxFileBytes;
    private final boolean auditRecordDeniedAttempts;
    private final boolean auditVerboseIncludesIpAndPosition;

    private final boolean rejectClientAuthoredServerValues;
    private final List<String> warnings;

    /**
     * Copies every collection so the config stays unchanged if the Builder is touched afterwards;
     * Map.copyOf, Set.copyOf and List.copyOf throw on null keys or elements, which the readers
     * avoid by skipping null nodes and tiers.
     */
    private PckrSecurityConfig(final Builder b) {
        this.permissionOverrides = Map.copyOf(b.permissionOverrides);
        // deepCopy also freezes each inner UUID set, which Map.copyOf alone would leave as the
        // Builder's mutable HashSet.
        this.allow = deepCopy(b.allow);
        this.deny = deepCopy(b.deny);
        this.disabledNodes = Set.copyOf(b.disabledNodes);
        this.rateLimits = Map.copyOf(b.rateLimits);
        this.defaultLimit = b.defaultLimit;
        this.auditEnabled = b.auditEnabled;
        this.auditFile = b.auditFile;
        this.auditMaxFileBytes = b.auditMaxFileBytes;
        this.auditRecordDeniedAttempts = b.auditRecordDeniedAttempts;
        this.auditVerboseIncludesIpAndPosition = b.auditVerboseIncludesIpAndPosition;
        this.rejectClientAuthoredServerValues = b.rejectClientAuthoredServerValues;
        this.warnings = List.copyOf(b.warnings);
    }

    /** The safe defaults: conservative limits, auditing on. */
    public static PckrSecurityConfig defaults() {
        // A fresh Builder carries the built-in defaults and an empty warning list.
        return new Builder().build();
    }

    /**
     * Loads the config from {@code file}. A missing, unreadable, or malformed
     * file yields the safe defaults plus a {@linkplain #warnings reason}.
     */
    public static PckrSecurityConfig load(final Path file) {
        final Builder b = new Builder();
        // A null path, a missing file or a directory returns the defaults with no warning
        // recorded.
        if (file == null || !Files.isRegularFile(file)) {
            return b.build();
        }

        final JsonObject root;
        // Try-with-resources closes the reader on every path, including the early return inside
        // the block.
        try (Reader reader = Files.newBufferedReader(file)) {
            final JsonElement parsed = JsonParser.parseReader(reader);
            // A root that is an array, string, number or JSON null stops loading here with a
            // single warning.
            if (parsed == null || !parsed.isJsonObject()) {
                b.warn("pckr_security.json is not a JSON object; using safe defaults");
                return b.build();
            }
            root = parsed.getAsJsonObject();
        } catch (final Exception error) {
            // Catches I/O failures and Gson syntax errors alike; only the exception's class name
            // goes into the warning, not its message.
            b.warn("pckr_security.json could not be read ("
                + error.getClass().getSimpleName() + "); using safe defaults");
            return b.build();
        }

        // An unknown schemaVersion is still read defensively, but reported.
        final int schema = readInt(root, "schemaVersion", SCHEMA_VERSION);
        // A missing or non-numeric schemaVersion falls back to SCHEMA_VERSION and raises no
        // warning; a value such as 2 warns, but reading continues with the same rules.
        if (schema != SCHEMA_VERSION) {
            b.warn("pckr_security.json declares schemaVersion " + schema
                + "; this Engine understands " + SCHEMA_VERSION
                + ". Unknown fields are ignored.");
        }

        // Each reader looks up its own top-level field and does nothing when it is absent or of
        // the wrong JSON type, so their order only affects the order of warnings.
        readTierMap(root, "permissionOverrides", b);
        readUuidMap(root, "allow", b.allow, b);
        readUuidMap(root, "deny", b.deny, b);
        readStringSet(root, "disabledNodes", b.disabledNodes, b);
        readRateLimits(root, b);
        readAudit(root, b);

        // Only a JSON boolean counts; a quoted string such as "false" leaves the default true.
        b.rejectClientAuthoredServerValues = readBool(
            root, "rejectClientAuthoredServerValues", true);
        return b.build();
    }

    // ------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------

    /**
     * The configured tier for {@code node}, or {@code null} when the file does
     * not override it (the declared default tier applies).
     */
    public PckrPermissionTier tierOverride(final String node) {
        return node == null ? null : this.permissionOverrides.get(node);
    }

    /** Whether the node is disabled outright on this server. */
    public boolean isNodeDisabled(final String node) {
        return node != null && this.disabledNodes.contains(node);
    }

    /** Whether the player has an explicit deny entry for the node. */
    public boolean isExplicitlyDenied(final String node, final UUID player) {
        // Deny and allow are stored and answered separately, so a player can appear in both; this
        // class does not decide which wins.
        return contains(this.deny, node, player);
    }

    /** Whether the player has an explicit allow entry for the node. */
    public boolean isExplicitlyAllowed(final String node, final UUID player) {
        return contains(this.allow, node, player);
    }

    /** The limit for a node, falling back to the configured (or built-in) default. */
    public PckrRateLimiter.Limit limitFor(final String node) {
        // A null node, or one without its own entry, gets defaultLimit, so with only a default
        // entry configured every node shares the limit built from it.
        final PckrRateLimiter.Limit specific = node == null ? null : this.rateLimits.get(node);
        return specific != null ? specific : this.defaultLimit;
    }

    public boolean auditEnabled() { return this.auditEnabled; }

    /** The configured audit file, a relative path. */
    public String auditFile() { return this.auditFile; }

    /**
     * Always between 64,000 and 1,073,741,824 bytes: readAudit accepts nothing outside that range,
     * and the default is 16 MiB, 16,777,216 bytes.
     */
    public long auditMaxFileBytes() { return this.auditMaxFileBytes; }

    public boolean auditRecordDeniedAttempts() { return this.auditRecordDeniedAttempts; }

    /** Whether verbose entries may carry client IPs and attempted coordinates. */
    public boolean auditVerboseIncludesIpAndPosition() {
        return this.auditVerboseIncludesIpAndPosition;
    }

    /** Whether client-authored server-authoritative data is dropped. */
    public boolean rejectClientAuthoredServerValues() { return this.rejectClientAuthoredServerValues; }

    /** Human-readable problems found while loading. Empty on a clean file. */
    public List<String> warnings() { return this.warnings; }

    // ------------------------------------------------------------------
    // Parsing helpers
    // ------------------------------------------------------------------

    private static boolean contains(final Map<String, Set<UUID>> map,
                                    final String node, final UUID player) {
        // A null node or player is never a match, so a missing identity cannot hit an entry.
        if (node == null || player == null) {
            return false;
        }
        final Set<UUID> entries = map.get(node);
        return entries != null && entries.contains(player);
    }

    /**
     * Builds a HashMap of Set.copyOf copies and wraps it unmodifiable; the keys are reused as they
     * are.
     */
    private static Map<String, Set<UUID>> deepCopy(final Map<String, Set<UUID>> source) {
        final Map<String, Set<UUID>> copy = new HashMap<>();
        source.forEach((k, v) -> copy.put(k, Set.copyOf(v)));
        return Collections.unmodifiableMap(copy);
    }

    private static void readTierMap(final JsonObject root, final String field, final Builder b) {
        final JsonObject object = readObject(root, field);
        if (object == null) {
            return;
        }
        // count includes entries later skipped as malformed, so the 4097th entry of any kind stops
        // the loop with one warning.
        int count = 0;
        for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (++count > MAX_ENTRIES_PER_MAP) {
                b.warn(field + " exceeds " + MAX_ENTRIES_PER_MAP + " entries; remainder ignored");
                return;
            }
            final String node = normaliseNode(entry.getKey(), b);
            if (node == null) {
                continue;
            }
            final String raw = asString(entry.getValue());
            // Reject ambiguous tier values rather than guess a direction.
            final PckrPermissionTier tier = PckrPermissionTier.parseOrDefault(raw, null);
            // parseOrDefault gets null as its fallback, so any value it cannot map to a tier comes
            // back null here and the node keeps its declared default.
            if (tier == null) {
                b.warn("unknown tier '" + PckrText.forLog(raw, 32) + "' for node '"
                    + PckrText.forLog(node, 64) + "'; the declared default is used instead");
                continue;
            }
            // Keys differing only in case or surrounding spaces normalise to the same id, so the
            // entry read later overwrites the earlier tier.
            b.permissionOverrides.put(node, tier);
        }
    }

    private static void readUuidMap(final JsonObject root, final String field,
                                    final Map<String, Set<UUID>> target, final Builder b) {
        final JsonObject object = readObject(root, field);
        if (object == null) {
            return;
        }
        int count = 0;
        for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (++count > MAX_ENTRIES_PER_MAP) {
                b.warn(field + " exceeds " + MAX_ENTRIES_PER_MAP + " entries; remainder ignored");
                return;
            }
            final String node = normaliseNode(entry.getKey(), b);
            // A node whose value is not a JSON array is skipped without a warning.
            if (node == null || !entry.getValue().isJsonArray()) {
                continue;
            }
            final Set<UUID> uuids = new HashSet<>();
            for (final JsonElement element : entry.getValue().getAsJsonArray()) {
                // The size counts distinct UUIDs, so duplicates and malformed strings do not use
                // up the cap.
                if (uuids.size() >= MAX_UUIDS_PER_NODE) {
                    b.warn(field + "." + PckrText.forLog(node, 64)
                        + " has too many entries; remainder ignored");
                    break;
                }
                final String raw = asString(element);
                if (raw == null) {
                    continue;
                }
                try {
                    // Surrounding spaces are trimmed before parsing; UUID.fromString throws
                    // IllegalArgumentException on bad text, which becomes a warning instead.
                    uuids.add(UUID.fromString(raw.trim()));
                } catch (final IllegalArgumentException malformed) {
                    b.warn("ignored malformed UUID in " + field + "."
                        + PckrText.forLog(node, 64) + ": " + PckrText.forLog(raw, 48));
                }
            }
            // An array with no valid UUIDs adds no key, and a later key that normalises to the
            // same node replaces the earlier set rather than merging with it.
            if (!uuids.isEmpty()) {
                target.put(node, uuids);
            }
        }
    }

    private static void readStringSet(final JsonObject root, final String field,
                                      final Set<String> target, final Builder b) {
        final JsonElement element = root.get(field);
        if (element == null || !element.isJsonArray()) {
            return;
        }
        for (final JsonElement item : element.getAsJsonArray()) {
            // Unlike the map readers, this cap counts distinct nodes kept, so repeats and
            // malformed items do not use it up.
            if (target.size() >= MAX_ENTRIES_PER_MAP) {
                b.warn(field + " exceeds " + MAX_ENTRIES_PER_MAP + " entries; remainder ignored");
                return;
            }
            // asString gives null for non-string items, which normaliseNode turns into a silent
            // skip.
            final String node = normaliseNode(asString(item), b);
            if (node != null) {
                target.add(node);
            }
        }
    }

    private static void readRateLimits(final JsonObject root, final Builder b) {
        final JsonObject object = readObject(root, "rateLimits");
        if (object == null) {
            return;
        }
        int count = 0;
        for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (++count > MAX_ENTRIES_PER_MAP) {
                b.warn("rateLimits exceeds " + MAX_ENTRIES_PER_MAP + " entries; remainder ignored");
                return;
            }
            // Non-object values are skipped silently; a missing or non-numeric capacity or
            // refillPerMinute reaches Limit.sanitised as null, together with DEFAULT_LIMIT.
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            final JsonObject shape = entry.getValue().getAsJsonObject();
            final Integer capacity = readNullableInt(shape, "capacity");
            final Integer refill = readNullableInt(shape, "refillPerMinute");
            final PckrRateLimiter.Limit limit =
                PckrRateLimiter.Limit.sanitised(capacity, refill, DEFAULT_LIMIT);

            final String key = entry.getKey();
            // default is matched case-insensitively before normalisation, so it sets defaultLimit
            // and never becomes a node entry; if several keys match, the last one read wins.
            if ("default".equalsIgnoreCase(key)) {
                b.defaultLimit = limit;
                continue;
            }
            final String node = normaliseNode(key, b);
            if (node != null) {
                b.rateLimits.put(node, limit);
            }
        }
    }

    private static void readAudit(final JsonObject root, final Builder b) {
        final JsonObject audit = readObject(root, "audit");
        if (audit == null) {
            return;
        }
        // These run only when an audit object exists; missing or non-boolean keys in it fall back
        // to the same values the Builder starts with.
        b.auditEnabled = readBool(audit, "enabled", true);
        b.auditRecordDeniedAttempts = readBool(audit, "recordDeniedAttempts", true);
        b.auditVerboseIncludesIpAndPosition = readBool(audit, "verboseIncludesIpAndPosition", false);

        final String file = asString(audit.get("file"));
        if (file != null && !file.isBlank()) {
            // The audit path must stay relative: no traversal, no absolute
            // path and no drive or scheme prefix.
            final String candidate = file.trim().replace('\\', '/');
            // Backslashes become slashes first, so Windows forms are caught as well: C:\logs\a.log
            // fails on the colon, and \\host\share becomes //host/share and fails on the leading
            // slash. Any name containing two dots in a row is refused too.
            if (candidate.contains("..") || candidate.startsWith("/") || candidate.contains(":")) {
                b.warn("audit.file must be a relative path inside the game directory; default used");
            } else {
                b.auditFile = candidate;
            }
        }

        // The fallback is the current Builder value, so a missing field yields 16,777,216, which
        // passes the range test and keeps the default without a warning.
        final long maxBytes = readLong(audit, "maxFileBytes", b.auditMaxFileBytes);
        // Reject the two practical extremes rather than allocate a pathological file.
        if (maxBytes >= 64 * 1000L && maxBytes <= 1024L * 1024L * 1024L) {
            b.auditMaxFileBytes = maxBytes;
        } else if (audit.has("maxFileBytes")) {
            b.warn("audit.maxFileBytes out of range (64KB..1GB); default used");
        }
    }

    private static String normaliseNode(final String raw, final Builder b) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Locale.ROOT keeps lowercasing independent of the server's default locale, such as the
        // Turkish dotless i mapping.
        final String candidate = raw.trim().toLowerCase(Locale.ROOT);
        // A malformed id never becomes a map key.
        try {
            // The id returned by requireValidId, not the raw key, is what the callers store.
            return PckrPermissionNode.requireValidId(candidate);
        } catch (final IllegalArgumentException invalid) {
            b.warn("ignored malformed permission node '" + PckrText.forLog(raw, 64) + "'");
            return null;
        }
    }

    private static JsonObject readObject(final JsonObject root, final String field) {
        final JsonElement element = root.get(field);
        // Gives null for a missing field or any non-object value, which every caller treats as not
        // configured.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static String asString(final JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        final JsonPrimitive primitive = element.getAsJsonPrimitive();
        // Numbers and booleans give null rather than their text form, so 5 or true is not accepted
        // where a string is expected.
        return primitive.isString() ? primitive.getAsString() : null;
    }

    private static boolean readBool(final JsonObject object, final String field, final boolean fallback) {
        final JsonElement element = object.get(field);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()
            ? element.getAsBoolean() : fallback;
    }

    private static int readInt(final JsonObject object, final String field, final int fallback) {
        final Integer value = readNullableInt(object, field);
        return value == null ? fallback : value;
    }

    private static long readLong(final JsonObject object, final String field, final long fallback) {
        final JsonElement element = object.get(field);
        // A missing field, a non-number primitive, an array or an object returns the fallback, as
        // does getAsLong failing with NumberFormatException.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return fallback;
        }
        try {
            return element.getAsLong();
        } catch (final NumberFormatException ignored) {
            return fallback;
        }
    }

    private static Integer readNullableInt(final JsonObject object, final String field) {
        final JsonElement element = object.get(field);
        // Returning null instead of a number lets callers tell an absent value from zero; readInt
        // supplies its own fallback, while the rate-limit reader passes the null on to
        // Limit.sanitised.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return null;
        }
        try {
            return element.getAsInt();
        } catch (final NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * The default file content: a skeleton of the schema with empty maps
     * (defaults apply) and auditing enabled.
     */
    public static String defaultDocument() {
        final JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", SCHEMA_VERSION);
        root.add("permissionOverrides", new JsonObject());
        root.add("allow", new JsonObject());
        root.add("deny", new JsonObject());
        // toJsonTree of an empty String array yields an empty JSON array, the shape readStringSet
        // expects.
        root.add("disabledNodes", GSON.toJsonTree(new String[0]));

        final JsonObject limits = new JsonObject();
        final JsonObject standard = new JsonObject();
        standard.addProperty("capacity", DEFAULT_LIMIT.capacity());
        standard.addProperty("refillPerMinute", DEFAULT_LIMIT.refillPerMinute());
        // Written under the key default, so load routes it to defaultLimit rather than to a node.
        limits.add("default", standard);
        root.add("rateLimits", limits);

        final JsonObject audit = new JsonObject();
        audit.addProperty("enabled", true);
        audit.addProperty("file", "logs/pckr-audit.log");
        audit.addProperty("maxFileBytes", 16L * 1024L * 1024L);
        audit.addProperty("recordDeniedAttempts", true);
        audit.addProperty("verboseIncludesIpAndPosition", false);
        root.add("audit", audit);

        root.addProperty("rejectClientAuthoredServerValues", true);
        return GSON.toJson(root);
    }

    /** Mutable accumulator; {@link #build()} freezes it into the immutable config. */
    private static final class Builder {
        final Map<String, PckrPermissionTier> permissionOverrides = new HashMap<>();
        final Map<String, Set<UUID>> allow = new HashMap<>();
        final Map<String, Set<UUID>> deny = new HashMap<>();
        final Set<String> disabledNodes = new HashSet<>();
        final Map<String, PckrRateLimiter.Limit> rateLimits = new HashMap<>();
        final List<String> warnings = new ArrayList<>();

        /**
         * The field initialisers are the defaults; load overwrites only those whose JSON is well
         * formed and in range.
         */
        PckrRateLimiter.Limit defaultLimit = DEFAULT_LIMIT;
        boolean auditEnabled = true;
        String auditFile = "logs/pckr-audit.log";
        long auditMaxFileBytes = 16L * 1024L * 1024L;
        boolean auditRecordDeniedAttempts = true;
        boolean auditVerboseIncludesIpAndPosition = false;
        boolean rejectClientAuthoredServerValues = true;

        void warn(final String message) {
            // At most 256 warnings are kept and later ones are dropped silently, so a file full of
            // bad entries cannot grow the list without limit; a null message is stored as a
            // generic text.
            if (this.warnings.size() < 256) {
                this.warnings.add(Objects.requireNonNullElse(message, "unspecified configuration problem"));
            }
        }

        /**
         * Can be called more than once; each call copies the Builder's current contents.
         */
        PckrSecurityConfig build() {
            return new PckrSecurityConfig(this);
        }
    }
}
