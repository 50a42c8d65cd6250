package net.alrorix.engine;

/** Compatibility quality levels. */
public enum PckrCompatibility {
    /**
     * Declared order runs from best to worst fit.
     */
    COMPATIBLE,
    PARTIAL,
    INCOMPATIBLE
}
