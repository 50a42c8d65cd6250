package net.alrorix.engine.ui.ingame.hud;

/**
 * Explicit priority layering system for in-game HUD overlay rendering.
 * Lower priority layers are rendered beneath higher priority layers.
 */
public enum PckrHudLayer {
    /**
     * Priorities run 1 to 8 in declaration order; the manager sorts overlays on these numbers, so
     * BACKGROUND draws first and DEBUG last.
     */
    BACKGROUND(1),
    HOTBAR_ATTACHMENT(2),
    STATUS_BARS(3),
    EXPERIENCE_BAR(4),
    CROSSHAIR(5),
    BOSS_BAR(6),
    VIGNETTE_OVERLAY(7),
    DEBUG(8);

    private final int priority;

    PckrHudLayer(int priority) {
        this.priority = priority;
    }

    /**
     * Returns the integer priority of this layer. Higher values appear on top.
     */
    public int getPriority() {
        return priority;
    }
}
