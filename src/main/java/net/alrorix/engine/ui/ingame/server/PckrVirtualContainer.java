package net.alrorix.engine.ui.ingame.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Server-authoritative container (virtual GUI) for server-side menus.
 * 
 * The server holds the container state (slots, title, rows) and runs the
 * slot callbacks when a click is reported.
 * 
 * Design:
 * - Fluent builder API with method chaining
 * - Callback-driven actions (server defines what happens on click)
 * - Lockable slots
 * - Customizable titles and dimensions
 * 
 * Example:
 * <pre>
 * PckrVirtualContainer shop = PckrVirtualContainer.builder("shop:weapons")
 *     .title("Weapon Shop")
 *     .rows(3)  // 3 rows × 9 cols = 27 slots
 *     .setSlot(0, "minecraft:diamond_sword", "Diamond Sword", playerUuid -> {
 *         // Click handler for the clicking player
 *     })
 *     .fillEmpty("minecraft:gray_stained_glass_pane")  // Padding
 *     .build();
 * </pre>
 */
public class PckrVirtualContainer {

    private final String id;
    private final String title;
    private final int rows;
    /**
     * Concurrent map so clicks and reads may arrive from several threads; contents are only filled
     * in the constructor.
     */
    private final Map<Integer, VirtualSlot> slots = new ConcurrentHashMap<>();

    /**
     * Represents a single slot in the virtual container.
     * @param index Slot number (0-53 for 6-row chest)
     * @param itemId Item identifier (e.g., "minecraft:diamond_sword")
     * @param displayItem Optional object to display (null for default)
     * @param title Custom slot title (optional)
     * @param clickCallback Function called when player clicks this slot (null if read-only)
     * @param locked Whether the slot is locked
     */
    public record VirtualSlot(
        int index,
        String itemId,
        Object displayItem,
        String title,
        Consumer<UUID> clickCallback,  // UUID: player who clicked
        boolean locked
    ) {}

    /**
     * Builder for constructing virtual containers.
     */
    public static class Builder {
        private final String id;
        private String title = "Container";
        /**
         * Default gives 27 slots when rows is never called.
         */
        private int rows = 3;
        /**
         * Keys are slot indexes and are not checked against rows, so indexes past rows * 9 or
         * negative are kept as given.
         */
        private final Map<Integer, VirtualSlot> slots = new HashMap<>();

        public Builder(String id) {
            this.id = id;
        }

        /**
         * Set the container title (displayed in UI).
         * @param title Container title
         * @return This builder for chaining
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the number of rows (clamped to 1-6).
         * Each row has 9 columns: total slots = rows * 9
         * @param rows Number of rows (1-6)
         * @return This builder for chaining
         */
        public Builder rows(int rows) {
            // Out-of-range values are clamped rather than rejected: 0 becomes 1 and 10 becomes 6.
            this.rows = Math.max(1, Math.min(6, rows));
            return this;
        }

        /**
         * Set a locked slot with item and click handler.
         * @param index Slot index (0-53)
         * @param itemId Item identifier
         * @param title Optional custom title
         * @param clickCallback Callback when player clicks (receives player UUID)
         * @return This builder for chaining
         */
        public Builder setSlot(int index, String itemId, String title, Consumer<UUID> clickCallback) {
            // Always marks the slot locked; setting the same index again replaces the previous
            // slot, including one created by fillEmpty.
            slots.put(index, new VirtualSlot(index, itemId, null, title, clickCallback, true));
            return this;
        }

        /**
         * Set a locked slot with custom item display; the item id is the display item's string form.
         * @param index Slot index
         * @param displayItem Custom item (ItemStack or similar)
         * @param clickCallback Callback when player clicks
         * @return This builder for chaining
         */
        public Builder setSlot(int index, Object displayItem, Consumer<UUID> clickCallback) {
            // Null display item gives the item id "unknown" with a null display object.
            slots.put(index, new VirtualSlot(index, displayItem != null ? displayItem.toString() : "unknown", displayItem, null, clickCallback, true));
            return this;
        }

