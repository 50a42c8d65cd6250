/*
 * Holds per-slot rules for a screen with a fixed slot count and answers insert and stack-size
 * checks against them. Slot definitions are registered by index into a concurrent map. Every check
 * first validates the index. A slot with no definition falls back to permissive defaults: any item
 * may go in, up to 64 per stack.
 */
package net.alrorix.engine.ui.ingame.common;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class PckrScreenHandlerBridge {
    private final String handlerId;
    private final int totalSlots;
    /**
     * Keyed by slot index, so registering the same index twice replaces the earlier definition.
     */
    private final Map<Integer, PckrSlotDefinition> slotDefinitions = new ConcurrentHashMap<>();

    public PckrScreenHandlerBridge(String handlerId, int totalSlots) {
        this.handlerId = Objects.requireNonNull(handlerId, "handlerId cannot be null");
        // A negative slot count becomes 0, and then no index is valid.
        this.totalSlots = Math.max(0, totalSlots);
    }

    public static PckrScreenHandlerBridge of(String handlerId, int totalSlots) {
        return new PckrScreenHandlerBridge(handlerId, totalSlots);
    }

    public String getHandlerId() { return handlerId; }
    public int getTotalSlots() { return totalSlots; }

    /**
     * An out-of-range index or a null definition is ignored without any error, so callers cannot
     * tell whether the registration took effect.
     */
    public void registerSlot(int index, PckrSlotDefinition definition) {
        if (index >= 0 && index < totalSlots && definition != null) {
            this.slotDefinitions.put(index, definition);
        }
    }

    public PckrSlotDefinition getSlotDefinition(int index) {
        return this.slotDefinitions.get(index);
    }

    public boolean isValidSlotIndex(int slotIndex) {
        return slotIndex >= 0 && slotIndex < totalSlots;
    }

    public boolean isSlotLocked(int slotIndex) {
        PckrSlotDefinition def = this.slotDefinitions.get(slotIndex);
        return def != null && def.isLocked();
    }

    /**
     * Checks run in this order: an invalid index gives false, an undefined slot gives true, a
     * locked slot gives false, and otherwise the definition's item filter decides.
     */
    public boolean canInsert(int slotIndex, String itemId, Object itemStack) {
        if (!isValidSlotIndex(slotIndex)) return false;
        PckrSlotDefinition def = this.slotDefinitions.get(slotIndex);
        if (def == null) return true;
        if (def.isLocked()) return false;
        return def.allowsItem(itemId, itemStack);
    }

    /**
     * The result is always in 0..max, with 64 as the default max. For example, count 100 in a slot
     * whose max is 16 gives 16, and count -5 gives 0.
     */
    public int clampStackSize(int slotIndex, int count) {
        if (!isValidSlotIndex(slotIndex)) return Math.max(0, Math.min(64, count));
        PckrSlotDefinition def = this.slotDefinitions.get(slotIndex);
        int max = (def != null) ? def.getMaxStackSize() : 64;
        return Math.max(0, Math.min(max, count));
    }
}
