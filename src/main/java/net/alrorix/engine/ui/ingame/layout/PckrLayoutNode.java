package net.alrorix.engine.ui.ingame.layout;

import java.util.List;

import net.alrorix.engine.ui.ingame.component.PckrInGameComponent;

/**
 * Represents a single node in the custom layout tree.
 */
public interface PckrLayoutNode {
    String getId();
    PckrInGameComponent getComponent();
    PckrBoxModel getBoxModel();
    List<PckrLayoutNode> getChildren();

    void markDirty();
    boolean isDirty();

    /**
     * Computes layout dimensions and positions based on constraints.
     */
    void computeLayout(int parentX, int parentY, int parentWidth, int parentHeight);

    // Layout results
    int getComputedX();
    int getComputedY();
    int getComputedWidth();
    int getComputedHeight();
}
