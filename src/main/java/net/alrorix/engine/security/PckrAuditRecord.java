package net.alrorix.engine.security;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One management-action audit line.
 *
 * <p>Records carry only an actor display name + optional UUID, the node, an
 * action keyword, the target, the outcome and an optional free-form detail.
 * IP and position are only present in opt-in verbose mode. String fields are
 * sanitised by {@link PckrText} when the line is formatted.</p>
 */
public record PckrAuditRecord(
    Instant timestamp,
    String actorName,
    String actorId,
    String node,
    String action,
    String target,
    PckrAuditRecord.Outcome outcome,
    String detail,
    String ipAddress,
    String position
) {
    /**
     * Timestamps are always UTC with second precision and a literal Z, for example
     * 2024-01-02T03:04:05Z.
     */
    private static final DateTimeFormatter TIMESTAMP =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    public static final String CONSOLE_ACTOR = "CONSOLE";

    public enum Outcome { ALLOWED, DENIED, RATE_LIMITED, FAILED }

    /**
     * Only timestamp and outcome are required; every text field may be null.
     */
    public PckrAuditRecord {
        Objects.requireNonNull(timestamp, "timestamp");
        Objects.requireNonNull(outcome, "outcome");
    }

    /** Construct a record with no verbose-only fields populated. */
    public static PckrAuditRecord of(final Instant timestamp, final String actorName,
                                     final String actorId, final String node,
                                     final String action, final String target,
                                     final Outcome outcome, final String detail) {
        return new PckrAuditRecord(timestamp, actorName, actorId, node, action, target,
            outcome, detail, null, null);
    }

    /**
     * Returns a copy tagged with the optional IP/position verbose-mode fields.
     */
    public PckrAuditRecord withVerbose(final String ip, final String coordinates) {
        return new PckrAuditRecord(timestamp, actorName, actorId, node, action, target,
            outcome, detail, ip, coordinates);
    }

    /**
     * Renders a single sanitised line. Format:
     * {@code <ts> outcome="X" actor="Y" uuid="Z" node="N" action="A" target="T" detail="D"}.
     * Every value is wrapped in double quotes; double quotes inside a value
     * become single quotes. Absent optional fields are omitted. Verbose
     * IP/position fields, when set, are appended as {@code ip="..."} and
     * {@code pos="x,y,z"}.
     */
    public String format() {
        final StringBuilder line = new StringBuilder(160);
        line.append(TIMESTAMP.format(timestamp));
        append(line, "outcome", outcome.name());
        // A null actor is written as CONSOLE and a null action as "unspecified", so both keys
        // always appear in the line.
        append(line, "actor", actorName == null ? CONSOLE_ACTOR : actorName);
        appendIfPresent(line, "uuid", actorId);
        appendIfPresent(line, "node", node);
        append(line, "action", action == null ? "unspecified" : action);
        appendIfPresent(line, "target", target);
        appendIfPresent(line, "detail", detail);
        appendIfPresent(line, "ip", ipAddress);
        appendIfPresent(line, "pos", position);
        return line.toString();
    }

    private static void append(final StringBuilder line, final String key, final String rawValue) {
        // Each value is passed through PckrText.forLog with a limit of 128, and double quotes
        // become single quotes, so no value can close its quote early and confuse parseFields.
        final String value = PckrText.forLog(rawValue, 128).replace('"', '\'');
        line.append(' ').append(key).append('=').append('"').append(value).append('"');
    }

    /**
     * Parses a single audit line back into a {@code key→value} map. The
     * reverse of {@link #format()}; the text before the first space is stored
     * under {@code ts}, and parsing stops at the first malformed field.
     */
    public static Map<String, String> parseFields(final String line) {
        final Map<String, String> fields = new LinkedHashMap<>();
        if (line == null || line.isEmpty()) return fields;
        int i = line.indexOf(' ');
        // Without any space the whole line is taken as the timestamp.
        fields.put("ts", i < 0 ? line : line.substring(0, i));
        if (i < 0) return fields;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) == ' ') i++;
            final int eq = line.indexOf('=', i);
            // Stops when no '=' remains or the value does not start with a quote, so trailing text
            // is ignored rather than failing.
            if (eq < 0 || eq + 1 >= line.length() || line.charAt(eq + 1) != '"') break;
            final String key = line.substring(i, eq);
            i = line.indexOf('"', eq + 2);
            if (i < 0) break;
            fields.put(key, line.substring(eq + 2, i));
            i++; // skip closing quote
        }
        return fields;
    }

    private static void appendIfPresent(final StringBuilder line, final String key, final String rawValue) {
        // Blank values are skipped like nulls, so such keys are simply missing when parsed back.
        if (rawValue == null || rawValue.isBlank()) {
            return;
        }
        append(line, key, rawValue);
    }
}
