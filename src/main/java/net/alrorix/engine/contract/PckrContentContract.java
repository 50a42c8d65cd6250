/*
 * Checks an add-on's resource tree and Java sources against a list of declared content entries,
 * and returns every problem as a string rather than throwing. verify reads the en_us lang file
 * once and joins all Java sources into one string. It then checks each entry's lang key, its
 * blockstate and item model files, and evidence for its declared acquisition paths. Last, it scans
 * every file in the namespace's recipe directory for object-form ingredients. Read and parse
 * failures are also reported as violations, so a single run gathers all problems.
 */
package net.alrorix.engine.contract;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Checker for the PCKR content-completeness contract.
 *
 * <p>Given the resources/sources of an add-on (or the first-party bundle) it
 * verifies that every declared {@link PckrContentEntry} is complete: lang
 * name, blockstate/item model, and a real acquisition path. It also flags
 * legacy object-form ingredients that Minecraft 26.1.2's recipe codec rejects.</p>
 */
public final class PckrContentContract {

    /** Single-ingredient recipe fields to scan for the obsolete object form. */
    private static final List<String> SINGLE_INGREDIENT_FIELDS = List.of(
        "ingredient", "ingredients", "base", "addition", "template"
    );

    /**
     * Holds only static helpers and is not instantiated.
     */
    private PckrContentContract() {}

    /**
     * Verifies all entries for {@code namespace}.
     *
     * @param namespace    mod id whose lang keys / resource paths are checked
     * @param resourceRoot directory containing assets/ and data/ (e.g. src/main/resources)
     * @param javaSources  Java source files to pattern-match for creative-tab registration
     * @param entries      the declared contract
     * @return human-readable violations; an empty list means the content is complete
     */
    public static List<String> verify(String namespace, Path resourceRoot, List<Path> javaSources,
                                      List<PckrContentEntry> entries) {
        // A null argument throws NullPointerException naming the parameter.
        Objects.requireNonNull(namespace, "namespace");
        Objects.requireNonNull(resourceRoot, "resourceRoot");
        Objects.requireNonNull(javaSources, "javaSources");
        Objects.requireNonNull(entries, "entries");

        List<String> violations = new ArrayList<>();
        // With no entries, the lang file is not read at all, so a missing lang file goes
        // unreported. A null lang makes verifyLang skip every entry, so an absent or broken file
        // is reported once, not once per key.
        JsonObject lang = entries.isEmpty() ? null : readLang(resourceRoot, namespace, violations);
        // Java sources are read even when there are no entries; files that cannot be read are
        // reported and skipped.
        String javaSource = readJavaSources(javaSources, violations);

        for (PckrContentEntry entry : entries) {
            verifyLang(namespace, entry, lang, violations);
            verifyAsset(namespace, resourceRoot, entry, violations);
            verifyAcquisition(namespace, resourceRoot, entry, javaSource, violations);
        }

        // The recipe scan runs whatever the entries are, and its violations are added after all
        // per-entry violations.
        violations.addAll(verifyRecipeIngredientSchema(resourceRoot, namespace));
        return violations;
    }

    private static JsonObject readLang(Path resourceRoot, String namespace, List<String> violations) {
        // Only the English lang file at assets/<namespace>/lang/en_us.json is checked.
        Path langPath = resourceRoot.resolve("assets").resolve(namespace).resolve("lang").resolve("en_us.json");
        if (!Files.isRegularFile(langPath)) {
            violations.add("Missing lang file: " + langPath);
            return null;
        }
        try {
            // A file whose top level is not a JSON object throws from getAsJsonObject; that is
            // caught as a RuntimeException and reported.
            return JsonParser.parseString(Files.readString(langPath)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            violations.add("Could not read lang file " + langPath + ": " + e.getMessage());
            return null;
        }
    }

    private static String readJavaSources(List<Path> paths, List<String> violations) {
        StringBuilder combined = new StringBuilder();
        for (Path path : paths) {
            try {
                // The newline keeps the last line of one file from joining the first line of the
                // next.
                combined.append(Files.readString(path)).append('\n');
            } catch (IOException e) {
                violations.add("Could not read Java source " + path + ": " + e.getMessage());
            }
        }
        return combined.toString();
    }

    private static void verifyLang(String namespace, PckrContentEntry entry, JsonObject lang,
                                   List<String> violations) {
        if (lang == null) {
            return;
        }
        // Namespace mymod with BLOCK id oak_table gives block.mymod.oak_table; as an ITEM, it
        // gives item.mymod.oak_table.
        String key = (entry.kind() == PckrContentEntry.Kind.BLOCK ? "block." : "item.")
            + namespace + "." + entry.id();
        JsonElement value = lang.get(key);
        // An object, array, or blank string value counts as missing, just as an absent key does.
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isBlank()) {
            violations.add("Missing lang key '" + key + "' for " + entry.kind() + " '" + entry.id() + "'");
        }
    }

