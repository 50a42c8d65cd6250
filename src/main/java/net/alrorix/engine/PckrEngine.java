/*
 * Central access to managed mods kept in one shared registry. It answers whether a mod is enabled
 * by recursively checking its dependencies and its boolean "enabled" value. It registers mods only
 * after validation and a compatibility check pass, then loads their stored values. Reload
 * reapplies one persistence snapshot to every recognized mod and collects listener reports. Server
 * sync replaces server-side values with synced ones or defaults. Failures are mostly recorded as
 * registry errors rather than thrown.
 */
package net.alrorix.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.server.MinecraftServer;
import net.alrorix.engine.network.PckrConfigSyncPacket;
import net.alrorix.engine.security.PckrPermissions;

public final class PckrEngine {
    public static final String MOD_ID = "pckr_engine";

    private static final PckrEngineRegistry REGISTRY = new PckrEngineRegistry();

    private PckrEngine() {}

    public static PckrEngineRegistry registry() {
        return REGISTRY;
    }

    /** Mod ids whose enabled state is currently being resolved on this thread. */
    private static final ThreadLocal<Set<String>> CHECKING = ThreadLocal.withInitial(HashSet::new);

    /**
     * A mod is enabled only if it exists, every dependency is enabled, and its first boolean
     * "enabled" value is true. Example: A depends on B and B depends on A; checking A marks A,
     * checks B, finds A already marked, so B and then A are false.
     */
    public static boolean isModEnabled(String modId) {
        // Recursive dependency traversal must terminate cleanly when a user
        // creates a cycle through local enabled values.
        if (!CHECKING.get().add(modId)) {
            return false;
        }
        try {
            PckrManagedMod mod = REGISTRY.getMod(modId);
            if (mod == null) return false;

            // If a dependency is missing or disabled, the dependent mod is disabled
            for (String depId : mod.dependencies()) {
                // Short-circuits on the first disabled dependency, so later dependencies are not
                // checked.
                if (!isModEnabled(depId)) {
                    return false;
                }
            }

            // Find the "enabled" value to determine on/off state
            for (PckrValue<?> val : mod.values()) {
                // A non-Boolean "enabled" value is skipped and the search continues.
                if (val.key().equals("enabled")) {
                    Object cur = val.currentValue();
                    if (cur instanceof Boolean) return (Boolean) cur;
                }
            }
            REGISTRY.addError("mod '" + modId + "' declares no boolean 'enabled' value; treating as disabled");
            return false;
        } finally {
            // Unmarking on every exit path lets later, separate checks of the same id run
            // normally.
            CHECKING.get().remove(modId);
        }
    }

    /**
     * Returns the first Boolean value under the key; a missing mod or no Boolean match yields the
     * default.
     */
    public static boolean getBoolValue(String modId, String key, boolean defaultValue) {
        PckrManagedMod mod = REGISTRY.getMod(modId);
        if (mod == null) return defaultValue;
        for (PckrValue<?> val : mod.values()) {
            if (val.key().equals(key)) {
                Object cur = val.currentValue();
                if (cur instanceof Boolean) return (Boolean) cur;
            }
        }
        return defaultValue;
    }

    /** Hard dependencies that are currently disabled or missing. */
    public static List<String> getUnmetDependencies(String modId) {
        List<String> unmet = new ArrayList<>();
        PckrManagedMod mod = REGISTRY.getMod(modId);
        if (mod == null) return unmet;
        for (String depId : mod.dependencies()) {
            PckrManagedMod dep = REGISTRY.getMod(depId);
            // Missing dependencies are reported by id, and disabled ones by display name.
            if (dep == null || !isModEnabled(depId)) {
                unmet.add(dep == null ? depId : dep.displayName());
            }
        }
        return unmet;
    }

    public static List<String> activeSoftConflicts(String modId) {
        return activeHints(modId, PckrManagedMod::softConflicts);
    }

    public static List<String> activeRecommendations(String modId) {
        return activeHints(modId, PckrManagedMod::recommendedWith);
    }

    /**
     * Lists display names of the hinted mods that are registered and currently enabled; unknown
     * ids are skipped.
     */
    private static List<String> activeHints(
            String modId, Function<PckrManagedMod, List<String>> hintField
    ) {
        List<String> active = new ArrayList<>();
        PckrManagedMod mod = REGISTRY.getMod(modId);
        if (mod == null) return active;
        for (String otherId : hintField.apply(mod)) {
            PckrManagedMod other = REGISTRY.getMod(otherId);
            if (other != null && isModEnabled(otherId)) {
                active.add(other.displayName());
            }
        }
        return active;
    }

    /**
     * Read and written only inside the synchronized observeLoadedFabricMods.
     */
    private static boolean observedLoadedMods = false;

