/*
 * Stores arbitrary per-player, per-slot values in three nested concurrent maps, creating inner
 * maps on first write and never pruning empty ones. Ints and strings share one key space, so
 * readers convert the value or fall back to a default when the type doesn't match.
 */
package net.alrorix.engine.ui.ingame.apparel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A per-player data ledger that associates key-value data with apparel slots.
 */
public class PckrApparelDataLedger {

    public static final UUID LOCAL_PLAYER_UUID = new UUID(0, 0);

    /** Player UUID -> SlotId -> DataKey -> Value */
    private final Map<UUID, Map<String, Map<String, Object>>> playerData = new ConcurrentHashMap<>();

    /**
     * A null UUID is treated as the local player, so single-player callers can omit it.
     */
    private UUID normalize(UUID playerUuid) {
        return playerUuid != null ? playerUuid : LOCAL_PLAYER_UUID;
    }

    public void setInt(UUID playerUuid, String slotId, String key, int value) {
        if (slotId == null || key == null) return;
        playerData.computeIfAbsent(normalize(playerUuid), u -> new ConcurrentHashMap<>())
                  .computeIfAbsent(slotId, s -> new ConcurrentHashMap<>())
                  .put(key, value);
    }

    public int getInt(UUID playerUuid, String slotId, String key, int defaultValue) {
        if (slotId == null || key == null) return defaultValue;

        Map<String, Map<String, Object>> slots = playerData.get(normalize(playerUuid));
        if (slots == null) return defaultValue;

        Map<String, Object> keys = slots.get(slotId);
        if (keys == null) return defaultValue;

        Object val = keys.get(key);
        // Any stored Number counts. A value written with setString yields the default even if it
        // looks numeric, so "5" gives defaultValue.
        return val instanceof Number ? ((Number) val).intValue() : defaultValue;
    }

    /**
     * A null value throws NullPointerException because ConcurrentHashMap rejects null values.
     */
    public void setString(UUID playerUuid, String slotId, String key, String value) {
        if (slotId == null || key == null) return;
        playerData.computeIfAbsent(normalize(playerUuid), u -> new ConcurrentHashMap<>())
                  .computeIfAbsent(slotId, s -> new ConcurrentHashMap<>())
                  .put(key, value);
    }

    public String getString(UUID playerUuid, String slotId, String key, String defaultValue) {
        if (slotId == null || key == null) return defaultValue;

        Map<String, Map<String, Object>> slots = playerData.get(normalize(playerUuid));
        if (slots == null) return defaultValue;

        Map<String, Object> keys = slots.get(slotId);
        if (keys == null) return defaultValue;

        Object val = keys.get(key);
        // Ints come back through toString, so setInt(p, "head", "charges", 3) followed by
        // getString gives "3".
        return val != null ? val.toString() : defaultValue;
    }

    public void clearPlayer(UUID playerUuid) {
        // A null UUID clears the local player's data.
        playerData.remove(normalize(playerUuid));
    }

    public void clear() {
        playerData.clear();
    }
}
