/*
 * Describes one screen change: the target screen class name, the kind of operation, an optional
 * selector, an anchor with offsets, frame growth, a layout node, the components to add and an open
 * callback. Instances are made only through Builder. Its fluent setters collect state, and build()
 * runs the private constructor, which checks required fields and fills defaults. build() then
 * hands the new patch to an optional onBuild consumer. The patch itself draws nothing, and
 * notifyOpen only forwards a context to the callback.
 */
package net.alrorix.engine.ui.ingame.patch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.alrorix.engine.ui.ingame.PckrUiTopology;
import net.alrorix.engine.ui.ingame.component.PckrInGameComponent;
import net.alrorix.engine.ui.ingame.component.PckrNineSlicePanel;
import net.alrorix.engine.ui.ingame.component.PckrSlotWidget;
import net.alrorix.engine.ui.ingame.layout.PckrAnchor;
import net.alrorix.engine.ui.ingame.layout.PckrLayoutNode;

/**
 * Runtime screen mutation model.
 */
public class PckrScreenPatch {
    private final String id;
    private final String targetScreenClassName;
    private final PckrUiTopology topology;
    private final PatchOperation operation;
    private final PckrScreenSelector selector;
    private final PckrAnchor anchor;
    private final int offsetX;
    private final int offsetY;
    private final int expandWidth;
    private final int expandHeight;
    private final PckrLayoutNode layoutNode;
    private final List<PckrInGameComponent> components;
    private final Consumer<PckrScreenContext> onOpen;

    public enum PatchOperation {
        APPEND,
        INSERT_AFTER,
        INSERT_BEFORE,
        REPLACE,
        OVERLAY,
        EXPAND_FRAME,
        APPEND_SLOT
    }

