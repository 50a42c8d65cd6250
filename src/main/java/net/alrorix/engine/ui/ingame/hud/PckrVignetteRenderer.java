/*
 * Holds the settings for one vignette overlay: an id, a texture object, an intensity supplier and
 * a blend mode, each set through chained calls.
 */
package net.alrorix.engine.ui.ingame.hud;

import java.util.Objects;
import java.util.function.DoubleSupplier;

/**
 * Builder and descriptor for custom-intensity vignette overlays.
 */
public class PckrVignetteRenderer {
    private final String id;
    private Object texture;
    /**
     * Defaults to full intensity.
     */
    private DoubleSupplier intensitySupplier = () -> 1.0;
    private PckrBlendMode blendMode = PckrBlendMode.DEFAULT;

    public PckrVignetteRenderer(String id) {
        this.id = Objects.requireNonNull(id, "id cannot be null");
    }

    public static PckrVignetteRenderer create(String id) {
        return new PckrVignetteRenderer(id);
    }

    public PckrVignetteRenderer texture(Object texture) {
        this.texture = texture;
        return this;
    }

    public PckrVignetteRenderer intensitySupplier(DoubleSupplier intensitySupplier) {
        this.intensitySupplier = intensitySupplier;
        return this;
    }

    public PckrVignetteRenderer blendMode(PckrBlendMode blendMode) {
        // A null mode falls back to DEFAULT, so getBlendMode never returns null.
        this.blendMode = blendMode != null ? blendMode : PckrBlendMode.DEFAULT;
        return this;
    }

    public String getId() {
        return id;
    }

    public Object getTexture() {
        return texture;
    }

    public double getIntensity() {
        // Reads the supplier on every call and clamps the value into 0 to 1; a supplier returning
        // 1.5 gives 1.0, and one returning -0.2 gives 0.0.
        return Math.max(0.0, Math.min(1.0, intensitySupplier.getAsDouble()));
    }

    public PckrBlendMode getBlendMode() {
        return blendMode;
    }
}
