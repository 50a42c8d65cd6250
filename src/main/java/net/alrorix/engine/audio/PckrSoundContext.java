package net.alrorix.engine.audio;

import java.util.Objects;
import java.util.function.BooleanSupplier;

/**
 * Facts about one sound playback: its sound ID, its category name, whether it is
 * relative, and a lazily evaluated occlusion test.
 */
public final class PckrSoundContext {
    private final String soundId;
    private final String category;
    private final boolean relative;
    private final BooleanSupplier occlusionTest;
    private boolean occlusionResolved;
    private boolean occlusionValue;

    private PckrSoundContext(String soundId, String category, boolean relative, BooleanSupplier occlusionTest) {
        this.soundId = Objects.requireNonNull(soundId, "soundId");
        this.category = Objects.requireNonNull(category, "category");
        this.relative = relative;
        this.occlusionTest = Objects.requireNonNull(occlusionTest, "occlusionTest");
    }

    /** Creates a context with a lazily evaluated occlusion query. */
    public static PckrSoundContext of(String soundId, String category, boolean relative, BooleanSupplier occlusionTest) {
        return new PckrSoundContext(soundId, category, relative, occlusionTest);
    }

    /** Creates a context whose occlusion result is already known to the caller. */
    public static PckrSoundContext of(String soundId, String category, boolean relative, boolean occluded) {
        // Wraps the known value so both factories share the same lazy path.
        return new PckrSoundContext(soundId, category, relative, () -> occluded);
    }

    /** Sound ID such as {@code minecraft:block.stone.hit}. */
    public String soundId() {
        return soundId;
    }

    /** Category name of the sound. */
    public String category() {
        return category;
    }

    /** Whether the sound is relative. */
    public boolean relative() {
        return relative;
    }

    /** Evaluates the occlusion test at most once for this playback. A failing test counts as not occluded. */
    public boolean occluded() {
        // The cached result is not synchronized, so two threads asking at once may both run the
        // test; the context is meant for one playback.
        if (!occlusionResolved) {
            boolean resolved;
            try {
                resolved = occlusionTest.getAsBoolean();
            } catch (RuntimeException unavailableLevelState) {
                resolved = false;
            }
            occlusionValue = resolved;
            occlusionResolved = true;
        }
        return occlusionValue;
    }

    /** Matches either a fully-qualified sound ID or an unqualified path suffix. */
    public boolean matches(String soundIdOrPath) {
        // Blank input never matches, which prevents endsWith(":") from matching.
        if (soundIdOrPath == null || soundIdOrPath.isBlank()) return false;
        // The colon prefix keeps a bare path from matching part of a namespace; for example,
        // block.stone.hit matches minecraft:block.stone.hit but not xminecraft:block.stone.hitx.
        return soundId.equals(soundIdOrPath) || soundId.endsWith(":" + soundIdOrPath);
    }

    /** Matches this context's category name, ignoring case. */
    public boolean isCategory(String candidate) {
        return candidate != null && category.equalsIgnoreCase(candidate);
    }

    /** Describes the playback without evaluating the occlusion test. */
    @Override
    public String toString() {
        // Leaves occluded() alone so that logging never triggers the possibly costly test.
        return "PckrSoundContext[" + soundId + ", " + category + (relative ? ", relative" : "") + "]";
    }
}
