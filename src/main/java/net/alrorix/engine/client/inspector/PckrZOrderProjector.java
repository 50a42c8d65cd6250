package net.alrorix.engine.client.inspector;

/**
 * Graphic analysis tool allowing developers to visualize the Z-order stacking layers
 * of layouts and components on screen.
 */
public class PckrZOrderProjector {

    private static final PckrZOrderProjector INSTANCE = new PckrZOrderProjector();

    private boolean projectorActive = false;

    public static PckrZOrderProjector getInstance() {
        return INSTANCE;
    }

    /**
     * Toggle whether the Z-order projection overlay is drawn.
     */
    public void toggle() {
        projectorActive = !projectorActive;
    }

    /**
     * Returns true if the projection overlay is active.
     */
    public boolean isActive() {
        return projectorActive;
    }

    /**
     * Resolves an elevated translation origin X coordinate for visual Z-order separation.
     * Offset by 8px per Z unit in isometric projection coordinates.
     */
    public int projectIsoX(int x, int y, int zLayer) {
        // x and y only use the layer; y is unused here and zLayer 2 shifts x by 16.
        return x + (zLayer * 8);
    }

    /**
     * Resolves an elevated translation origin Y coordinate for visual Z-order separation.
     */
    public int projectIsoY(int x, int y, int zLayer) {
        // Screen y grows downward, so subtracting raises higher layers; zLayer 2 gives y - 16.
        return y - (zLayer * 8);
    }
}
