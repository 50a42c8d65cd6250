package net.alrorix.engine.security;

import java.text.Normalizer;

/**
 * The Engine-wide policy for player-controlled string content.
 *
 * <p>The filter removes offending characters (controls, invisible and
 * bidirectional characters, section-sign colour prefixes); it does not inspect
 * words or meaning.</p>
 *
 * <p>Two output policies exist: {@link #sanitiseForDisplay} drops newline,
 * carriage return and tab along with the other controls, while {@link #forLog}
 * escapes those three as visible markers. Both bound the length.</p>
 */
public final class PckrText {

    /** The Minecraft client colour prefix that must not reach system text. */
    public static final char SECTION_SIGN = '§';

    /** Absolute ceiling regardless of what a caller asks for. */
    public static final int ABSOLUTE_MAX_CODE_POINTS = 256;

    private PckrText() {
    }

    /**
     * Sanitises a username or other Minecraft-rendered string: NFKC-normalises,
     * removes control characters, {@code §}, Unicode format/invisible characters
     * and bidirectional marks, collapses runs of spaces, trims, and bounds the
     * length by Unicode code points (never splitting a surrogate pair). Never
     * returns {@code null}.
     */
    public static String sanitiseForDisplay(final String raw, final int maxCodePoints) {
        return sanitise(raw, maxCodePoints, false);
    }

    /**
     * Sanitises an attacker-controlled string destined for a log or other
     * diagnostic text. Everything {@link #sanitiseForDisplay} removes is removed,
     * except that newline, carriage return and tab are escaped as the literal
     * markers {@code \n}, {@code \r} and {@code \t} instead.
     */
    public static String forLog(final String raw, final int maxCodePoints) {
        return sanitise(raw, maxCodePoints, true);
    }

    /** {@link #forLog(String, int)} with the default safe ceiling of 128 code points. */
    public static String forLog(final String raw) {
        return forLog(raw, 128);
    }

    /**
     * Whether the string is already free of anything the filter would remove or
     * alter — i.e. {@code raw.equals(sanitiseForDisplay(raw, max))}.
     */
    public static boolean isClean(final String raw, final int maxCodePoints) {
        if (raw == null) {
            return false;
        }
        return raw.equals(sanitiseForDisplay(raw, maxCodePoints));
    }

    private static String sanitise(final String raw, final int maxCodePoints, final boolean escapeWhitespace) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // The limit is clamped into 1..256, so zero or negative requests still allow one code
        // point, and larger ones are capped at 256.
        final int limit = Math.max(1, Math.min(maxCodePoints, ABSOLUTE_MAX_CODE_POINTS));

        // NFKC first so full-width look-alikes normalise before bounding. Guarded:
        // normalisation must never turn bad input into an exception.
        final String normalised;
        try {
            // Normalising before filtering and bounding means full-width and compatibility forms
            // are reduced to their plain forms first, so the limit counts the normalised text.
            normalised = Normalizer.normalize(raw, Normalizer.Form.NFKC);
        } catch (final RuntimeException ignored) {
            // Fall back to the raw string; the per-code-point filter below still removes bad content.
            return boundAndFilter(raw, limit, escapeWhitespace);
        }
        return boundAndFilter(normalised, limit, escapeWhitespace);
    }

    private static String boundAndFilter(final String text, final int limit, final boolean escapeWhitespace) {
        // The initial capacity is only a size hint; the length is actually bounded by counting
        // code points, not chars.
        final StringBuilder out = new StringBuilder(Math.min(text.length(), limit * 2));
        int codePoints = 0;
        int i = 0;
        boolean lastWasSpace = false;

        // Stopping at the limit counts output code points, so dropped characters never use up the
        // budget.
        while (i < text.length() && codePoints < limit) {
            final int cp = text.codePointAt(i);
            final int width = Character.charCount(cp);
            i += width;

            if (escapeWhitespace && (cp == '\n' || cp == '\r' || cp == '\t')) {
                // Keep a readable, inert marker in logs so the original shape is auditable.
                final String escape = switch (cp) {
                    case '\n' -> "\\n";
                    case '\r' -> "\\r";
                    default -> "\\t";
                };
                out.append(escape);
                // Each escape counts as one code point though it adds two chars, so log output can
                // reach twice the limit in chars.
                codePoints++;
                lastWasSpace = false;
                continue;
            }

            if (!isPermitted(cp)) {
                continue; // dropped entirely
            }

            if (cp == ' ') {
                // Collapse runs and drop leading whitespace in one pass.
                if (lastWasSpace || codePoints == 0) {
                    continue;
                }
                lastWasSpace = true;
            } else {
                lastWasSpace = false;
            }

            out.appendCodePoint(cp);
            codePoints++;
        }

        // Trim trailing spaces left by collapsing.
        int end = out.length();
        // Trailing-space removal runs after the bound, so the result can be shorter than the
        // limit; with a limit of 1 and input " a", the output is "a".
        while (end > 0 && out.charAt(end - 1) == ' ') {
            end--;
        }
        return out.substring(0, end);
    }

    /** The per-code-point policy shared by both output modes. */
    private static boolean isPermitted(final int cp) {
        if (cp == SECTION_SIGN) {
            // Colour prefixes are dropped in both modes.
            return false;
        }
        // Reject C0 controls and DEL.
        if (cp < 0x20 || cp == 0x7F) {
            return false;
        }
        // Reject C1 controls.
        if (cp >= 0x80 && cp <= 0x9F) {
            return false;
        }
        // Surrogates outside a valid pair cannot occur after codePointAt, but a
        // lone surrogate is never a real character.
        if (Character.isSurrogate((char) cp) && Character.charCount(cp) == 1) {
            return false;
        }
        // Only assigned code points: rejects U+FFFF and the unassigned noncharacters.
        if (!Character.isDefined(cp)) {
            return false;
        }
        if (cp >= 0x200B && cp <= 0x200F) { // zero-width + LRM/RLM
            return false;
        }
        if (cp == 0xFEFF) { // BOM / zero-width no-break space
            return false;
        }
        if (cp >= 0x202A && cp <= 0x202E) { // bidirectional embedding / override
            return false;
        }
        if (cp >= 0x2066 && cp <= 0x2069) { // bidirectional isolates
            return false;
        }
        // The final FORMAT check catches the remaining Cf characters, such as soft hyphen and word
        // joiner, beyond the ranges listed above.
        return Character.getType(cp) != Character.FORMAT;
    }
}
