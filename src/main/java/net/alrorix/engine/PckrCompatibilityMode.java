package net.alrorix.engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Compatibility Mode: checks each managed mod's intended Minecraft release against the running one
 * over the window of the newest stable releases, and keeps the report per mod id.
 */
public final class PckrCompatibilityMode {
    /**
     * Newest release first; the window runs from the first entry to the last. With 26.1.2 running,
     * an intended 1.21.10 is four entries away.
     */
    private static final PckrReleaseCatalog CATALOG = new PckrReleaseCatalog(List.of(
            "26.1.2", "26.1.1", "26.1", "1.21.11", "1.21.10", "1.21.9", "1.21.8", "1.21.7", "1.21.6",
            "1.21.5", "1.21.4"));

    private static final Map<String, PckrCompatibilityReport> REPORTS = new ConcurrentHashMap<>();

    private PckrCompatibilityMode() {
    }

    public static PckrCompatibilityReport register(PckrManagedMod mod) {
        // The report is evaluated and returned even when it is not kept.
        PckrCompatibilityReport report = CATALOG.evaluate(mod.intendedMinecraftVersion(), runtimeRelease());
        // A registered mod keeps its own report; a second registration of its id is rejected.
        if (PckrEngine.registry().getMod(mod.id()) == null) {
            REPORTS.put(mod.id(), report);
        }
        return report;
    }

    /** The report kept for a mod id, or null when it was never evaluated. */
    public static PckrCompatibilityReport report(String modId) {
        // ConcurrentHashMap throws on a null key, so a null id is answered here with null.
        return modId == null ? null : REPORTS.get(modId);
    }

    public static void clearReports() {
        REPORTS.clear();
    }

    /** The version of the loaded {@code minecraft} mod container. */
    public static String runtimeRelease() {
        // Throws PckrCompatibilityException when no minecraft container is loaded, so register
        // fails the same way before anything is kept.
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElseThrow(() -> new PckrCompatibilityException("Minecraft is not loaded"));
    }
}
