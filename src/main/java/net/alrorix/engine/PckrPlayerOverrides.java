package net.alrorix.engine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.alrorix.engine.security.PckrText;

/**
 * Player-side overrides of {@link PckrOverrideTier#PLAYER_OVERRIDABLE} values, persisted to
 * {@code pckr_client_overrides.json} in the config directory. Keyed by modid then value key.
 */
public final class PckrPlayerOverrides {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path overridesPath;

    public PckrPlayerOverrides(Path configDir) {
        this.overridesPath = Objects.requireNonNull(configDir, "configDir").resolve("pckr_client_overrides.json");
    }

    /**
     * The effective value for a value: the player override when one is stored and parses for the
     * value's type, otherwise the current config value. Overrides of non-overridable values and
     * unparseable stored overrides are ignored.
     */
    public <T> T effectiveValue(String modId, PckrValue<T> value) {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(value, "value");
        // Tier is checked on every read, so demoting a value to non-overridable disables any
        // stored override without deleting it.
        if (value.overrideTier() != PckrOverrideTier.PLAYER_OVERRIDABLE) {
            // Non-overridable values always report their current value; stored raw overrides,
            // if any, are ignored.
            return value.currentValue();
        }
        String raw = rawOverride(modId, value.key());
        if (raw == null) {
            return value.currentValue();
        }
        // Stored overrides are strings; a null parse result, for example after the value's type
        // changed, falls back to the config value.
        Object parsed = PckrEnginePersistence.parseTypedValue(value, raw);
        if (parsed == null) {
            return value.currentValue();
        }
        @SuppressWarnings("unchecked")
        T typed = (T) parsed;
        return typed;
    }

    /**
     * Stores an override, validated against the value's type and options; integers are clamped to
     * the value's bounds. Returns false (and stores nothing) for non-overridable values, wrong
     * value types, unknown select options, or when the overrides file cannot be read or written.
     */
    public boolean setOverride(String modId, PckrValue<?> value, Object requested) {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(value, "value");
        if (value.overrideTier() != PckrOverrideTier.PLAYER_OVERRIDABLE) {
            return false;
        }
        Object normalized = validate(value, requested);
        if (normalized == null) {
            return false;
        }
        // Read-modify-write of the whole file with no locking; concurrent writers may lose each
        // other's entries.
        Map<String, Map<String, String>> data = loadJson();
        if (data == null) {
            return false;
        }
        data.computeIfAbsent(modId, ignored -> new HashMap<>())
                .put(value.key(), normalized.toString());
        return saveJson(data);
    }

    /**
     * Returns the normalized value to store, or null to reject it.
     */
    private static Object validate(PckrValue<?> value, Object requested) {
        return switch (value.type()) {
            case BOOLEAN -> requested instanceof Boolean ? requested : null;
            case INTEGER -> {
                if (!(requested instanceof Number number)) {
                    yield null;
                }
                // Fractional and out-of-int-range numbers are narrowed first by intValue, e.g. 7.9
                // becomes 7, before clamping.
                int clamped = number.intValue();
                Integer min = value.integerMin();
                Integer max = value.integerMax();
                // With min 0 and max 10, a request of -3 stores 0 and a request of 42 stores 10.
                if (min != null) {
                    clamped = Math.max(min, clamped);
                }
                if (max != null) {
                    clamped = Math.min(max, clamped);
                }
                yield clamped;
            }
            case SELECT -> {
                if (!(requested instanceof String option)) {
                    yield null;
                }
                // An empty option list accepts any string; otherwise the string must match one of
                // the options exactly.
                yield !value.options().isEmpty() && !value.options().contains(option) ? null : option;
            }
            // Action and status entries hold no value, so they can never be overridden.
            case ACTION, STATUS -> null;
        };
    }

    /** Removes an override, restoring the current config value. Missing entries are ignored. */
    public void clearOverride(String modId, String key) {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(key, "key");
        Map<String, Map<String, String>> data = loadJson();
        Map<String, String> forMod = data == null ? null : data.get(modId);
        if (forMod != null) {
            forMod.remove(key);
            // Empty mod maps are dropped so the file does not keep empty objects.
            if (forMod.isEmpty()) {
                data.remove(modId);
            }
            saveJson(data);
        }
    }

    /** True when a stored override exists for the value, regardless of whether it is usable. */
    public boolean hasOverride(String modId, String key) {
        return rawOverride(modId, key) != null;
    }

    private String rawOverride(String modId, String key) {
        Map<String, Map<String, String>> data = loadJson();
        Map<String, String> forMod = data == null ? null : data.get(modId);
        return forMod == null ? null : forMod.get(key);
    }

    /**
     * Every call rereads the file, so edits made outside the game take effect on the next lookup.
     * Returns null when the file exists but cannot be read, so it is never overwritten.
     */
    private Map<String, Map<String, String>> loadJson() {
        if (!Files.isRegularFile(overridesPath)) {
            return new HashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(overridesPath)) {
            Map<String, Map<String, String>> data =
                    GSON.fromJson(
                            reader,
                            new TypeToken<Map<String, Map<String, String>>>() {}.getType());
            // Gson returns null for an empty file; that counts as having no overrides.
            return data != null ? data : new HashMap<>();
        } catch (Exception error) {
            // Do not propagate cause messages into logs; file names + categories only.
            PckrEngineMod.LOGGER.warn(
                    "PCKR Engine could not load {} ({}); no player overrides are in effect",
                    overridesPath.getFileName(),
                    error.getClass().getSimpleName());
            return null;
        }
    }

    private boolean saveJson(Map<String, Map<String, String>> data) {
        try {
            Path parent = overridesPath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // Writing to a sibling temp file and then moving it keeps a crash mid-write from
            // truncating the real file.
            Path tempFile = overridesPath.resolveSibling(
                    overridesPath.getFileName().toString() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tempFile)) {
                GSON.toJson(data, writer);
            }
            try {
                Files.move(
                        tempFile,
                        overridesPath,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(tempFile, overridesPath, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException error) {
            PckrEngineMod.LOGGER.warn(
                    "PCKR Engine could not save {} ({}); override not persisted: {}",
                    overridesPath.getFileName(),
                    error.getClass().getSimpleName(),
                    PckrText.forLog(error.getMessage(), 120));
            return false;
        }
    }
}
