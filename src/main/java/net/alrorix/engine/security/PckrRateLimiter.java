package net.alrorix.engine.security;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Per-player, per-node token buckets for abuse-prone commands. State is strictly server-side and
 * in-memory: limits must hold against a flooding client regardless of what the client does or
 * remembers, and a restart forgets budgets.
 *
 * <p>Isolated from Minecraft types so the bucket math is unit-testable without a server: callers
 * pass the UUID, the node id, and a monotonic nanosecond timestamp. Every public method is
 * synchronised.
 */
public final class PckrRateLimiter {

    /** Hard ceiling on tracked buckets. A command stream with fresh (untracked) node ids could
     *  otherwise grow the map without bound; beyond the cap the least-recently-used bucket is
     *  evicted, which only ever forgets budget (buckets start full, never owed). */
    public static final int MAX_TRACKED_BUCKETS = 4096;

    /** Access-ordered map, for the LRU cap. */
    private final Map<String, Bucket> buckets = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bucket> eldest) {
            // The limit is checked after each insert, so the map holds at most 4096 buckets;
            // eviction goes by last access because the map is access-ordered.
            return size() > MAX_TRACKED_BUCKETS;
        }
    };

    /**
     * Spend one token for {@code actor} on {@code node}.
     *
     * @return {@code true} when a token was available and is now consumed; {@code false} when the
     *         bucket is exhausted or the capacity is zero. A null actor is not rate limited.
     */
    public synchronized boolean tryAcquire(UUID actor, String node, Limit limit, long nowNanos) {
        if (actor == null) {
            // A null actor always passes, before the node and limit are checked for null.
            return true;
        }
        Objects.requireNonNull(node, "node");
        Objects.requireNonNull(limit, "limit");
        // A zero capacity denies without creating a bucket, so denied traffic does not fill the
        // map.
        if (limit.capacity() <= 0) {
            return false;
        }
        // The NUL separator keeps keys distinct, since a UUID's text form never contains it;
        // forget relies on the same prefix.
        String key = actor + "\0" + node;
        Bucket bucket = buckets.get(key);
        if (bucket == null) {
            // A new bucket starts full: with capacity 5, five immediate uses succeed and the sixth
            // fails.
            bucket = new Bucket(limit.capacity(), nowNanos);
            buckets.put(key, bucket);
        }
        return bucket.consume(limit, nowNanos);
    }

    /** Forget every bucket for {@code actor} (the next use starts full). */
    public synchronized void forget(UUID actor) {
        if (actor == null) {
            return;
        }
        String prefix = actor + "\0";
        // Scans every key; the cost is linear in the number of tracked buckets.
        buckets.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** Forget everything (config reload; also tests). */
    public synchronized void reset() {
        buckets.clear();
    }

    /** Test support: how many buckets are currently tracked. */
    synchronized int trackedBuckets() {
        return buckets.size();
    }

    /** A node's budget: {@code capacity} is the burst, {@code refillPerMinute} the sustained rate.
     *  Both may legitimately be {@code 0} (a zero capacity denies every use), never negative. */
    public record Limit(int capacity, int refillPerMinute) {
        public Limit {
            if (capacity < 0) {
                throw new IllegalArgumentException("capacity must not be negative");
            }
            if (refillPerMinute < 0) {
                throw new IllegalArgumentException("refillPerMinute must not be negative");
            }
        }

        /** Raw-config guard: out-of-range or missing numbers fall back to the matching value of
         *  {@code fallback}, so one bad limit does not invalidate the whole limit. */
        public static Limit sanitised(Integer capacity, Integer refillPerMinute, Limit fallback) {
            Objects.requireNonNull(fallback, "fallback");
            int cap = capacity == null ? fallback.capacity() : capacity;
            int refill = refillPerMinute == null ? fallback.refillPerMinute() : refillPerMinute;
            // Values above 100,000 are treated as invalid along with negatives; each field falls
            // back on its own.
            if (cap < 0 || cap > 100_000) {
                cap = fallback.capacity();
            }
            if (refill < 0 || refill > 100_000) {
                refill = fallback.refillPerMinute();
            }
            return new Limit(cap, refill);
        }
    }

    /** One node's bucket for one player; refilled lazily at consume time from elapsed nanoseconds. */
    private static final class Bucket {
        private double tokens;
        private long lastRefillNanos;

        Bucket(int initialTokens, long nowNanos) {
            this.tokens = initialTokens;
            this.lastRefillNanos = nowNanos;
        }

        boolean consume(Limit limit, long nowNanos) {
            long elapsed = nowNanos - lastRefillNanos;
            // A clock reading earlier than the baseline adds nothing but still moves the baseline
            // below.
            if (elapsed > 0 && limit.refillPerMinute() > 0) {
                double minutes = elapsed / 60_000_000_000.0;
                // Example: a refill of 30 per minute after 10 seconds adds 30 * (1/6) = 5 tokens,
                // capped at the capacity.
                tokens = Math.min(limit.capacity(), tokens + minutes * limit.refillPerMinute());
            }
            // Clamps a bucket created under a larger capacity after the limit shrinks, even when
            // there is no refill.
            tokens = Math.min(tokens, limit.capacity());
            // Move the refill baseline forward even when nothing is refilled: the elapsed window is
            // consumed either way, so the next call must not re-count it.
            lastRefillNanos = nowNanos;
            // Fractional tokens build up between calls; 0.5 tokens denies the call but is kept for
            // the next one.
            if (tokens >= 1.0) {
                tokens -= 1.0;
                return true;
            }
            return false;
        }
    }
}
