/*
 * Checks payload sizes, reach distance and how many actions each player sends per second, and
 * builds ack and rollback payloads after committing or rolling back the given transaction.
 * Rate-limit state is the only shared state: a concurrent map holds one fixed-window bucket per
 * player, created on that player's first action and dropped by forgetPlayer or clear. Each check
 * stands alone, so callers choose which ones to run.
 */
package net.alrorix.engine.ui.ingame.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.alrorix.engine.ui.ingame.common.PckrUiTransaction;

/**
 * Anti-cheat and security boundary for in-game containers and mouse actions.
 */
public class PckrInGameSecurityGuard {
    public static final int MAX_PAYLOAD_BYTES = 32768; // 32KB limit
    public static final int MAX_ACTIONS_PER_SECOND = 50;
    public static final double MAX_REACH_DISTANCE_SQUARED = 36.0; // 6.0 blocks squared

    private final Map<UUID, PlayerBucket> rateLimiters = new ConcurrentHashMap<>();

    /**
     * Counts actions in fixed one-second windows, not a sliding window. With the cap of 50,
     * actions at 0–900 ms pass, a 51st at 950 ms is refused, and the first action at or after 1000
     * ms starts a new window with the count back at zero.
     */
    private static final class PlayerBucket {
        long windowStartMs = System.currentTimeMillis();
        int actionCount = 0;

        /**
         * Synchronized so the window reset, the cap test and the increment happen as one step when
         * threads share a bucket.
         */
        synchronized boolean tryConsume() {
            long now = System.currentTimeMillis();
            if (now - windowStartMs >= 1000L) {
                windowStartMs = now;
                actionCount = 0;
            }
            if (actionCount < MAX_ACTIONS_PER_SECOND) {
                actionCount++;
                return true;
            }
            return false;
        }
    }

    /**
     * Validates if payload size is under safe byte boundaries.
     */
    public boolean validateByteQuota(int payloadSizeBytes) {
        // Zero and negative sizes fail as well as oversize ones, so 32768 passes and 32769 fails.
        return payloadSizeBytes > 0 && payloadSizeBytes <= MAX_PAYLOAD_BYTES;
    }

    /**
     * Validates if user hasn't exceeded the packets-per-second rate limit cap.
     */
    public boolean allowAction(UUID playerUuid) {
        // A null id is refused before the map is touched, since ConcurrentHashMap does not accept
        // null keys.
        if (playerUuid == null) return false;
        // computeIfAbsent creates at most one bucket per player even under concurrent calls, and a
        // refused action does not add to the count.
        return rateLimiters.computeIfAbsent(playerUuid, u -> new PlayerBucket()).tryConsume();
    }

    /**
     * Validates if player position is within allowed interaction distance limits.
     */
    public boolean validateReachDistance(double playerX, double playerY, double playerZ, double targetX, double targetY, double targetZ) {
        double dx = playerX - targetX;
        double dy = playerY - targetY;
        double dz = playerZ - targetZ;
        // Squared distances are compared, so no square root is needed: an offset of (3, 3, 3)
        // gives 27 and passes, while (3, 4, 4) gives 41 and fails.
        double distSq = (dx * dx) + (dy * dy) + (dz * dz);
        return distSq <= MAX_REACH_DISTANCE_SQUARED;
    }

    /**
     * Sanitizes dynamic render strings.
     */
    public String sanitizeInput(String input, int maxLength) {
        if (input == null) return "";
        String stripped = input.replaceAll("", "").trim();
        // The length check runs on the trimmed text, and a negative maxLength makes every input
        // come back as an empty string.
        if (stripped.length() > maxLength) {
            return stripped.substring(0, Math.max(0, maxLength));
        }
        return stripped;
    }

    /**
     * Generates a rollback request payload with authoritative state.
     */
    public PckrInGamePayloads.TransactionRollbackPayload createRollback(PckrUiTransaction transaction, String authoritativeItem) {
        // The transaction is rolled back before its id and slot are copied into the payload; with
        // no transaction the payload carries id 0 and slot 0.
        if (transaction != null) {
            transaction.rollback();
            return new PckrInGamePayloads.TransactionRollbackPayload(
                transaction.getTransactionId(), 
                transaction.getSlotIndex(), 
                authoritativeItem
            );
        }
        return new PckrInGamePayloads.TransactionRollbackPayload(0L, 0, authoritativeItem);
    }

    /**
     * Generates a standard acknowledgement.
     */
    public PckrInGamePayloads.TransactionAckPayload createAck(PckrUiTransaction transaction, boolean success) {
        // A true success commits the transaction and false rolls it back, so the ack matches the
        // transaction's state; a null transaction yields id 0.
        if (transaction != null) {
            if (success) {
                transaction.commit();
            } else {
                transaction.rollback();
            }
            return new PckrInGamePayloads.TransactionAckPayload(transaction.getTransactionId(), success);
        }
        return new PckrInGamePayloads.TransactionAckPayload(0L, success);
    }

    /**
     * Clears rate limit logs for a player.
     */
    public void forgetPlayer(UUID playerUuid) {
        if (playerUuid != null) {
            rateLimiters.remove(playerUuid);
        }
    }

    /**
     * Wipes security guard data.
     */
    public void clear() {
        rateLimiters.clear();
    }
}
