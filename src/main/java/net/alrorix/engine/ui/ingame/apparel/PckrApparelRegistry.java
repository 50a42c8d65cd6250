/*
 * Keeps the process-wide apparel state: slots by id, cosmetic layers grouped by slot id, each
 * player's equipped item per slot, and its own data ledger. Registration methods are synchronized,
 * while equip and lookup calls rely on the concurrent maps. Equip and unequip only act on
 * registered slot ids, and they call back into the slot so its onEquip or onUnequip hooks fire.
 * Null player UUIDs are mapped to the local-player UUID throughout.
 */
package net.alrorix.engine.ui.ingame.apparel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry for Apparel slots, cosmetic layers, and player equipped item tracking.
 */
public class PckrApparelRegistry {

    public static final UUID LOCAL_PLAYER_UUID = PckrApparelDataLedger.LOCAL_PLAYER_UUID;

    /**
     * Eagerly created singleton that the apparel facade reaches through getInstance.
     */
    private static final PckrApparelRegistry INSTANCE = new PckrApparelRegistry();
    public static PckrApparelRegistry getInstance() { return INSTANCE; }

    private final Map<String, PckrApparelSlot> slotsById = new ConcurrentHashMap<>();
    private final Map<String, List<PckrApparelCosmeticLayer>> layersBySlot = new ConcurrentHashMap<>();

    /** Map UUID -> SlotId -> equipped item */
    private final Map<UUID, Map<String, Object>> equippedByPlayer = new ConcurrentHashMap<>();

    /** Per-player slot data ledger associated with this registry */
    private final PckrApparelDataLedger dataLedger = new PckrApparelDataLedger();

    private UUID normalize(UUID playerUuid) {
        return playerUuid != null ? playerUuid : LOCAL_PLAYER_UUID;
    }

    /**
     * Synchronization makes the duplicate check and the put one step, so two concurrent
     * registrations of the same id cannot both succeed.
     */
    public synchronized void registerSlot(PckrApparelSlot slot) {
        Objects.requireNonNull(slot, "slot cannot be null");
        if (slotsById.containsKey(slot.getId())) {
            throw new IllegalArgumentException("Apparel slot with ID '" + slot.getId() + "' is already registered");
        }
        slotsById.put(slot.getId(), slot);
    }

    public synchronized void registerCosmeticLayer(PckrApparelCosmeticLayer layer) {
        Objects.requireNonNull(layer, "layer cannot be null");
        // The per-slot lists are copy-on-write, so readers iterate a snapshot while layers are
        // added.
        layersBySlot.computeIfAbsent(layer.getSlotId(), k -> new CopyOnWriteArrayList<>()).add(layer);
    }

    public PckrApparelSlot getSlot(String id) {
        return id != null ? slotsById.get(id) : null;
    }

    public Collection<PckrApparelSlot> getAllSlots() {
        // The view is live: slots registered later appear in it, but callers cannot modify it.
        return Collections.unmodifiableCollection(slotsById.values());
    }

    public List<PckrApparelCosmeticLayer> getLayers(String slotId) {
        if (slotId == null) return List.of();
        List<PckrApparelCosmeticLayer> layers = layersBySlot.get(slotId);
        // Unregistered slots return an immutable empty list. Registered slots return a read-only
        // view of the internal list.
        return layers != null ? Collections.unmodifiableList(layers) : List.of();
    }

    public PckrApparelDataLedger getDataLedger() {
        return dataLedger;
    }

    // ── State Management ────────────────────────────────────────────────────

    public void equipItem(UUID playerUuid, String slotId, Object itemStack) {
        if (slotId == null) return;
        PckrApparelSlot slot = slotsById.get(slotId);
        if (slot != null) {
            UUID id = normalize(playerUuid);
            // ConcurrentHashMap refuses null values, so a null item is stored as the absence of an
            // entry.
            if (itemStack != null) {
                // An item already in the slot is overwritten without onUnequip firing for it.
                equippedByPlayer.computeIfAbsent(id, u -> new ConcurrentHashMap<>()).put(slotId, itemStack);
            } else {
                Map<String, Object> playerSlots = equippedByPlayer.get(id);
                if (playerSlots != null) {
                    playerSlots.remove(slotId);
                }
            }
            // onEquip fires in both branches, so listeners may receive a null item; the player
            // argument is the normalized UUID.
            slot.notifyEquip(id, itemStack);
        }
    }

    public void unequipItem(UUID playerUuid, String slotId) {
        if (slotId == null) return;
        // Unknown slot ids are ignored silently, as in equipItem.
        PckrApparelSlot slot = slotsById.get(slotId);
        if (slot != null) {
            UUID id = normalize(playerUuid);
            Map<String, Object> playerSlots = equippedByPlayer.get(id);
            if (playerSlots != null) {
                Object removed = playerSlots.remove(slotId);
                // Unequipping an empty slot is a no-op with no callback.
                if (removed != null) {
                    slot.notifyUnequip(id, removed);
                }
            }
        }
    }

    public Object getEquippedItem(UUID playerUuid, String slotId) {
        if (slotId == null) return null;
        // Lookups don't require the slot to be registered; an unknown id just finds nothing.
        Map<String, Object> playerSlots = equippedByPlayer.get(normalize(playerUuid));
        return playerSlots != null ? playerSlots.get(slotId) : null;
    }

    public boolean isEquipped(UUID playerUuid, String slotId) {
        return getEquippedItem(playerUuid, slotId) != null;
    }

    /**
     * Resets everything, including the shared data ledger, after which slot ids can be registered
     * again.
     */
    public void clear() {
        slotsById.clear();
        layersBySlot.clear();
        equippedByPlayer.clear();
        dataLedger.clear();
    }
}
