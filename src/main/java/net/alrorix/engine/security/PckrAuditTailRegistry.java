package net.alrorix.engine.security;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Live-tail subscription registry for the audit log. Holds one consumer
 * per subscribed UUID; every published line goes to every subscriber.
 * Publishes are best-effort: a consumer that throws is auto-unsubscribed
 * so a broken client never poisons the bus.
 *
 * <p>Thread-safe; subscribers can register/unregister from any thread.</p>
 */
public final class PckrAuditTailRegistry {
    private final Map<UUID, Consumer<String>> subscribers = new ConcurrentHashMap<>();

    /**
     * A second subscribe for the same UUID replaces the earlier sink.
     */
    public void subscribe(final UUID player, final Consumer<String> sink) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(sink, "sink");
        subscribers.put(player, sink);
    }

    public void unsubscribe(final UUID player) {
        if (player != null) subscribers.remove(player);
    }

    public boolean isSubscribed(final UUID player) {
        return player != null && subscribers.containsKey(player);
    }

    public int subscriberCount() {
        return subscribers.size();
    }

    /** Publishes one line; consumers that throw are auto-unsubscribed. */
    public void publish(final String line) {
        // Sinks run on the publishing thread, in no particular order.
        if (subscribers.isEmpty()) return;
        // Iterating a ConcurrentHashMap while removing from it is allowed and never throws
        // ConcurrentModificationException.
        for (final var entry : subscribers.entrySet()) {
            try {
                entry.getValue().accept(line);
            } catch (RuntimeException misbehavingSubscriber) {
                // Auto-unsubscribe: a broken client should not poison the bus. Only this sink is
                // removed, not one the player registered meanwhile.
                subscribers.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    public void clear() {
        subscribers.clear();
    }
}
