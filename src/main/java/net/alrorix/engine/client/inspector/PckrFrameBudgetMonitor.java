package net.alrorix.engine.client.inspector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/**
 * Tracks the render execution time of individual in-game components and layouts.
 * Monitors compliance with the < 0.5ms execution budget per element.
 */
public class PckrFrameBudgetMonitor {

    /**
     * Single shared instance; the HUD handler, inspector and screen patch handler all record into
     * the same maps.
     */
    private static final PckrFrameBudgetMonitor INSTANCE = new PckrFrameBudgetMonitor();

    // 500,000 nanoseconds = 0.5 ms
    public static final long BUDGET_THRESHOLD_NANOS = 500_000L;

    /**
     * Keyed by element id, so two elements sharing an id overwrite each other's samples and merge
     * their peaks.
     */
    private final Map<String, Long> lastRenderTimesNanos = new ConcurrentHashMap<>();
    private final Map<String, Long> peakRenderTimesNanos = new ConcurrentHashMap<>();
    private final AtomicInteger budgetViolations = new AtomicInteger(0);
    /**
     * Not volatile; a listener set from another thread may not be seen by the render thread right
     * away.
     */
    private BiConsumer<String, Long> violationListener;

    public static PckrFrameBudgetMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Registers an optional handler that triggers on every budget threshold violation.
     */
    public void setViolationListener(BiConsumer<String, Long> listener) {
        this.violationListener = listener;
    }

    /**
     * Record the render duration for a given component or layout element.
     */
    public void record(String elementId, long durationNanos) {
        // Null ids are ignored because ConcurrentHashMap rejects null keys.
        if (elementId == null) {
            return;
        }

        lastRenderTimesNanos.put(elementId, durationNanos);
        // compute keeps the peak update atomic per key, so concurrent records cannot lose a higher
        // value.
        peakRenderTimesNanos.compute(elementId, (k, oldPeak) -> 
            (oldPeak == null || durationNanos > oldPeak) ? durationNanos : oldPeak
        );

        // Strictly greater: exactly 500,000 ns counts as within budget.
        if (durationNanos > BUDGET_THRESHOLD_NANOS) {
            budgetViolations.incrementAndGet();
            if (violationListener != null) {
                // The listener runs on the recording thread, inside the render timing loop, for
                // every violation.
                violationListener.accept(elementId, durationNanos);
            }
        }
    }

    /**
     * Get the last recorded render time in milliseconds.
     */
    public double getLastRenderTimeMs(String elementId) {
        Long nanos = lastRenderTimesNanos.get(elementId);
        // Unknown ids read as 0.0 ms rather than null; for example 750,000 ns gives 0.75 ms.
        return nanos != null ? nanos / 1_000_000.0 : 0.0;
    }

    /**
     * Get the peak recorded render time in milliseconds.
     */
    public double getPeakRenderTimeMs(String elementId) {
        Long nanos = peakRenderTimesNanos.get(elementId);
        return nanos != null ? nanos / 1_000_000.0 : 0.0;
    }

    /**
     * Get the total number of budget threshold violations.
     */
    public int getTotalViolations() {
        return budgetViolations.get();
    }

    /**
     * Returns true if the last recorded render of the given element exceeded the budget.
     */
    public boolean isExceedingBudget(String elementId) {
        Long nanos = lastRenderTimesNanos.get(elementId);
        return nanos != null && nanos > BUDGET_THRESHOLD_NANOS;
    }

    /**
     * Reset recorded statistics.
     */
    public void reset() {
        // Clears are separate calls, so a concurrent record can leave the maps briefly out of step
        // with the violation count.
        lastRenderTimesNanos.clear();
        peakRenderTimesNanos.clear();
        budgetViolations.set(0);
    }
}
