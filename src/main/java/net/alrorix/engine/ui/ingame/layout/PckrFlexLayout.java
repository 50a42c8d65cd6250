/*
 * Holds a container node for flex layout: box-model settings, flex options and an ordered list of
 * child nodes. On computeLayout it places itself and hands the area inside its padding to a fresh
 * PckrFlexSolver, which positions each child and calls that child's own computeLayout. Plain
 * components are wrapped in a private leaf node that copies the solver's result back into the
 * component through setBounds. Every setter and add marks the node dirty and computeLayout clears
 * the flag, but computeLayout recomputes whether or not the flag is set.
 */
package net.alrorix.engine.ui.ingame.layout;

import java.util.ArrayList;
import java.util.List;

import net.alrorix.engine.ui.ingame.component.PckrInGameComponent;

/**
 * A composite layout node implementation representing the flexbox container.
 */
public class PckrFlexLayout implements PckrLayoutNode {
    private final String id;
    private final PckrBoxModel boxModel = new PckrBoxModel();
    /**
     * Order here is layout order along the main axis; reverse directions walk it from the end.
     */
    private final List<PckrLayoutNode> children = new ArrayList<>();

    private PckrFlexSolver.Direction direction = PckrFlexSolver.Direction.ROW;
    private PckrFlexSolver.JustifyContent justifyContent = PckrFlexSolver.JustifyContent.FLEX_START;
    private PckrFlexSolver.AlignItems alignItems = PckrFlexSolver.AlignItems.FLEX_START;
    private int spacing = 0;

    /**
     * Starts true so a new layout reports that it needs computing.
     */
    private boolean dirty = true;
    private int computedX;
    private int computedY;
    private int computedWidth;
    private int computedHeight;

    public PckrFlexLayout(String id) {
        this.id = id;
    }

    /**
     * Both factories use a fixed id, so every row made here shares the id flex_row and every
     * column shares flex_col.
     */
    public static PckrFlexLayout row() {
        return new PckrFlexLayout("flex_row").direction(PckrFlexSolver.Direction.ROW);
    }

    public static PckrFlexLayout column() {
        return new PckrFlexLayout("flex_col").direction(PckrFlexSolver.Direction.COLUMN);
    }

    public PckrFlexLayout direction(PckrFlexSolver.Direction direction) {
        this.direction = direction;
        this.markDirty();
        return this;
    }

    public PckrFlexLayout justifyContent(PckrFlexSolver.JustifyContent justifyContent) {
        this.justifyContent = justifyContent;
        this.markDirty();
        return this;
    }

    public PckrFlexLayout alignItems(PckrFlexSolver.AlignItems alignItems) {
        this.alignItems = alignItems;
        this.markDirty();
        return this;
    }

    public PckrFlexLayout spacing(int spacing) {
        this.spacing = spacing;
        this.markDirty();
        return this;
    }

    public PckrFlexLayout size(int width, int height) {
        this.boxModel.setSize(width, height);
        this.markDirty();
        return this;
    }

    public PckrFlexLayout margin(int top, int right, int bottom, int left) {
        this.boxModel.setMargin(top, right, bottom, left);
        this.markDirty();
        return this;
    }

    public PckrFlexLayout padding(int top, int right, int bottom, int left) {
        this.boxModel.setPadding(top, right, bottom, left);
        this.markDirty();
        return this;
    }

    /**
     * Appends a standard layout node child.
     */
    public PckrFlexLayout add(PckrLayoutNode child) {
        // Null children are skipped and do not mark the node dirty.
        if (child != null) {
            children.add(child);
            this.markDirty();
        }
        return this;
    }

