/*
 * Holds an immutable, newest-first list of 1 to 11 distinct release strings, each made of one to
 * three dot-separated numbers, and compares an intended release with a runtime release against it.
 * evaluate reports UNSUPPORTED with distance -1 when either release is absent from the list,
 * NATIVE when the two are equal, and otherwise ADAPTED. The distance is the number of list
 * positions between the two, and the adapter family is picked from the runtime release's prefix.
 */
package net.alrorix.engine;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/** Validates and evaluates PCKR's newest-first compatibility window of up to 11 releases. */
public final class PckrReleaseCatalog {
    public static final int MAX_RELEASE_COUNT = 11;
    private static final Pattern STABLE_RELEASE = Pattern.compile("[0-9]+(?:\\.[0-9]+){0,2}");

    private final List<String> releases;

    public PckrReleaseCatalog(List<String> newestFirst) {
        Objects.requireNonNull(newestFirst, "newestFirst");
        // Requiring at least one entry means newest and oldest always find an element.
        if (newestFirst.isEmpty() || newestFirst.size() > MAX_RELEASE_COUNT) {
            throw new IllegalArgumentException(
                    "release catalog must contain 1 to " + MAX_RELEASE_COUNT + " stable releases");
        }
        Set<String> unique = new HashSet<>();
        for (String release : newestFirst) {
            if (release == null || !STABLE_RELEASE.matcher(release).matches()) {
                throw new IllegalArgumentException("invalid stable Minecraft release: " + release);
            }
            // HashSet.add returns false for a repeat, so the second copy of a release is rejected.
            if (!unique.add(release)) {
                throw new IllegalArgumentException("duplicate Minecraft release: " + release);
            }
        }
        // List.copyOf returns an unmodifiable list, so later changes to the caller's list do not
        // affect the catalog.
        this.releases = List.copyOf(newestFirst);
    }

    public List<String> releases() {
        return releases;
    }

    public String newest() {
        return releases.getFirst();
    }

    public String oldest() {
        return releases.getLast();
    }

    public boolean supports(String release) {
        return release != null && releases.contains(release);
    }

    public PckrCompatibilityReport evaluate(String intendedRelease, String runtimeRelease) {
        String intended = requireReleaseText(intendedRelease, "intendedRelease");
        String runtime = requireReleaseText(runtimeRelease, "runtimeRelease");
        // Lookup is an exact string match, so "1.21" and "1.21.0" are different entries.
        int intendedIndex = releases.indexOf(intended);
        int runtimeIndex = releases.indexOf(runtime);
        if (intendedIndex < 0 || runtimeIndex < 0) {
            return new PckrCompatibilityReport(
                    intended,
                    runtime,
                    PckrCompatibilityStatus.UNSUPPORTED,
                    -1,
                    "none",
                    "Compatibility Mode supports " + newest() + " through " + oldest());
        }
        // With ["1.21.4","1.21.3","1.21.1"], intended "1.21.1" (index 2) and runtime "1.21.4"
        // (index 0) give distance 2, ADAPTED and family "minecraft-1.21"; swapping the two gives
        // the same distance.
        int distance = Math.abs(runtimeIndex - intendedIndex);
        // Entries are unique, so equal strings mean equal indexes and a NATIVE result always has
        // distance 0.
        PckrCompatibilityStatus status =
                intended.equals(runtime)
                        ? PckrCompatibilityStatus.NATIVE
                        : PckrCompatibilityStatus.ADAPTED;
        return new PckrCompatibilityReport(
                intended,
                runtime,
                status,
                distance,
                adapterFamily(runtime),
                status == PckrCompatibilityStatus.NATIVE
                        ? "Running against the mod's intended Minecraft release"
                        : "Compatibility Mode adapted the mod across "
                                + distance
                                + " stable release step(s)");
    }

    /**
     * The prefixes include the dot, so a bare "26" or "1.21" falls through to "none".
     */
    private static String adapterFamily(String release) {
        if (release.startsWith("26.")) {
            return "minecraft-26";
        }
        if (release.startsWith("1.21.")) {
            return "minecraft-1.21";
        }
        return "none";
    }

    private static String requireReleaseText(String value, String fieldName) {
        // Only blankness is checked here; text that is not in the catalog is reported as
        // UNSUPPORTED rather than rejected.
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value;
    }
}
