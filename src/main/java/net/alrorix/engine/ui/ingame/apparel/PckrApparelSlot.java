/*
 * Describes one equipable slot, built through its nested Builder, whose settings the private
 * constructor copies and fills with defaults. Fields are final and the tags are copied into an
 * immutable set, so later builder changes don't affect a built slot. The registry calls
 * notifyEquip and notifyUnequip on it when items change.
 */
package net.alrorix.engine.ui.ingame.apparel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import net.alrorix.engine.ui.ingame.PckrUiTopology;

/**
 * Defines an equipable slot (e.g. Head, Chest, Trinket).
 * Players, icons and item stacks are plain Object values here.
 */
public class PckrApparelSlot {

    private final String id;
    private final String displayName;
    private final Object icon;

    private final Set<String> acceptedTags;
    private final PckrUiTopology topology;
    private final int maxStackSize; // clamped to 1..64

    private final BiConsumer<Object, Object> onEquip;   // (player, itemStack)
    private final BiConsumer<Object, Object> onUnequip; // (player, itemStack)

    private PckrApparelSlot(Builder builder) {
        // The builder accepts a null id; it is only rejected here, at build time.
        this.id = Objects.requireNonNull(builder.id, "slot id cannot be null");
        this.displayName = builder.displayName != null ? builder.displayName : builder.id;
        this.icon = builder.icon;
        // Set.copyOf throws NullPointerException if a null tag was added.
        this.acceptedTags = Set.copyOf(builder.acceptedTags);
        // Passing null to topology() restores the DUAL_SYNC default.
        this.topology = builder.topology != null ? builder.topology : PckrUiTopology.DUAL_SYNC;
        this.maxStackSize = builder.maxStackSize;
        this.onEquip = builder.onEquip;
        this.onUnequip = builder.onUnequip;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public Object getIcon() { return icon; }
    public Set<String> getAcceptedTags() { return acceptedTags; }
    public PckrUiTopology getTopology() { return topology; }
    public int getMaxStackSize() { return maxStackSize; }

    public boolean acceptsItem(String itemId) {
        // An empty tag set means the slot accepts every item; otherwise the id must match a tag
        // exactly.
        if (acceptedTags.isEmpty()) return true;
        return acceptedTags.contains(itemId);
    }

    /**
     * Hooks are optional, and without one this does nothing. When the registry calls it, player is
     * the normalized UUID and itemStack may be null.
     */
    public void notifyEquip(Object player, Object itemStack) {
        if (onEquip != null) {
            onEquip.accept(player, itemStack);
        }
    }

    public void notifyUnequip(Object player, Object itemStack) {
        if (onUnequip != null) {
            onUnequip.accept(player, itemStack);
        }
    }

    public static class Builder {
        private final String id;
        private String displayName;
        private Object icon;
        private final Set<String> acceptedTags = new HashSet<>();
        private PckrUiTopology topology = PckrUiTopology.DUAL_SYNC;
        private int maxStackSize = 1;
        private BiConsumer<Object, Object> onEquip;
        private BiConsumer<Object, Object> onUnequip;

        public Builder(String id) { this.id = id; }

        public Builder displayName(String displayName) { this.displayName = displayName; return this; }
        public Builder icon(Object icon) { this.icon = icon; return this; }
        public Builder acceptedTags(String... tags) {
            // Tags accumulate across calls; a null array is ignored.
            if (tags != null) Collections.addAll(acceptedTags, tags);
            return this;
        }
        public Builder topology(PckrUiTopology topology) { this.topology = topology; return this; }
        /**
         * Clamps into range, so 0 becomes 1 and 100 becomes 64.
         */
        public Builder maxStackSize(int maxStackSize) { this.maxStackSize = Math.max(1, Math.min(64, maxStackSize)); return this; }
        public Builder onEquip(BiConsumer<Object, Object> onEquip) { this.onEquip = onEquip; return this; }
        public Builder onUnequip(BiConsumer<Object, Object> onUnequip) { this.onUnequip = onUnequip; return this; }

        public PckrApparelSlot build() {
            return new PckrApparelSlot(this);
        }
    }
}