    private static void verifyAsset(String namespace, Path resourceRoot, PckrContentEntry entry,
                                    List<String> violations) {
        Path assetsNamespace = resourceRoot.resolve("assets").resolve(namespace);
        // Only blocks need a blockstate, but both kinds need
        // assets/<namespace>/models/item/<id>.json.
        if (entry.kind() == PckrContentEntry.Kind.BLOCK) {
            Path blockstate = assetsNamespace.resolve("blockstates").resolve(entry.id() + ".json");
            if (!Files.isRegularFile(blockstate)) {
                violations.add("Missing blockstate for block '" + entry.id() + "': " + blockstate);
            }
        }
        Path itemModel = assetsNamespace.resolve("models").resolve("item").resolve(entry.id() + ".json");
        if (!Files.isRegularFile(itemModel)) {
            violations.add("Missing item model for " + entry.kind() + " '" + entry.id() + "': " + itemModel);
        }
    }

    private static void verifyAcquisition(String namespace, Path resourceRoot, PckrContentEntry entry,
                                          String javaSource, List<String> violations) {
        // PckrContentEntry allows EXEMPT only on its own, so an exempt entry has no other paths to
        // check.
        if (entry.acquisitions().contains(PckrContentEntry.Acquisition.EXEMPT)) {
            return;
        }

        if (entry.acquisitions().contains(PckrContentEntry.Acquisition.CRAFTABLE)) {
            // The recipe must be named after the id; a recipe for this content stored under
            // another filename does not count.
            Path recipe = resourceRoot.resolve("data").resolve(namespace).resolve("recipe").resolve(entry.id() + ".json");
            if (!Files.isRegularFile(recipe)) {
                violations.add("'" + entry.id() + "' is declared CRAFTABLE but no recipe file exists: " + recipe);
            }
        }

        if (entry.acquisitions().contains(PckrContentEntry.Acquisition.CREATIVE_TAB)) {
            // A purely textual test: somewhere in the joined sources there must be one of the two
            // registration call names and, anywhere else, the upper-cased id (oak_table becomes
            // OAK_TABLE). The two need not be in the same file.
            String marker = entry.id().toUpperCase(Locale.ROOT);
            boolean referenced = javaSource != null
                && (javaSource.contains("CreativeModeTabEvents.modifyOutputEvent") || javaSource.contains("PckrCreativeTabs.add"))
                && javaSource.contains(marker);
            if (!referenced) {
                violations.add("'" + entry.id() + "' is declared CREATIVE_TAB but no compatible creative-tab "
                    + "registration referencing it was found in the given Java sources");
            }
        }
    }

    /**
     * Scans every recipe under {@code data/<namespace>/recipe/} for legacy
     * object-form ingredients that Minecraft 26.1.2's codec rejects.
     */
    private static List<String> verifyRecipeIngredientSchema(Path resourceRoot, String namespace) {
        List<String> violations = new ArrayList<>();
        Path recipeDir = resourceRoot.resolve("data").resolve(namespace).resolve("recipe");
        // With no recipe directory there are no recipes to scan, so the result is empty.
        if (!Files.isDirectory(recipeDir)) {
            return violations;
        }

        try (Stream<Path> files = Files.list(recipeDir)) {
            // Files.list only looks at direct children, so recipes in subdirectories are skipped;
            // sorting keeps the report order stable between runs.
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                JsonObject recipe;
                try {
                    // Every regular file is parsed, whatever its extension; a failure is reported
                    // and the scan moves on to the next file.
                    recipe = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    violations.add("Could not parse recipe " + file + ": " + e.getMessage());
                    continue;
                }

                // Each symbol in a shaped recipe's key map is checked separately, so one report is
                // produced per bad symbol.
                if (recipe.has("key") && recipe.get("key").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> symbol : recipe.getAsJsonObject("key").entrySet()) {
                        if (isLegacyIngredient(symbol.getValue())) {
                            violations.add("Recipe " + file + " uses the obsolete object-form ingredient for key '"
                                + symbol.getKey() + "' — Minecraft 26.1.2 requires a plain identifier string (or array of strings)");
                        }
                    }
                }

                // Each listed top-level field that is present is checked on its own.
                for (String field : SINGLE_INGREDIENT_FIELDS) {
                    if (recipe.has(field) && isLegacyIngredient(recipe.get(field))) {
                        violations.add("Recipe " + file + " uses the obsolete object-form ingredient in field '"
                            + field + "' — Minecraft 26.1.2 requires a plain identifier string (or array of strings)");
                    }
                }
            }
        } catch (IOException e) {
            // A listing failure is reported instead of thrown; violations found before the failure
            // are kept.
            violations.add("Could not list recipe directory " + recipeDir + ": " + e.getMessage());
        }

        return violations;
    }

    /** A legacy ingredient is an object like {@code {"item": "..."}} or {@code {"tag": "..."}}. */
    private static boolean isLegacyIngredient(JsonElement value) {
        // ["a:b", {"tag": "c"}] is legacy because one element is an object. A plain string, an
        // array of strings, and nested arrays are not.
        if (value.isJsonObject()) {
            return true;
        }
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    return true;
                }
            }
        }
        return false;
    }

}
