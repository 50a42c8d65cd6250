/*
 * Holds an immutable snapshot of a mod's display data for the screens. The first factory starts
 * from a managed mod's own fields and fills blanks from the Fabric loader's metadata. The second
 * delegates to the first when the registry knows the id; otherwise it builds everything from
 * loader metadata, marking the result unrecognized with no managed mod. Both resolve the icon
 * through the icon manager when the mod doesn't provide one.
 */
package net.alrorix.engine.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.resources.Identifier;
import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrManagedMod;

/**
 * recognized is true exactly when managedMod is non-null, as the two factories set them.
 */
public record PckrModInfo(
        String id,
        String displayName,
        String version,
        String description,
        List<String> authors,
        String license,
        Map<String, String> links,
        Identifier icon,
        boolean recognized,
        PckrManagedMod managedMod
) {

    /**
     * The version comes from the loader only, "Unknown" when no container is loaded under this id.
     */
    public static PckrModInfo of(PckrManagedMod mod) {
        String version = FabricLoader.getInstance().getModContainer(mod.id())
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("Unknown");

        // Copied so the putIfAbsent fallbacks below never touch the mod's own map.
        Map<String, String> links = new LinkedHashMap<>();
        if (mod.links() != null) {
            links.putAll(mod.links());
        }

        // mod.authors() must be non-null, as the list is copied from it directly.
        List<String> authors = new ArrayList<>(mod.authors());
        String description = mod.description();
        String license = mod.license();

        // Supplement from fabric mod metadata for missing fields
        Optional<ModContainer> containerOpt = FabricLoader.getInstance().getModContainer(mod.id());
        if (containerOpt.isPresent()) {
            ModMetadata meta = containerOpt.get().getMetadata();
            
            // Description fallback
            if (description == null || description.isBlank()) {
                // A blank or null description is replaced by the loader's when the loader has one.
                if (meta.getDescription() != null) {
                    description = meta.getDescription();
                }
            }

            // Authors fallback
            if (authors.isEmpty() && meta.getAuthors() != null) {
                // Loader authors are used only when the mod listed none, never merged.
                meta.getAuthors().forEach(author -> authors.add(author.getName()));
            }

            // License fallback
            if ((license == null || license.isBlank()) && meta.getLicense() != null && !meta.getLicense().isEmpty()) {
                // Several license ids are joined, e.g. ["MIT", "Apache-2.0"] gives "MIT,
                // Apache-2.0".
                license = String.join(", ", meta.getLicense());
            }

            // Contact URL fallbacks
            if (meta.getContact() != null) {
                // putIfAbsent lets links the mod declared under the same label win; a mod's own
                // "Website" keeps the loader's homepage out.
                meta.getContact().get("homepage").ifPresent(url -> links.putIfAbsent("Website", url));
                meta.getContact().get("wiki").ifPresent(url -> links.putIfAbsent("Wiki", url));
                meta.getContact().get("issues").ifPresent(url -> links.putIfAbsent("Issues", url));
                meta.getContact().get("sources").ifPresent(url -> links.putIfAbsent("Source", url));
            }
        }

        // An icon set on the managed mod takes precedence over lookup.
        Identifier icon = mod.icon() != null ? mod.icon() : PckrModIconManager.getIcon(mod.id());
        // Authors are copied into an immutable list, links wrapped read-only in their order, and
        // null description or license become empty strings.
        return new PckrModInfo(
                mod.id(),
                mod.displayName(),
                version,
                description == null ? "" : description,
                List.copyOf(authors),
                license == null ? "" : license,
                Collections.unmodifiableMap(links),
                icon,
                true,
                mod
        );
    }

    /**
     * A registered id always takes the richer path above, ignoring fallbackDisplayName.
     */
    public static PckrModInfo of(String modId, String fallbackDisplayName) {
        PckrManagedMod managed = PckrEngine.registry().getMod(modId);
        if (managed != null) {
            return of(managed);
        }

        // Without a name from the loader, the caller's name is used, then the id itself.
        String displayName = fallbackDisplayName != null ? fallbackDisplayName : modId;
        String version = "Unknown";
        String description = "";
        List<String> authors = new ArrayList<>();
        String license = "";
        Map<String, String> links = new LinkedHashMap<>();

        Optional<ModContainer> containerOpt = FabricLoader.getInstance().getModContainer(modId);
        if (containerOpt.isPresent()) {
            ModMetadata meta = containerOpt.get().getMetadata();
            // The loader's name overrides the fallback unless it is null or blank.
            displayName = meta.getName() != null && !meta.getName().isBlank() ? meta.getName() : displayName;
            version = meta.getVersion() != null ? meta.getVersion().getFriendlyString() : version;
            description = meta.getDescription() != null ? meta.getDescription() : description;

            if (meta.getAuthors() != null) {
                meta.getAuthors().forEach(author -> authors.add(author.getName()));
            }
            if (meta.getLicense() != null && !meta.getLicense().isEmpty()) {
                license = String.join(", ", meta.getLicense());
            }
            if (meta.getContact() != null) {
                // Plain put is enough here since the map starts empty.
                meta.getContact().get("homepage").ifPresent(url -> links.put("Website", url));
                meta.getContact().get("wiki").ifPresent(url -> links.put("Wiki", url));
                meta.getContact().get("issues").ifPresent(url -> links.put("Issues", url));
                meta.getContact().get("sources").ifPresent(url -> links.put("Source", url));
            }
        }

        // Unrecognized mods have no icon of their own, so only the manager's lookup or fallback
        // applies.
        Identifier icon = PckrModIconManager.getIcon(modId);
        return new PckrModInfo(
                modId,
                displayName,
                version,
                description,
                List.copyOf(authors),
                license,
                Collections.unmodifiableMap(links),
                icon,
                false,
                null
        );
    }
}
