/*
 * Maps a progress value in 0..1 to an eased value using a fixed set of curves. apply() clamps the
 * input to 0..1 before evaluating.
 */
package net.alrorix.engine.ui.ingame.component;

import java.util.function.Function;

public enum PckrEasing {
    LINEAR(t -> t),
    EASE_IN_QUAD(t -> t * t),
    EASE_OUT_QUAD(t -> t * (2.0f - t)),
    EASE_IN_OUT_QUAD(t -> (t < 0.5f) ? (2.0f * t * t) : (-1.0f + (4.0f - 2.0f * t) * t)),
    EASE_OUT_CUBIC(t -> { float f = t - 1.0f; return f * f * f + 1.0f; }),
    /**
     * The two branches meet at t=0.5, where both give 0.5.
     */
    EASE_IN_OUT_CUBIC(t -> (t < 0.5f) ? (4.0f * t * t * t) : ((t - 1.0f) * (2.0f * t - 2.0f) * (2.0f * t - 2.0f) + 1.0f)),
    /**
     * Overshoots above 1 before settling. The ends are returned exactly.
     */
    ELASTIC_OUT(t -> {
        if (t == 0.0f) return 0.0f;
        if (t == 1.0f) return 1.0f;
        float p = 0.3f;
        return (float)(Math.pow(2.0f, -10.0f * t) * Math.sin((t - p / 4.0f) * (2.0f * Math.PI) / p) + 1.0f);
    });

    private final Function<Float, Float> function;

    PckrEasing(Function<Float, Float> function) {
        this.function = function;
    }

    /**
     * For example, EASE_OUT_QUAD.apply(0.5) gives 0.5 × 1.5 = 0.75, and apply(2) is evaluated as
     * apply(1).
     */
    public float apply(float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        return function.apply(clamped);
    }
}
