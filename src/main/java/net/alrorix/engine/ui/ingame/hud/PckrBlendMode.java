package net.alrorix.engine.ui.ingame.hud;

/**
 * Standard blend mode rendering operations for HUD overlays and vignettes.
 */
public enum PckrBlendMode {
    /**
     * Only names are defined here; how each mode blends depends on the renderer that reads it.
     */
    DEFAULT,
    ADDITIVE,
    MULTIPLY,
    ALPHA
}
