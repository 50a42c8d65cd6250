package net.alrorix.engine.ui.ingame.hud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Central registry for custom HUD overlays and vignettes, backed by concurrent maps.
 */
public class PckrHudManager {
    private static final PckrHudManager INSTANCE = new PckrHudManager();

    private final Map<String, PckrHudOverlay> overlaysById = new ConcurrentHashMap<>();
    private final Map<String, PckrVignetteRenderer> vignettesById = new ConcurrentHashMap<>();

    /**
     * Returns the shared manager instance.
     */
    public static PckrHudManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a new HUD overlay. Throws an IllegalArgumentException on duplicate ID.
     */
    public synchronized void registerOverlay(PckrHudOverlay overlay) {
        Objects.requireNonNull(overlay, "overlay cannot be null");
        if (overlaysById.containsKey(overlay.getId())) {
            throw new IllegalArgumentException("HUD overlay with ID '" + overlay.getId() + "' is already registered");
        }
        overlaysById.put(overlay.getId(), overlay);
    }

    /**
     * Registers a vignette overlay renderer.
     */
    public synchronized void registerVignette(PckrVignetteRenderer vignette) {
        Objects.requireNonNull(vignette, "vignette cannot be null");
        vignettesById.put(vignette.getId(), vignette);
    }

    public PckrHudOverlay getOverlay(String id) {
        return overlaysById.get(id);
    }

    /**
     * Retrieves all registered overlays matching active predicate,
     * sorted by layer priority (BACKGROUND -> DEBUG).
     */
    public List<PckrHudOverlay> getSortedActiveOverlays() {
        // Builds a new list on each call, so callers may sort or edit it freely; visibility
        // predicates run here, once per overlay per call.
        List<PckrHudOverlay> active = new ArrayList<>();
        for (PckrHudOverlay overlay : overlaysById.values()) {
            if (overlay.isVisible()) {
                active.add(overlay);
            }
        }

        // List.sort is stable, but map iteration order is unspecified, so overlays on the same
        // layer have no fixed order.
        active.sort(Comparator.comparingInt(o -> o.getLayer().getPriority()));
        return active;
    }

    /**
     * Retrieves all registered vignette overlays.
     */
    public Collection<PckrVignetteRenderer> getVignettes() {
        // This is a live view of the map, so registrations made after the call show up in it.
        return vignettesById.values();
    }

    /**
     * Clears all custom HUD registrations.
     */
    public void clear() {
        overlaysById.clear();
        vignettesById.clear();
    }
}