    public static void registerManagedMod(PckrManagedMod mod) {
        try {
            // A mod with any validation error is neither compatibility-checked nor registered;
            // each error is recorded instead.
            if (!mod.validationErrors().isEmpty()) {
                for (String err : mod.validationErrors()) {
                    REGISTRY.addError(err);
                }
                return;
            }
            PckrCompatibilityReport compatibilityReport = PckrCompatibilityMode.register(mod);
            if (!compatibilityReport.supported()) {
                REGISTRY.addError(
                        "Compatibility Mode rejected " + mod.id() + ": " + compatibilityReport.message());
                return;
            }
            // Values are loaded only after registration, with local disk trusted for server-side
            // values as permitServerSideValuesFromLocalDisk decides.
            REGISTRY.register(mod);
            persistence().load(mod, permitServerSideValuesFromLocalDisk());
        } catch (Exception e) {
            // Any exception aborts this mod's registration and is recorded, so one bad mod does
            // not stop the others.
            REGISTRY.addError("Error registering mod: " + e.getMessage());
        }
    }

    private static boolean permitServerSideValuesFromLocalDisk() {
        if (!PckrPermissions.config()
                .rejectClientAuthoredServerValues()) {
            return true;
        }
        // When client-authored server values are rejected, only a dedicated server trusts its local disk.
        return FabricLoader.getInstance().getEnvironmentType()
                == EnvType.SERVER;
    }

    public static PckrCompatibilityReport compatibilityReport(String modId) {
        return PckrCompatibilityMode.report(modId);
    }

    public static synchronized void observeLoadedFabricMods() {
        if (observedLoadedMods) return;
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            try {
                REGISTRY.observeLoadedMod(
                        mod.getMetadata().getId(),
                        mod.getMetadata().getName());
            } catch (Exception malformed) {
                // One malformed mod entry must not stop observation of the others.
                REGISTRY.addError("ignored loaded mod with unusable metadata: " + malformed.getMessage());
            }
        }
        // Set after the loop, so later calls skip observation entirely.
        observedLoadedMods = true;
    }

    public static void saveRegisteredValues() {
        persistence().save(REGISTRY.recognizedMods());
    }

    /**
     * Returns one line per reload listener; a mod without listeners still has its values reloaded
     * but adds no line.
     */
    public static List<String> reload(MinecraftServer server) {
        List<String> reports = new ArrayList<>();
        PckrEnginePersistence persistence = persistence();
        // One snapshot is taken up front, so every mod is reloaded from the same persisted state.
        PckrEnginePersistence.Snapshot snapshot = persistence.snapshot();
        for (PckrManagedMod mod : REGISTRY.recognizedMods()) {
            persistence.load(mod, snapshot);
            for (PckrReloadListener listener : mod.reloadListeners()) {
                try {
                    String report = listener.onReload(server);
                    // A null or blank report becomes "<name>: Active", for example "Foo: Active".
                    reports.add(report == null || report.isBlank()
                            ? mod.displayName() + ": Active"
                            : mod.displayName() + ": " + report);
                } catch (Exception e) {
                    // A failing listener is reported and the remaining listeners still run.
                    reports.add(mod.displayName() + " failed to reload: " + e.getMessage());
                }
            }
        }
        return reports;
    }

    /**
     * Creates a new persistence object rooted at the Fabric config directory on each call.
     */
    private static PckrEnginePersistence persistence() {
        return new PckrEnginePersistence(
                FabricLoader.getInstance().getConfigDir());
    }

    /**
     * Applies server-synced values. Client-side, action and status values are
     * left untouched. Every other value is replaced by either the
     * server-supplied value or the mod's declared default.
     */
    public static void applyServerSyncEntries(List<PckrConfigSyncPacket.Entry> entries) {
        // Groups entries by mod id, then key; a repeated key keeps the last value seen.
        Map<String, Map<String, String>> byMod = new HashMap<>();
        for (PckrConfigSyncPacket.Entry entry : entries) {
            byMod.computeIfAbsent(entry.modId(), unused -> new HashMap<>()).put(entry.key(), entry.valueStr());
        }

        // A mod with no entries in the sync still has its server-side values reset to defaults.
        for (PckrManagedMod mod : REGISTRY.recognizedMods()) {
            Map<String, String> serverValues = byMod.get(mod.id());
            for (PckrValue<?> value : mod.values()) {
                if (value.side() == PckrModSide.CLIENT
                        || value.type() == PckrValueType.ACTION
                        || value.type() == PckrValueType.STATUS) {
                    continue;
                }
                String raw = serverValues == null ? null : serverValues.get(value.key());
                Object resolved = raw == null
                        ? null
                        : PckrEnginePersistence.parseTypedValue(value, raw);
                // A missing raw value, or one that parses to null, falls back to the declared
                // default.
                value.mutate(resolved != null ? resolved : value.defaultValue());
            }
        }
    }

}
