/*
 * Describes one slot as an immutable set of values: its id, index, stack limit and locked flag, an
 * item filter, and equip/unequip callbacks. Instances come only from the nested Builder. build()
 * replaces any unset filter or callback with an accept-all or no-op default, so the query and
 * notify methods never meet a null function.
 */
package net.alrorix.engine.ui.ingame.common;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

public class PckrSlotDefinition {
    private final String id;
    private final int index;
    private final int maxStackSize;
    private final boolean locked;
    private final BiPredicate<String, Object> itemFilter;
    private final Consumer<Object> onEquip;
    private final Consumer<Object> onUnequip;

    private PckrSlotDefinition(Builder builder) {
        // The id is only checked here, so a null id passes builder() and fails with a
        // NullPointerException at build().
        this.id = Objects.requireNonNull(builder.id, "slot id cannot be null");
        this.index = builder.index;
        this.maxStackSize = builder.maxStackSize;
        this.locked = builder.locked;
        // With no filter set, every item is allowed.
        this.itemFilter = (builder.itemFilter != null) ? builder.itemFilter : (id, stack) -> true;
        this.onEquip = (builder.onEquip != null) ? builder.onEquip : stack -> {};
        this.onUnequip = (builder.onUnequip != null) ? builder.onUnequip : stack -> {};
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String getId() { return id; }
    public int getIndex() { return index; }
    public int getMaxStackSize() { return maxStackSize; }
    public boolean isLocked() { return locked; }

    public boolean allowsItem(String itemId, Object stack) {
        return itemFilter.test(itemId, stack);
    }

    /**
     * Calls the equip callback on the caller's thread. An exception thrown by the callback
     * propagates to the caller.
     */
    public void notifyEquip(Object stack) {
        onEquip.accept(stack);
    }

    public void notifyUnequip(Object stack) {
        onUnequip.accept(stack);
    }

    public static class Builder {
        private final String id;
        /**
         * Index is stored as given, with no range check against any screen's slot count.
         */
        private int index = 0;
        /**
         * The default of 64 matches the fallback limit that the screen handler uses for slots
         * without a definition.
         */
        private int maxStackSize = 64;
        private boolean locked = false;
        private BiPredicate<String, Object> itemFilter;
        private Consumer<Object> onEquip;
        private Consumer<Object> onUnequip;

        public Builder(String id) {
            this.id = id;
        }

        public Builder index(int index) { this.index = index; return this; }
        /**
         * Clamps the limit to 1..64. For example, 0 becomes 1 and 100 becomes 64.
         */
        public Builder maxStackSize(int maxStackSize) { this.maxStackSize = Math.max(1, Math.min(maxStackSize, 64)); return this; }
        public Builder locked(boolean locked) { this.locked = locked; return this; }
        public Builder itemFilter(BiPredicate<String, Object> filter) { this.itemFilter = filter; return this; }
        public Builder onEquip(Consumer<Object> onEquip) { this.onEquip = onEquip; return this; }
        public Builder onUnequip(Consumer<Object> onUnequip) { this.onUnequip = onUnequip; return this; }

        public PckrSlotDefinition build() {
            return new PckrSlotDefinition(this);
        }
    }
}