    /**
     * id and target class name must be set or a NullPointerException with the given message is
     * thrown. Topology, operation and anchor fall back to defaults because the Builder setters
     * accept null.
     */
    private PckrScreenPatch(Builder builder) {
        this.id = Objects.requireNonNull(builder.id, "id cannot be null");
        this.targetScreenClassName = Objects.requireNonNull(builder.targetScreenClassName, "targetScreenClassName cannot be null");
        this.topology = builder.topology != null ? builder.topology : PckrUiTopology.CLIENT_ONLY;
        this.operation = builder.operation != null ? builder.operation : PatchOperation.APPEND;
        this.selector = builder.selector;
        this.anchor = builder.anchor != null ? builder.anchor : PckrAnchor.CENTER;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.expandWidth = builder.expandWidth;
        this.expandHeight = builder.expandHeight;
        this.layoutNode = builder.layoutNode;
        // Copies the builder's list into an unmodifiable one, so later builder calls do not change
        // a patch already built. Nulls never reach List.copyOf because the builder drops them.
        this.components = List.copyOf(builder.components);
        this.onOpen = builder.onOpen;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    /**
     * The consumer runs once for every patch this builder builds.
     */
    public static Builder builder(String id, Consumer<PckrScreenPatch> onBuild) {
        return new Builder(id, onBuild);
    }

    public String getId() {
        return id;
    }

    public String getTargetScreenClassName() {
        return targetScreenClassName;
    }

    public PckrUiTopology getTopology() {
        return topology;
    }

    public PatchOperation getOperation() {
        return operation;
    }

    public PckrScreenSelector getSelector() {
        return selector;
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

    public int getExpandWidth() {
        return expandWidth;
    }

    public int getExpandHeight() {
        return expandHeight;
    }

    public PckrLayoutNode getLayoutNode() {
        return layoutNode;
    }

    public List<PckrInGameComponent> getComponents() {
        return components;
    }

    /**
     * Does nothing when no open callback was set.
     */
    public void notifyOpen(PckrScreenContext ctx) {
        if (onOpen != null) {
            onOpen.accept(ctx);
        }
    }

    /**
     * Each operation shortcut overwrites the operation but keeps earlier components. For example,
     * insertAfter(a) then replace(b) gives REPLACE with components [a, b]. The builder can be
     * reused, and every build() makes a new patch from its current state.
     */
    public static class Builder {
        private String id;
        private String targetScreenClassName;
        private final Consumer<PckrScreenPatch> onBuild;
        private PckrUiTopology topology = PckrUiTopology.CLIENT_ONLY;
        private PatchOperation operation = PatchOperation.APPEND;
        private PckrScreenSelector selector;
        private PckrAnchor anchor = PckrAnchor.CENTER;
        private int offsetX = 0;
        private int offsetY = 0;
        private int expandWidth = 0;
        private int expandHeight = 0;
        private PckrLayoutNode layoutNode;
        private final List<PckrInGameComponent> components = new ArrayList<>();
        private Consumer<PckrScreenContext> onOpen;

        public Builder(String id) {
            this(id, null);
        }

        public Builder(String id, Consumer<PckrScreenPatch> onBuild) {
            this.id = id;
            this.onBuild = onBuild;
        }

        /**
         * A null or blank id is ignored, keeping the id given when the builder was made.
         */
        public Builder id(String id) {
            if (id != null && !id.isBlank()) {
                this.id = id;
            }
            return this;
        }

        public Builder targetScreenClass(Class<?> screenClass) {
            // A null class clears the target, so build() will then throw.
            this.targetScreenClassName = screenClass != null ? screenClass.getName() : null;
            return this;
        }

        public Builder targetScreenClassName(String targetScreenClassName) {
            this.targetScreenClassName = targetScreenClassName;
            return this;
        }

        public Builder topology(PckrUiTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder operation(PatchOperation operation) {
            this.operation = operation;
            return this;
        }

        public Builder select(PckrScreenSelector selector) {
            this.selector = selector;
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

        public Builder layout(PckrLayoutNode layoutNode) {
            this.layoutNode = layoutNode;
            return this;
        }

        public Builder addComponent(PckrInGameComponent component) {
            if (component != null) {
                this.components.add(component);
            }
            return this;
        }

        /**
         * The operation is set even when the component is null and nothing is added.
         */
        public Builder insertAfter(PckrInGameComponent component) {
            this.operation = PatchOperation.INSERT_AFTER;
            if (component != null) {
                this.components.add(component);
            }
            return this;
        }

        public Builder insertBefore(PckrInGameComponent component) {
            this.operation = PatchOperation.INSERT_BEFORE;
            if (component != null) {
                this.components.add(component);
            }
            return this;
        }

        public Builder replace(PckrInGameComponent component) {
            this.operation = PatchOperation.REPLACE;
            if (component != null) {
                this.components.add(component);
            }
            return this;
        }

        public Builder appendSlot(PckrSlotWidget slot) {
            this.operation = PatchOperation.APPEND_SLOT;
            if (slot != null) {
                this.components.add(slot);
            }
            return this;
        }

        public Builder overlayPanel(PckrNineSlicePanel panel) {
            this.operation = PatchOperation.OVERLAY;
            if (panel != null) {
                this.components.add(panel);
            }
            return this;
        }

        /**
         * Adds no component; the two deltas are stored exactly as given.
         */
        public Builder expandFrame(int widthDelta, int heightDelta) {
            this.operation = PatchOperation.EXPAND_FRAME;
            this.expandWidth = widthDelta;
            this.expandHeight = heightDelta;
            return this;
        }

        public Builder onOpen(Consumer<PckrScreenContext> onOpen) {
            this.onOpen = onOpen;
            return this;
        }

        /**
         * Validation in the constructor happens first, so onBuild only ever receives a complete
         * patch.
         */
        public PckrScreenPatch build() {
            PckrScreenPatch patch = new PckrScreenPatch(this);
            if (onBuild != null) {
                onBuild.accept(patch);
            }
            return patch;
        }
    }
}
