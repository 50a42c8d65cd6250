package net.alrorix.engine;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

/**
 * Discovers Mod Menu entrypoint implementations registered by third-party Fabric mods.
 *
 * <p>PCKR reads the same {@code "modmenu"} entrypoint that Mod Menu uses.
 *
 * <p>The scan is exception-isolated: a single broken or missing entrypoint never makes a getter throw.
 */
public final class PckrModMenuCompatibility {
    /**
     * Lazily filled once and then shared; volatile lets the unsynchronised fast path in
     * entrypoints() see a completed map.
     */
    private static volatile Map<String, Object> ENTRYPOINTS_BY_MOD_ID;

    private PckrModMenuCompatibility() {
    }

    /** Returns an immutable snapshot of every mod id that currently exposes a {@code modmenu} entrypoint. */
    public static synchronized Set<String> detectedModIds() {
        // The synchronized modifier is redundant with entrypoints() locking but harmless; the copy
        // keeps callers from holding the internal key view.
        return Set.copyOf(entrypoints().keySet());
    }

    /** Returns {@code true} only when {@code modId} exposes at least one Mod Menu entrypoint. */
    public static boolean isModMenuCompatible(String modId) {
        return modId != null && entrypoints().containsKey(modId);
    }

    /**
     * Returns the raw entrypoint object for {@code modId}, or {@code null} when no entrypoint
     * was detected for it. No screen is instantiated here.
     */
    public static Object entrypointFor(String modId) {
        return modId == null ? null : entrypoints().get(modId);
    }

    /**
     * Double-checked lazy init: the scan runs at most once per cache lifetime even with concurrent
     * callers.
     */
    private static Map<String, Object> entrypoints() {
        Map<String, Object> cached = ENTRYPOINTS_BY_MOD_ID;
        if (cached != null) {
            return cached;
        }
        synchronized (PckrModMenuCompatibility.class) {
            if (ENTRYPOINTS_BY_MOD_ID == null) {
                ENTRYPOINTS_BY_MOD_ID = scan();
            }
            return ENTRYPOINTS_BY_MOD_ID;
        }
    }

    private static Map<String, Object> scan() {
        Map<String, Object> found = new LinkedHashMap<>();
        List<EntrypointContainer<Object>> containers;
        try {
            containers = FabricLoader.getInstance().getEntrypointContainers("modmenu", Object.class);
        } catch (Throwable wholeBatchFailed) {
            PckrEngineMod.LOGGER.warn("PCKR Engine: Mod Menu entrypoint scan failed: {}",
                    wholeBatchFailed.toString());
            // A failed scan is cached as an empty map, so it is not retried until the cache is
            // cleared.
            return Map.of();
        }
        for (EntrypointContainer<Object> container : containers) {
            String modId = null;
            Object entrypoint = null;
            try {
                modId = container.getProvider().getMetadata().getId();
                entrypoint = container.getEntrypoint();
            } catch (Throwable oneEntrypointFailed) {
                // A single entrypoint failing to load must not abort the whole scan.
                PckrEngineMod.LOGGER.warn(
                        "PCKR Engine: Ignored a Mod Menu entrypoint that failed to load (mod '{}'): {}",
                        modId != null ? modId : "unknown", oneEntrypointFailed.toString());
                // The id is logged as "unknown" when the failure came from reading the provider
                // metadata itself.
                continue;
            }
            if (modId != null && entrypoint != null) {
                // Primary registration: the mod that ships the entrypoint handles its own config.
                found.put(modId, entrypoint);

                // Secondary detection: if the entrypoint advertises config-screen factories
                // for other mods (getProvidedConfigScreenFactories()), those target mods are
                // mapped to it as well. Reflection avoids a hard dependency on Mod Menu classes.
                try {
                    Method providedMethod = entrypoint.getClass()
                            .getMethod("getProvidedConfigScreenFactories");
                    // Needed when the entrypoint class is not public, since getMethod still
                    // returns the public method but invoking it could fail.
                    providedMethod.setAccessible(true);
                    Object provided = providedMethod.invoke(entrypoint);
                    if (provided instanceof Map<?, ?> map) {
                        for (Object key : map.keySet()) {
                            // A mod's own entrypoint always beats one that merely provides a
                            // factory for it, but only if that mod was scanned first; otherwise
                            // the first provider seen keeps it.
                            if (key instanceof String targetModId && !found.containsKey(targetModId)) {
                                found.put(targetModId, entrypoint);
                            }
                        }
                    }
                } catch (Throwable targetDiscoveryAbsent) {
                    // Entrypoints without provided factories keep only their direct registration.
                }
            }
        }
        // The result is immutable, so callers of entrypoints() cannot alter the shared cache.
        return Map.copyOf(found);
    }

    /** Test-only seam: drops the cached scan so a later call rescans the loader. */
    static synchronized void clearCacheForTesting() {
        ENTRYPOINTS_BY_MOD_ID = null;
    }
}
