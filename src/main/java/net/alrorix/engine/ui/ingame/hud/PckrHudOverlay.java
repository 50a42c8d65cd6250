/*
 * Describes one HUD overlay as an immutable value built through the nested Builder: id, topology,
 * layer, anchor, offset, size, a visibility predicate and a render callback. build() copies the
 * builder's fields into a new overlay, fills in defaults for any reference left null, and then
 * hands the overlay to an optional onBuild consumer. isVisible and render call the stored
 * functions each time they run, so visibility and drawing can change from frame to frame without
 * rebuilding.
 */
package net.alrorix.engine.ui.ingame.hud;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.alrorix.engine.ui.ingame.PckrUiTopology;
import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;
import net.alrorix.engine.ui.ingame.layout.PckrAnchor;

/**
 * Declarative builder representing a custom overlay drawn directly on top of the game HUD.
 */
public class PckrHudOverlay {
    private final String id;
    private final PckrUiTopology topology;
    private final PckrHudLayer layer;
    private final PckrAnchor anchor;
    private final int offsetX;
    private final int offsetY;
    private final int width;
    private final int height;
    private final BooleanSupplier visiblePredicate;
    private final BiConsumer<PckrRenderBridge, Float> renderCallback;

    private PckrHudOverlay(Builder builder) {
        // The id is only checked here, so a null id given to the builder fails at build() with a
        // NullPointerException rather than when the builder is created.
        this.id = Objects.requireNonNull(builder.id, "id cannot be null");
        // The builder starts with these same defaults, but its setters accept null, so the
        // fallbacks are applied again here.
        this.topology = builder.topology != null ? builder.topology : PckrUiTopology.CLIENT_ONLY;
        this.layer = builder.layer != null ? builder.layer : PckrHudLayer.STATUS_BARS;
        this.anchor = builder.anchor != null ? builder.anchor : PckrAnchor.TOP_LEFT;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.width = builder.width;
        this.height = builder.height;
        // With no predicate the overlay is always visible.
        this.visiblePredicate = builder.visiblePredicate != null ? builder.visiblePredicate : () -> true;
        // May stay null, in which case render draws nothing.
        this.renderCallback = builder.renderCallback;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    /**
     * Creates a builder whose callback receives the overlay once it has been built.
     */
    public static Builder builder(String id, Consumer<PckrHudOverlay> onBuild) {
        return new Builder(id, onBuild);
    }

    public String getId() {
        return id;
    }

    public PckrUiTopology getTopology() {
        return topology;
    }

    public PckrHudLayer getLayer() {
        return layer;
    }

    public PckrAnchor getAnchor() {
        return anchor;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVisible() {
        return visiblePredicate.getAsBoolean();
    }

    public void render(PckrRenderBridge bridge, float partialTick) {
        if (renderCallback != null) {
            // partialTick is boxed to Float to fit the BiConsumer.
            renderCallback.accept(bridge, partialTick);
        }
    }

    public static class Builder {
        private final String id;
        private final Consumer<PckrHudOverlay> onBuild;
        private PckrUiTopology topology = PckrUiTopology.CLIENT_ONLY;
        private PckrHudLayer layer = PckrHudLayer.STATUS_BARS;
        private PckrAnchor anchor = PckrAnchor.TOP_LEFT;
        private int offsetX = 0;
        private int offsetY = 0;
        /**
         * Size stays 0 by 0 unless size() is called.
         */
        private int width = 0;
        private int height = 0;
        private BooleanSupplier visiblePredicate;
        private BiConsumer<PckrRenderBridge, Float> renderCallback;

        public Builder(String id) {
            this(id, null);
        }

        public Builder(String id, Consumer<PckrHudOverlay> onBuild) {
            this.id = id;
            this.onBuild = onBuild;
        }

        public Builder topology(PckrUiTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder layer(PckrHudLayer layer) {
            this.layer = layer;
            return this;
        }

        public Builder anchor(PckrAnchor anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder offset(int x, int y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder visibleWhen(BooleanSupplier visiblePredicate) {
            this.visiblePredicate = visiblePredicate;
            return this;
        }

        public Builder render(BiConsumer<PckrRenderBridge, Float> renderCallback) {
            this.renderCallback = renderCallback;
            return this;
        }

        public PckrHudOverlay build() {
            PckrHudOverlay overlay = new PckrHudOverlay(this);
            // Runs after construction and before the return, once per build() call, so building
            // twice from one builder gives two distinct overlays and two callback calls.
            if (onBuild != null) {
                onBuild.accept(overlay);
            }
            return overlay;
        }
    }
}