    /**
     * Appends an in-game component child, wrapping it in a terminal layout node.
     */
    public PckrFlexLayout add(PckrInGameComponent component) {
        if (component != null) {
            // The wrapper copies the component's size at this moment into its box model, which the
            // solver uses to space siblings.
            children.add(new ComponentLeafNode(component));
            this.markDirty();
        }
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public PckrInGameComponent getComponent() {
        // Null marks this node as a container rather than a wrapped component.
        return null;
    }

    @Override
    public PckrBoxModel getBoxModel() {
        return boxModel;
    }

    @Override
    public List<PckrLayoutNode> getChildren() {
        // Returns the internal list itself, so changes made through it skip markDirty.
        return children;
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void computeLayout(int parentX, int parentY, int availableWidth, int availableHeight) {
        // Margins move the node's own origin but are not subtracted from the available size below.
        this.computedX = parentX + boxModel.getMarginLeft();
        this.computedY = parentY + boxModel.getMarginTop();

        // Let parent constraints decide size if no explicit size is given
        this.computedWidth = boxModel.getWidth() > 0 ? boxModel.getWidth() : availableWidth;
        // Example: with no explicit size, a parent at (0,0) with 200 by 100 available, margins of
        // 5 left and top, and padding of 10 on every side give a computed position of (5,5) at 200
        // by 100, and the children get origin (15,15) with 180 by 80.
        this.computedHeight = boxModel.getHeight() > 0 ? boxModel.getHeight() : availableHeight;

        // A new solver is built on each pass so it reflects the current direction, justify, align
        // and spacing; the solver clamps a negative spacing to 0.
        PckrFlexSolver solver = new PckrFlexSolver(
                direction, justifyContent, alignItems, spacing
        );

        // Offset content origin by padding and lay children out in the size inside the padding
        solver.layout(this,
                this.computedX + boxModel.getPaddingLeft(),
                this.computedY + boxModel.getPaddingTop(),
                Math.max(0, computedWidth - boxModel.getPaddingLeft() - boxModel.getPaddingRight()),
                Math.max(0, computedHeight - boxModel.getPaddingTop() - boxModel.getPaddingBottom()));

        // Cleared only after the solver has laid out all children.
        this.dirty = false;
    }

    @Override
    public int getComputedX() {
        return computedX;
    }

    @Override
    public int getComputedY() {
        return computedY;
    }

    @Override
    public int getComputedWidth() {
        return computedWidth;
    }

    @Override
    public int getComputedHeight() {
        return computedHeight;
    }

    /**
     * Leaf wrapper to allow standard components to participate in layout nodes.
     */
    private static class ComponentLeafNode implements PckrLayoutNode {
        private final PckrInGameComponent component;
        private final PckrBoxModel boxModel = new PckrBoxModel();
        private boolean dirty = true;
        private int x, y, w, h;

        ComponentLeafNode(PckrInGameComponent component) {
            this.component = component;
            // Initialize box model with component's explicit size hints
            this.boxModel.setSize(component.getWidth(), component.getHeight());
        }

        @Override
        public String getId() {
            return component.getId();
        }

        @Override
        public PckrInGameComponent getComponent() {
            return component;
        }

        @Override
        public PckrBoxModel getBoxModel() {
            return boxModel;
        }

        @Override
        public List<PckrLayoutNode> getChildren() {
            // A leaf has no children, so the solver never goes below it.
            return List.of();
        }

        @Override
        public void markDirty() {
            this.dirty = true;
        }

        @Override
        public boolean isDirty() {
            return dirty;
        }

        @Override
        public void computeLayout(int parentX, int parentY, int availableWidth, int availableHeight) {
            // Assign resolved coordinates and update the terminal widget bounds
            this.x = parentX;
            this.y = parentY;
            // A component with a positive width or height keeps it. The available size, which the
            // solver takes from the box model and may have stretched, is used only for a zero or
            // negative dimension.
            this.w = component.getWidth() > 0 ? component.getWidth() : availableWidth;
            this.h = component.getHeight() > 0 ? component.getHeight() : availableHeight;

            // Writes the result into the component so its getX, getY, getWidth and getHeight
            // return the laid-out bounds.
            component.setBounds(x, y, w, h);
            this.dirty = false;
        }

        @Override
        public int getComputedX() {
            return x;
        }

        @Override
        public int getComputedY() {
            return y;
        }

        @Override
        public int getComputedWidth() {
            return w;
        }

        @Override
        public int getComputedHeight() {
            return h;
        }
    }
}
