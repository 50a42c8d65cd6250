/*
 * Describes one managed mod: its identity, side, compatibility, config values, reload hooks,
 * related mods and display details, as an immutable record. Callers usually go through builder(),
 * set fields fluently, then call build(). build() records validation problems in the
 * validationErrors list instead of throwing. It also adds a default "enabled" value, picks an
 * icon, fills missing details from Fabric loader metadata, and drops duplicate value keys. Every
 * constructor path ends in the compact constructor, which replaces null names and copies the
 * collections into unmodifiable ones.
 */
package net.alrorix.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.resources.Identifier;

/**
 * Integer colors, banner and badge text may be null, meaning unset; validationErrors holds
 * problems collected by the builder rather than thrown.
 */
public record PckrManagedMod(
        String id,
        String displayName,
        PckrModSide side,
        PckrCompatibility compatibility,
        List<PckrValue<?>> values,
        List<PckrReloadListener> reloadListeners,
        List<String> dependencies,
        Identifier icon,
        Identifier background,
        boolean forceConfigureScreen,
        Function<Object, Object> customScreenFactory,
        List<String> validationErrors,
        String intendedMinecraftVersion,
        List<String> softConflicts,
        List<String> recommendedWith,
        Integer accentColor,
        Integer titleColor,
        Integer panelTint,
        Identifier banner,
        String badgeText,
        Integer badgeColor,
        String description,
        List<String> authors,
        String license,
        Map<String, String> links
) {
    /**
     * Leaves colors, banner and badge null, and sets description, authors, license and links to
     * empty values.
     */
    public PckrManagedMod(String id, String displayName, PckrModSide side, PckrCompatibility compatibility, List<PckrValue<?>> values, List<PckrReloadListener> reloadListeners, List<String> dependencies, Identifier icon, Identifier background, boolean forceConfigureScreen, Function<Object, Object> customScreenFactory, List<String> validationErrors, String intendedMinecraftVersion, List<String> softConflicts, List<String> recommendedWith) {
        this(id, displayName, side, compatibility, values, reloadListeners, dependencies, icon, background, forceConfigureScreen, customScreenFactory, validationErrors, intendedMinecraftVersion, softConflicts, recommendedWith, null, null, null, null, null, null, "", List.of(), "", Map.of());
    }

    public PckrManagedMod(String id, String displayName, PckrModSide side, PckrCompatibility compatibility,
                          List<PckrValue<?>> values, List<PckrReloadListener> reloadListeners) {
        // Uses no dependencies, icon, background, custom screen or related mods, with "26.1.2" as
        // the intended version string.
        this(id, displayName, side, compatibility, values, reloadListeners, List.of(),
                null, null, false, null, List.of(), "26.1.2", List.of(), List.of());
    }

    public PckrManagedMod(String id, String displayName, PckrModSide side, PckrCompatibility compatibility,
                          List<PckrValue<?>> values) {
        // Same defaults as the six-argument form, plus an empty reload-listener list.
        this(id, displayName, side, compatibility, values, List.of(), List.of(),
                null, null, false, null, List.of(), "26.1.2", List.of(), List.of());
    }

        /**
         * Same defaults as the six-argument form, but keeps the given dependencies.
         */
        public PckrManagedMod(String id, String displayName, PckrModSide side, PckrCompatibility compatibility,
                          List<PckrValue<?>> values, List<PckrReloadListener> reloadListeners,
                          List<String> dependencies) {
        this(id, displayName, side, compatibility, values, reloadListeners, dependencies, null, null, false, null,
            List.of(), "26.1.2", List.of(), List.of());
        }

    /**
     * Null id or displayName become placeholders, but a null side or compatibility throws
     * NullPointerException. A blank intendedMinecraftVersion throws IllegalArgumentException.
     */
    public PckrManagedMod {
        id = id == null ? "unknown" : id;
        displayName = displayName == null ? "Unknown Mod" : displayName;
        Objects.requireNonNull(side, "side");
        Objects.requireNonNull(compatibility, "compatibility");
        // List.copyOf throws on a null list or a null element, so direct callers must pass
        // non-null lists here, unlike softConflicts and later fields.
        values = List.copyOf(values);
        reloadListeners = List.copyOf(reloadListeners);
        dependencies = List.copyOf(dependencies);
        validationErrors = List.copyOf(validationErrors);
        intendedMinecraftVersion = requireText(intendedMinecraftVersion, "intendedMinecraftVersion");
        softConflicts = List.copyOf(softConflicts == null ? List.of() : softConflicts);
        recommendedWith = List.copyOf(recommendedWith == null ? List.of() : recommendedWith);
        description = description == null ? "" : description;
        authors = List.copyOf(authors == null ? List.of() : authors);
        license = license == null ? "" : license;
        // An ordered copy, so links keep the builder's insertion order.
        links = Collections.unmodifiableMap(new LinkedHashMap<>(links == null ? Map.of() : links));
    }

    /**
     * Arguments are not checked here; build() reports blank or null values as validation errors.
     */
    public static Builder builder(String id, String displayName, PckrModSide side) {
        return new Builder(id, displayName, side);
    }

    /**
     * Mutable and fluent. build() writes back into this builder: it inserts the enabled value and
     * fills icon, description, authors, license and links. A second build() therefore sees those
     * results.
     */
    public static final class Builder {
        private final String id;
        private final String displayName;
        private final PckrModSide side;
        private final List<PckrValue<?>> values = new ArrayList<>();
        private final List<PckrReloadListener> reloadListeners = new ArrayList<>();
        private final List<String> dependencies = new ArrayList<>();
        private final List<String> softConflicts = new ArrayList<>();
        private final List<String> recommendedWith = new ArrayList<>();
        /**
         * Stays COMPATIBLE unless compatibility() is called.
         */
        private PckrCompatibility compatibility = PckrCompatibility.COMPATIBLE;
        private Identifier icon = null;
        private Identifier background = null;
        private boolean forceConfigureScreen = false;
        private Function<Object, Object> customScreenFactory = null;
        /**
         * A no-op by default. It reaches a mod only through the "enabled" value that build()
         * injects, so it is unused when the caller registers its own "enabled" key.
         */
        private Consumer<Boolean> enabledCallback = val -> {};
        /**
         * Default version string; the setter only accepts non-blank text.
         */
        private String intendedMinecraftVersion = "26.1.2";
        /**
         * Null means unset; the int setters box their argument, and no setter puts null back.
         */
        private Integer accentColor = null;
        private Integer titleColor = null;
        private Integer panelTint = null;
        private Identifier banner = null;
        private String badgeText = null;
        private Integer badgeColor = null;
        private String description = null;
        private final List<String> authors = new ArrayList<>();
        private String license = null;
        /**
         * Keeps insertion order for display. A second put under the same label replaces the URL
         * but keeps the original position.
         */
        private final Map<String, String> links = new LinkedHashMap<>();

        private Builder(String id, String displayName, PckrModSide side) {
            this.id = id;
            this.displayName = displayName;
            this.side = side;
        }

        /**
         * Null is rejected at once; duplicate keys are only detected in build().
         */
        public Builder value(PckrValue<?> value) {
            values.add(Objects.requireNonNull(value, "value"));
            return this;
        }

        public Builder onReload(PckrReloadListener listener) {
            reloadListeners.add(Objects.requireNonNull(listener, "listener"));
            return this;
        }

        /** Declares a hard dependency on another mod. */
        public Builder dependsOn(String modId) {
            // A blank id throws IllegalArgumentException here instead of becoming a validation
            // error.
            dependencies.add(requireText(modId, "dependencyModId"));
            return this;
        }

        /** Declares a soft conflict: another mod should not be enabled with this mod. */
        public Builder conflictsWith(String modId) {
            // A conflict with this mod's own id passes here and is reported by build().
            softConflicts.add(requireText(modId, "conflictModId"));
            return this;
        }

        /** Marks another mod as recommended alongside this mod. */
        public Builder recommends(String modId) {
            recommendedWith.add(requireText(modId, "recommendedModId"));
            return this;
        }

        public Builder compatibility(PckrCompatibility compatibility) {
            this.compatibility = Objects.requireNonNull(compatibility, "compatibility");
            return this;
        }

        /** Records the Minecraft release used by this mod's gameplay implementation. */
        public Builder intendedMinecraftVersion(String intendedMinecraftVersion) {
            this.intendedMinecraftVersion = requireText(intendedMinecraftVersion, "intendedMinecraftVersion");
            return this;
        }

        public Builder icon(Identifier icon) {
            this.icon = icon;
            return this;
        }

        public Builder icon(String icon) {
            // A malformed string throws from Identifier.parse at this call, not in build().
            this.icon = icon != null ? Identifier.parse(icon) : null;
            return this;
        }

        public Builder background(Identifier background) {
            this.background = background;
            return this;
        }

        public Builder background(String background) {
            this.background = background != null ? Identifier.parse(background) : null;
            return this;
        }

        public Builder accentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder panelTint(int panelTint) {
            this.panelTint = panelTint;
            return this;
        }

        public Builder banner(Identifier banner) {
            this.banner = banner;
            return this;
        }

        public Builder banner(String banner) {
            this.banner = banner != null ? Identifier.parse(banner) : null;
            return this;
        }

        /**
         * Sets both badge fields together; badgeText() and badgeColor() set each one alone.
         */
        public Builder badge(String text, int color) {
            this.badgeText = text;
            this.badgeColor = color;
            return this;
        }

        public Builder badgeText(String text) {
            this.badgeText = text;
            return this;
        }

        public Builder badgeColor(int color) {
            this.badgeColor = color;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder authors(List<String> authors) {
            // Appends to any authors already added, without the blank filter that author()
            // applies; a null list is ignored.
            if (authors != null) this.authors.addAll(authors);
            return this;
        }

        public Builder author(String author) {
            if (author != null && !author.isBlank()) {
                this.authors.add(author);
            }
            return this;
        }

        public Builder license(String license) {
            this.license = license;
            return this;
        }

        public Builder homepage(String url) {
            // homepage, wiki, issues and sources store under the fixed labels Website, Wiki,
            // Issues and Source. Null or blank URLs are skipped.
            if (url != null && !url.isBlank()) this.links.put("Website", url);
            return this;
        }

        public Builder wiki(String url) {
            if (url != null && !url.isBlank()) this.links.put("Wiki", url);
            return this;
        }

        public Builder issues(String url) {
            if (url != null && !url.isBlank()) this.links.put("Issues", url);
            return this;
        }

        public Builder sources(String url) {
            if (url != null && !url.isBlank()) this.links.put("Source", url);
            return this;
        }

        /**
         * The link is silently skipped when either the label or the URL is null or blank.
         */
        public Builder link(String label, String url) {
            if (label != null && !label.isBlank() && url != null && !url.isBlank()) {
                this.links.put(label, url);
            }
            return this;
        }

        public Builder forceConfigureScreen(boolean forceConfigureScreen) {
            this.forceConfigureScreen = forceConfigureScreen;
            return this;
        }

        public Builder customScreenFactory(Function<Object, Object> customScreenFactory) {
            this.customScreenFactory = customScreenFactory;
            return this;
        }

        /** Assigns a hook invoked when the mod's enabled switch changes. */
        public Builder onEnabledChanged(Consumer<Boolean> callback) {
            this.enabledCallback = Objects.requireNonNull(callback, "enabledCallback");
            return this;
        }


        /**
         * Problems go into errors and end up on the record, so an invalid builder still yields a
         * mod, with placeholders where needed.
         */
        public PckrManagedMod build() {
            List<String> errors = new ArrayList<>();

            // Checking continues after a failure, so one build can report several problems.
            if (id == null || id.isBlank()) errors.add("Mod ID must not be blank");
            if (displayName == null || displayName.isBlank()) errors.add("Display name must not be blank for mod: " + id);
            if (side == null) errors.add("Mod side must not be null for mod: " + id);
            // Related-mod lists may not name this mod itself; each self-reference adds one error.
            if (id != null && softConflicts.contains(id)) {
                errors.add("Mod '" + id + "' cannot declare a soft conflict with itself");
            }
            if (id != null && recommendedWith.contains(id)) {
                errors.add("Mod '" + id + "' cannot recommend itself");
            }

            // Only a value keyed exactly "enabled" counts as present.
            boolean hasEnabled = false;
            for (PckrValue<?> value : values) {
                if (value != null && value.key().equals("enabled")) {
                    hasEnabled = true;
                    break;
                }
            }
            if (!hasEnabled && id != null && !id.isBlank()) {
                // Inserted at index 0 so it comes before every other value. It defaults to true,
                // uses BOTH when side is null, and carries enabledCallback.
                values.add(0, PckrValues.bool(
                        "enabled",
                        "Enabled",
                        "General",
                        "Enables or disables this mod entirely.",
                        true,
                        side == null ? PckrModSide.BOTH : side,
                        enabledCallback
                ));
            }

            // Only runs when no icon was set. For id "demo" it looks for assets/demo/icon.png
            // through this class's class loader and, if found, uses demo:icon.png.
            if (icon == null && id != null && !id.isBlank()) {
                String iconPath = "assets/" + id + "/icon.png";
                if (PckrManagedMod.class.getClassLoader().getResource(iconPath) != null) {
                    icon = Identifier.parse(id + ":icon.png");
                } else {
                    // Fall back to the generic engine icon when the mod ships no icon asset
                    icon = Identifier.parse("pckr_engine:icon.png");
                }
            }

            // Fills only fields the builder left empty, so explicit values win; links use
            // putIfAbsent for the same reason. Any Throwable, such as a missing loader, leaves the
            // fields unchanged.
            if (id != null && !id.isBlank()) {
                try {
                    FabricLoader.getInstance().getModContainer(id).ifPresent(container -> {
                        ModMetadata meta = container.getMetadata();
                        if ((description == null || description.isBlank()) && meta.getDescription() != null) {
                            description = meta.getDescription();
                        }
                        if (authors.isEmpty() && meta.getAuthors() != null) {
                            // Copies author names only when no author was added through the
                            // builder.
                            meta.getAuthors().forEach(p -> authors.add(p.getName()));
                        }
                        if ((license == null || license.isBlank()) && meta.getLicense() != null && !meta.getLicense().isEmpty()) {
                            // Several license ids are joined, e.g. ["MIT", "Apache-2.0"] becomes
                            // "MIT, Apache-2.0".
                            license = String.join(", ", meta.getLicense());
                        }
                        if (meta.getContact() != null) {
                            meta.getContact().get("homepage").ifPresent(url -> links.putIfAbsent("Website", url));
                            meta.getContact().get("wiki").ifPresent(url -> links.putIfAbsent("Wiki", url));
                            meta.getContact().get("issues").ifPresent(url -> links.putIfAbsent("Issues", url));
                            meta.getContact().get("sources").ifPresent(url -> links.putIfAbsent("Source", url));
                        }
                    });
                } catch (Throwable ignored) {
                    // Filling in details from loader metadata is best-effort
                }
            }

            // The first value with a key wins. With two values keyed "speed", the first is kept
            // and the second is dropped and reported. Null entries are reported and skipped.
            Set<String> valueKeys = new LinkedHashSet<>();
            List<PckrValue<?>> uniqueValues = new ArrayList<>();
            for (PckrValue<?> value : values) {
                if (value == null) {
                    errors.add("Registered value cannot be null in mod: " + id);
                    continue;
                }
                if (!valueKeys.add(value.key())) {
                    errors.add("Duplicate PCKR value key '" + value.key() + "' in mod '" + id + "'");
                    continue;
                }
                uniqueValues.add(value);
            }

            // Repeats the compact constructor's placeholders and turns null description or license
            // into empty strings. The links map is passed live; the constructor copies it.
            return new PckrManagedMod(id == null ? "unknown" : id, displayName == null ? "Unknown Mod" : displayName,
                    side == null ? PckrModSide.BOTH : side,
                    compatibility == null ? PckrCompatibility.COMPATIBLE : compatibility,
                    uniqueValues, reloadListeners, dependencies, icon, background,
                    forceConfigureScreen, customScreenFactory, errors, intendedMinecraftVersion,
                    List.copyOf(softConflicts), List.copyOf(recommendedWith), accentColor,
                    titleColor, panelTint, banner, badgeText, badgeColor, description == null ? "" : description,
                    List.copyOf(authors), license == null ? "" : license, links);
        }
    }


    /**
     * Throws IllegalArgumentException naming the field for null or blank text; the builder setters
     * and the compact constructor both use it.
     */
    private static String requireText(String value, String fieldName) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value;
    }
}
