/*
 * Holds the outcome of comparing a mod's intended release with the running release. The compact
 * constructor rejects null fields, and every status except UNSUPPORTED counts as supported.
 */
package net.alrorix.engine;

import java.util.Objects;

/** Immutable result of checking a mod's target release against the running Minecraft release. */
public record PckrCompatibilityReport(
        String intendedRelease,
        String runtimeRelease,
        PckrCompatibilityStatus status,
        int releaseDistance,
        String adapterFamily,
        String message
) {
    public PckrCompatibilityReport {
        Objects.requireNonNull(intendedRelease, "intendedRelease");
        Objects.requireNonNull(runtimeRelease, "runtimeRelease");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(adapterFamily, "adapterFamily");
        Objects.requireNonNull(message, "message");
        // -1 is the smallest distance accepted, so any lower value fails construction.
        if (releaseDistance < -1) {
            throw new IllegalArgumentException("releaseDistance must be -1 or greater");
        }
    }

    public boolean supported() {
        return status != PckrCompatibilityStatus.UNSUPPORTED;
    }
}
