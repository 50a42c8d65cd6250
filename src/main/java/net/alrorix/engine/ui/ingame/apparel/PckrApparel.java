/*
 * Wraps the apparel registry singleton with calls keyed by slot objects instead of slot ids. A
 * null slot turns writes into no-ops and makes reads return false, 0 or null. The overloads
 * without a player UUID pass null, which the registry and its data ledger map to the local-player
 * UUID.
 */
package net.alrorix.engine.ui.ingame.apparel;

import java.util.UUID;

import net.alrorix.engine.ui.ingame.hud.PckrHudOverlay;

/**
 * API Facade for the Apparel & Cosmetic Handler.
 */
public final class PckrApparel {

    private PckrApparel() {}

    public static PckrApparelSlot registerSlot(PckrApparelSlot slot) {
        PckrApparelRegistry.getInstance().registerSlot(slot);
        return slot;
    }

    public static void registerCosmeticLayer(PckrApparelCosmeticLayer layer) {
        PckrApparelRegistry.getInstance().registerCosmeticLayer(layer);
    }

    /**
     * A null itemStack removes the entry but still fires the slot's onEquip callback with null,
     * because the registry handles both cases.
     */
    public static void equip(UUID playerUuid, PckrApparelSlot slot, Object itemStack) {
        if (slot != null) {
            PckrApparelRegistry.getInstance().equipItem(playerUuid, slot.getId(), itemStack);
        }
    }

    /**
     * onUnequip only fires if the player actually had an item in the slot.
     */
    public static void unequip(UUID playerUuid, PckrApparelSlot slot) {
        if (slot != null) {
            PckrApparelRegistry.getInstance().unequipItem(playerUuid, slot.getId());
        }
    }

    public static boolean isEquipped(PckrApparelSlot slot) {
        return slot != null && PckrApparelRegistry.getInstance().isEquipped(null, slot.getId());
    }

    public static boolean isEquipped(UUID playerUuid, PckrApparelSlot slot) {
        return slot != null && PckrApparelRegistry.getInstance().isEquipped(playerUuid, slot.getId());
    }

    public static Object getEquippedItem(UUID playerUuid, PckrApparelSlot slot) {
        return slot != null ? PckrApparelRegistry.getInstance().getEquippedItem(playerUuid, slot.getId()) : null;
    }

    // ── Data API ────────────────────────────────────────────────────────────

    public static void setEquippedDataInt(UUID playerUuid, PckrApparelSlot slot, String key, int value) {
        if (slot != null) {
            PckrApparelRegistry.getInstance().getDataLedger().setInt(playerUuid, slot.getId(), key, value);
        }
    }

    public static void setEquippedDataInt(PckrApparelSlot slot, String key, int value) {
        setEquippedDataInt(null, slot, key, value);
    }

    /**
     * Returns 0 for a null slot, a missing key, or a stored value that is not a Number, such as a
     * string.
     */
    public static int getEquippedDataInt(PckrApparelSlot slot, String key) {
        return slot != null ? PckrApparelRegistry.getInstance().getDataLedger().getInt(null, slot.getId(), key, 0) : 0;
    }

    public static int getEquippedDataInt(UUID playerUuid, PckrApparelSlot slot, String key) {
        return slot != null ? PckrApparelRegistry.getInstance().getDataLedger().getInt(playerUuid, slot.getId(), key, 0) : 0;
    }

    // ── HUD Integration ─────────────────────────────────────────────────────

    /**
     * Convenience to bind an HUD overlay's visibility to a slot's equipped state.
     */
    public static PckrHudOverlay.Builder bindHudOverlay(PckrApparelSlot slot, String overlayId) {
        // The visibility check asks about the local player's slot each time the supplier is
        // evaluated, not at bind time. This uses the builder without the registration callback
        // that PckrInGameUi.registerHudOverlay passes.
        return PckrHudOverlay.builder(overlayId)
                .visibleWhen(() -> PckrApparel.isEquipped(slot));
    }
}
