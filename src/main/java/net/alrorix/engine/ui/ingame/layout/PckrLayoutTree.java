package net.alrorix.engine.ui.ingame.layout;

/**
 * Container for the layout node tree.
 * Manages dirty state propagation and recompute scheduling.
 */
public class PckrLayoutTree {
    private PckrLayoutNode root;
    private int lastComputedX;
    private int lastComputedY;
    private int lastComputedWidth = -1;
    private int lastComputedHeight = -1;

    public PckrLayoutTree() {
    }

    public PckrLayoutTree(PckrLayoutNode root) {
        this.root = root;
    }

    public void setRoot(PckrLayoutNode root) {
        this.root = root;
    }

    public PckrLayoutNode getRoot() {
        return root;
    }

    /**
     * Returns true if any node in the tree is marked dirty.
     */
    public boolean isDirty() {
        return root != null && (root.isDirty() || hasDirtyDescendant(root));
    }

    private boolean hasDirtyDescendant(PckrLayoutNode node) {
        if (node.isDirty()) return true;
        for (PckrLayoutNode child : node.getChildren()) {
            if (hasDirtyDescendant(child)) return true;
        }
        return false;
    }

    /**
     * Recomputes the layout tree if dirty or if constraints (origin or viewport size) changed.
     */
    public void recomputeLayout(int x, int y, int width, int height) {
        if (root == null) return;
        
        boolean boundsChanged = x != lastComputedX || y != lastComputedY
                || width != lastComputedWidth || height != lastComputedHeight;
        if (isDirty() || boundsChanged) {
            root.computeLayout(x, y, width, height);
            lastComputedX = x;
            lastComputedY = y;
            lastComputedWidth = width;
            lastComputedHeight = height;
        }
    }
}
