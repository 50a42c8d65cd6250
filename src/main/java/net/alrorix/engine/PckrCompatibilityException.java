/*
 * Unchecked IllegalStateException subtype for compatibility failures, carrying a message and
 * optionally the underlying cause.
 */
package net.alrorix.engine;

/** Runtime compatibility failure. */
public final class PckrCompatibilityException extends IllegalStateException {
    public PckrCompatibilityException(String message) {
        super(message);
    }

    public PckrCompatibilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
