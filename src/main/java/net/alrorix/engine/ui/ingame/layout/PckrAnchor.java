package net.alrorix.engine.ui.ingame.layout;

/**
 * Enum defining 9-point spatial anchors for layout compilation.
 *
 * The calculation functions are embedded directly in the enum
 * so that layout computation does not instantiate new objects.
 */
public enum PckrAnchor {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT;

    /**
     * Calculates the resolved x-coordinate of a component based on its anchor.
     *
     * @param parentX     The x-coordinate of the parent bounds.
     * @param parentWidth The width of the parent bounds.
     * @param selfWidth   The width of the component.
     * @param offsetX     The user-defined offset.
     * @return The resolved absolute x-coordinate.
     */
    public int resolveX(int parentX, int parentWidth, int selfWidth, int offsetX) {
        return switch (this) {
            case TOP_LEFT, CENTER_LEFT, BOTTOM_LEFT -> parentX + offsetX;
            // Integer division rounds the centre toward zero; parent 0..100 with width 25 gives x
            // = 37.
            case TOP_CENTER, CENTER, BOTTOM_CENTER -> parentX + (parentWidth - selfWidth) / 2 + offsetX;
            // Right anchors align the right edge; offsetX still adds, so a negative offset moves
            // the component inward.
            case TOP_RIGHT, CENTER_RIGHT, BOTTOM_RIGHT -> parentX + parentWidth - selfWidth + offsetX;
        };
    }

    /**
     * Calculates the resolved y-coordinate of a component based on its anchor.
     *
     * @param parentY      The y-coordinate of the parent bounds.
     * @param parentHeight The height of the parent bounds.
     * @param selfHeight   The height of the component.
     * @param offsetY      The user-defined offset.
     * @return The resolved absolute y-coordinate.
     */
    public int resolveY(int parentY, int parentHeight, int selfHeight, int offsetY) {
        return switch (this) {
            case TOP_LEFT, TOP_CENTER, TOP_RIGHT -> parentY + offsetY;
            case CENTER_LEFT, CENTER, CENTER_RIGHT -> parentY + (parentHeight - selfHeight) / 2 + offsetY;
            // Bottom anchors align the bottom edge, so a positive offsetY pushes the component
            // below the parent.
            case BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT -> parentY + parentHeight - selfHeight + offsetY;
        };
    }
}
