package net.alrorix.engine.client.inspector;

import net.alrorix.engine.ui.ingame.layout.PckrLayoutNode;

/**
 * Core in-game debugging and inspector manager.
 * Provides access to individual layout node boundaries, ownership details, and render timing.
 */
public class PckrInGameInspector {

    private static final PckrInGameInspector INSTANCE = new PckrInGameInspector();

    /**
     * Plain field with no synchronization; the render loop reads it once per frame.
     */
    private boolean inspectorActive = false;

    public static PckrInGameInspector getInstance() {
        return INSTANCE;
    }

    /**
     * Toggle whether the in-game inspector overlay is rendered.
     */
    public void toggle() {
        inspectorActive = !inspectorActive;
    }

    /**
     * Returns true if the inspector hooks should be rendered.
     */
    public boolean isActive() {
        return inspectorActive;
    }

    /**
     * Register a component render timing sample for the frame budget monitor.
     */
    public void recordRenderTime(String componentId, long durationNanos) {
        // Delegates so inspector and render loop timings share one store and one id namespace.
        PckrFrameBudgetMonitor.getInstance().record(componentId, durationNanos);
    }

    /**
     * Get the last recorded render time of a component in milliseconds.
     */
    public double getRenderTimeMs(String componentId) {
        return PckrFrameBudgetMonitor.getInstance().getLastRenderTimeMs(componentId);
    }

    /**
     * Format inspection data for a selected target component.
     */
    public String formatInspectionDetails(PckrLayoutNode node, String owningModId) {
        // Null node returns a placeholder instead of failing, so callers can pass no current
        // target.
        if (node == null) {
            return "No target selected";
        }

        // Render time comes from the last sample for the node's id, or 0.000 ms if it was never
        // recorded.
        return String.format(
            "Target: %s\nOwning Mod: %s\nBounds: [x=%d, y=%d, w=%d, h=%d]\nRender Time: %.3f ms",
            node.getId(),
            owningModId != null ? owningModId : "unknown",
            node.getComputedX(),
            node.getComputedY(),
            node.getComputedWidth(),
            node.getComputedHeight(),
            getRenderTimeMs(node.getId())
        );
    }
}
