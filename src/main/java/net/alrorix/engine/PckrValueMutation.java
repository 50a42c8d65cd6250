package net.alrorix.engine;

/**
 * The result of {@link PckrValue#mutate}: an accepted value, or the message that tells why the
 * request was rejected.
 */
public record PckrValueMutation(boolean accepted, Object value, String message) {
    public static PckrValueMutation accepted(Object value) {
        // An accepted mutation carries an empty message, never null.
        return new PckrValueMutation(true, value, "");
    }

    public static PckrValueMutation rejected(String message) {
        // A rejection carries no value.
        return new PckrValueMutation(false, null, message);
    }
}