        /**
         * Fill all empty slots with padding item.
         * @param fillItemId Item identifier for padding (e.g., "minecraft:gray_stained_glass_pane")
         * @return This builder for chaining
         */
        public Builder fillEmpty(String fillItemId) {
            // Uses the row count at call time, so call rows before fillEmpty; calling rows
            // afterwards does not add or remove padding, e.g. fillEmpty at 3 rows then rows(6)
            // leaves slots 27-53 empty.
            int totalSlots = rows * 9;
            for (int i = 0; i < totalSlots; i++) {
                // Only gaps are padded, so slots set earlier keep their items and callbacks.
                if (!slots.containsKey(i)) {
                    // Padding has a single-space title and no callback, so clicks on it report
                    // false.
                    slots.put(i, new VirtualSlot(i, fillItemId, null, " ", null, true));
                }
            }
            return this;
        }

        /**
         * Fill all empty slots with the given item, or a gray glass pane if it is null.
         * @param fillItem Padding item; its string form is used as the item id
         * @return This builder for chaining
         */
        public Builder fillEmpty(Object fillItem) {
            // Only a null argument falls back to the gray pane; any other object is used through
            // its toString.
            return fillEmpty(fillItem != null ? fillItem.toString() : "minecraft:gray_stained_glass_pane");
        }

        /**
         * Build the virtual container.
         * @return Constructed PckrVirtualContainer
         */
        public PckrVirtualContainer build() {
            return new PckrVirtualContainer(this);
        }
    }

    private PckrVirtualContainer(Builder builder) {
        // The id is only checked here, so a null id fails at build time rather than when the
        // builder is created.
        this.id = Objects.requireNonNull(builder.id, "id cannot be null");
        // A null title set through the builder falls back to the same default as an unset one.
        this.title = builder.title != null ? builder.title : "Container";
        // Clamped again even though rows already clamps, keeping the 1-6 range as a rule of the
        // container itself.
        this.rows = Math.max(1, Math.min(6, builder.rows));
        // Copies the builder's slots, so changing the builder after build does not affect this
        // container.
        this.slots.putAll(builder.slots);
    }

    /**
     * Create a new builder for constructing a virtual container.
     * @param id Unique container identifier
     * @return Builder instance for method chaining
     */
    public static Builder builder(String id) {
        return new Builder(id);
    }

    /**
     * Get the container ID.
     * @return Container identifier
     */
    public String getId() {
        return id;
    }

    /**
     * Get the container title.
     * @return Title displayed in UI
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the number of rows.
     * @return Row count (1-6)
     */
    public int getRows() {
        return rows;
    }

    /**
     * Get total slot count.
     * @return rows * 9
     */
    public int getSize() {
        // Always between 9 and 54 because rows is kept in 1-6.
        return rows * 9;
    }

    /**
     * Get item ID at a slot.
     * @param slotIndex Slot number (0-53)
     * @return Item ID or null if empty/invalid
     */
    public String getSlotItem(int slotIndex) {
        VirtualSlot slot = slots.get(slotIndex);
        return slot != null ? slot.itemId() : null;
    }

    /**
     * Check if a slot is locked.
     * @param slotIndex Slot number
     * @return true if slot is locked
     */
    public boolean isSlotLocked(int slotIndex) {
        VirtualSlot slot = slots.get(slotIndex);
        // Unset indexes report unlocked, while every slot the builder creates is locked.
        return slot != null && slot.locked();
    }

    /**
     * Handle a player click on a slot.
     * @param playerUuid The player who clicked
     * @param slotIndex The slot clicked
     * @return true if the slot had a click callback and it was run
     */
    public boolean handleClick(UUID playerUuid, int slotIndex) {
        VirtualSlot slot = slots.get(slotIndex);
        // Unset slots and slots without a callback both return false, so the caller cannot tell
        // them apart.
        if (slot != null && slot.clickCallback() != null) {
            // Runs on the caller's thread; an exception from the callback propagates and true is
            // not returned.
            slot.clickCallback().accept(playerUuid);
            return true;
        }
        return false;
    }
}
