package net.alrorix.engine.security;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * One permission node: a dot-separated lowercase id such as {@code pckr.admin.reload}, the mod that
 * owns it, its default tier and a description.
 */
public record PckrPermissionNode(String id, String owningModId, PckrPermissionTier defaultTier, String description) {
    /**
     * One or more segments of lowercase letters, digits, '_' or '-' joined by single dots; a
     * leading, trailing or doubled dot fails.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_-]+(?:\\.[a-z0-9_-]+)*");

    public PckrPermissionNode {
        requireValidId(id);
        // Only the id and the default tier are checked; owningModId and description are taken as
        // given.
        Objects.requireNonNull(defaultTier, "defaultTier");
    }

    /** Returns the id when it is valid, otherwise throws {@link IllegalArgumentException}. */
    public static String requireValidId(String id) {
        if (id == null || !VALID_ID.matcher(id).matches()) {
            throw new IllegalArgumentException("invalid permission node id: " + id);
        }
        return id;
    }
}
