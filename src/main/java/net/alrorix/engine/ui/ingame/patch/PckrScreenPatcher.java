/*
 * Keeps one process-wide set of screen patches, indexed by id and grouped by target screen class
 * name. Registration is synchronized, so the duplicate-id check and both map updates happen
 * together. Lookups read the concurrent maps without locking.
 */
package net.alrorix.engine.ui.ingame.patch;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Global registry of screen patches.
 */
public class PckrScreenPatcher {
    private static final PckrScreenPatcher INSTANCE = new PckrScreenPatcher();

    private final Map<String, List<PckrScreenPatch>> patchesByScreen = new ConcurrentHashMap<>();
    private final Map<String, PckrScreenPatch> patchesById = new ConcurrentHashMap<>();

    public static PckrScreenPatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a patch configuration.
     */
    public synchronized void registerPatch(PckrScreenPatch patch) {
        Objects.requireNonNull(patch, "patch cannot be null");
        // A duplicate id throws before either map is changed.
        if (patchesById.containsKey(patch.getId())) {
            throw new IllegalArgumentException("Screen patch with ID '" + patch.getId() + "' is already registered");
        }
        patchesById.put(patch.getId(), patch);
        // CopyOnWriteArrayList keeps patches in registration order and lets readers iterate while
        // a new patch is added.
        patchesByScreen.computeIfAbsent(patch.getTargetScreenClassName(), k -> new CopyOnWriteArrayList<>()).add(patch);
    }

    /**
     * Retrieves patches for a specific screen class name.
     */
    public List<PckrScreenPatch> getPatchesForScreen(String screenClassName) {
        if (screenClassName == null) return List.of();
        List<PckrScreenPatch> list = patchesByScreen.get(screenClassName);
        // Returns the registry's own list for known names; a null or unknown name gets an empty
        // immutable list.
        return list != null ? list : List.of();
    }

    /**
     * Retrieves a patch by its ID.
     */
    public PckrScreenPatch getPatch(String id) {
        return patchesById.get(id);
    }

    /**
     * Clears all registered patches.
     */
    public void clear() {
        patchesById.clear();
        patchesByScreen.clear();
    }
}
