package net.alrorix.engine.contract;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Declarative record of one piece of PCKR content and how it must be complete.
 *
 * <p>This is the unit of the content-completeness contract: a content entry
 * declares that its item/block must have a lang name, the acquisition paths it
 * advertises (crafting recipe and/or creative tab), and an explicit
 * {@link Acquisition#EXEMPT exemption} with a stated reason where it has
 * neither. {@link PckrContentContract} verifies every entry.</p>
 */
public record PckrContentEntry(
        String id,
        Kind kind,
        Set<Acquisition> acquisitions,
        String exemptionReason
) {

    /** Whether the content is a block (which also needs a blockstate) or a plain item. */
    public enum Kind {
        ITEM,
        BLOCK
    }

    /** A path by which the content becomes reachable in-game. */
    public enum Acquisition {
        /** Obtainable from a crafting (or equivalent) recipe. */
        CRAFTABLE,
        /** Added to a creative inventory tab. */
        CREATIVE_TAB,
        /** Deliberately neither — only legal together with a documented reason. */
        EXEMPT
    }

    /**
     * After construction, id is non-blank, kind is non-null, acquisitions is non-empty and
     * immutable, and EXEMPT appears alone with a non-blank reason.
     */
    public PckrContentEntry {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Content entry id must not be blank");
        }
        Objects.requireNonNull(kind, "kind");
        if (acquisitions == null || acquisitions.isEmpty()) {
            throw new IllegalArgumentException(
                "Content entry '" + id + "' must declare at least one acquisition path");
        }
        // The defensive copy freezes the caller's set. Set.copyOf also rejects null elements with
        // a NullPointerException.
        acquisitions = Set.copyOf(acquisitions);
        if (acquisitions.contains(Acquisition.EXEMPT)) {
            if (acquisitions.size() > 1) {
                throw new IllegalArgumentException(
                    "Content entry '" + id + "' cannot combine EXEMPT with other acquisition paths");
            }
            // A reason is required only for EXEMPT; other entries may carry a reason, which is
            // kept but never checked.
            if (exemptionReason == null || exemptionReason.isBlank()) {
                throw new IllegalArgumentException(
                    "Content entry '" + id + "' is EXEMPT and must document why via exemptionReason");
            }
        }
    }

    /** Craft-only content (no creative-tab registration). */
    public static PckrContentEntry craftable(String id, Kind kind) {
        // These factories pass null as the reason, which the constructor accepts because EXEMPT is
        // absent.
        return new PckrContentEntry(id, kind, EnumSet.of(Acquisition.CRAFTABLE), null);
    }

    /** Craftable content that is also added to a creative tab. */
    public static PckrContentEntry craftableAndCreative(String id, Kind kind) {
        return new PckrContentEntry(id, kind, EnumSet.of(Acquisition.CRAFTABLE, Acquisition.CREATIVE_TAB), null);
    }

    /** Creative-tab-only content. */
    public static PckrContentEntry creativeOnly(String id, Kind kind) {
        return new PckrContentEntry(id, kind, EnumSet.of(Acquisition.CREATIVE_TAB), null);
    }

    /** Content that is intentionally not in-tab nor craftable, with a stated reason. */
    public static PckrContentEntry exempt(String id, Kind kind, String reason) {
        // A blank or null reason throws IllegalArgumentException from the constructor.
        return new PckrContentEntry(id, kind, EnumSet.of(Acquisition.EXEMPT), reason);
    }
}
