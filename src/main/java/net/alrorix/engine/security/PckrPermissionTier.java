package net.alrorix.engine.security;

/**
 * Permission tiers shared by every PCKR node.
 */
public enum PckrPermissionTier {

    /** Anyone - the public tier. */
    EVERYONE,

    /** Needs elevation: decided by a permission backend or the vanilla operator check. */
    ELEVATED,

    /** Needs elevation: decided by a permission backend or the vanilla operator check. */
    ADMIN;

    /** Whether the tier needs more than {@link #EVERYONE}. */
    public boolean requiresElevation() {
        // Both ELEVATED and ADMIN count as elevated; this method does not rank them against each
        // other.
        return this != EVERYONE;
    }

    /**
     * Parse a config string back to a tier. Unknown values (typos, removed tiers) fall back to
     * {@code fallback} - config is operator-edited untrusted input, and a bad value must never
     * widen a node surprisingly.
     */
    public static PckrPermissionTier parseOrDefault(String raw, PckrPermissionTier fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        for (PckrPermissionTier tier : values()) {
            // Matching ignores case and surrounding whitespace, so " admin " parses as ADMIN.
            if (tier.name().equalsIgnoreCase(raw.trim())) {
                return tier;
            }
        }
        return fallback;
    }
}
