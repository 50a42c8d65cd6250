/*
 * Maps profile names to JSON files in a pckr_profiles subdirectory of the given config directory,
 * and reads, writes and lists them as modid-to-key-to-string maps. Every method that takes a name
 * goes through resolve, which trims and lowercases the name before checking it, so "Survival " and
 * "survival" reach the same file. Writes go to a ".tmp" sibling first and are then moved over the
 * target, atomically where the file system allows. Read and write failures surface as
 * PckrProfileIoException, while list reports an empty list instead.
 */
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes and reads profile JSON files under `config/pckr_profiles/`. The name-to-path resolution
 * is the security boundary: names are validated against a strict allowlist and resolved against the
 * profile directory, so no profile name can escape it.
 */
public final class PckrProfileStore {
    /**
     * Pretty printing writes indented, multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Maximum profile name length, after trimming. */
    public static final int MAX_NAME_LENGTH = 64;

    /** Profile names are lowercase filename tokens only: `[a-z0-9_-]+`. */
    private static final Pattern VALID_NAME = Pattern.compile("[a-z0-9_-]+");

    /**
     * Kept as given, possibly relative; resolve makes it absolute and normalized each time it is
     * used.
     */
    private final Path profileDir;

    public PckrProfileStore(Path configDir) {
        this.profileDir = Objects.requireNonNull(configDir, "configDir").resolve("pckr_profiles");
    }

    /**
     * Resolves a profile name to its file path inside the profile directory. Rejects null/blank
     * names, anything longer than {@link #MAX_NAME_LENGTH}, any character outside
     * `[a-z0-9_-]`, and — defensively — any resolution that escapes the directory.
     */
    public Path resolve(String name) {
        Objects.requireNonNull(name, "name");
        // Trimming and lowercasing happen before the length and pattern checks, so "  Pvp_Arena "
        // becomes "pvp_arena" and is measured as 9 characters; Locale.ROOT keeps case mapping
        // independent of the system locale.
        String candidate = name.trim().toLowerCase(Locale.ROOT);
        if (candidate.isEmpty()) {
            throw new IllegalArgumentException("profile name must not be blank");
        }
        if (candidate.length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException("profile name exceeds " + MAX_NAME_LENGTH + " characters");
        }
        if (!VALID_NAME.matcher(candidate).matches()) {
            // The message quotes the name as passed in, not the trimmed and lowercased candidate.
            throw new IllegalArgumentException(
                    "profile name must contain only lowercase letters, digits, '-' and '_' (got: '" + name + "')");
        }
        // Both paths are normalized so that startsWith compares whole path elements.
        Path base = profileDir.toAbsolutePath().normalize();
        Path resolved = base.resolve(candidate + ".json").normalize();
        if (!resolved.startsWith(base)) {
            // Unreachable given the allowlist; last-resort traversal containment.
            throw new IllegalArgumentException("profile name resolves outside the profile directory");
        }
        return resolved;
    }

    public List<String> list() {
        if (!Files.isDirectory(profileDir)) {
            return List.of();
        }
        // Files.list is not recursive and returns every entry name ending in ".json", directories
        // included; temporary files end in ".json.tmp" and are filtered out.
        try (Stream<Path> paths = Files.list(profileDir)) {
            return paths
                    .map(path -> path.getFileName().toString())
                    .filter(filename -> filename.endsWith(".json"))
                    .map(filename -> filename.substring(0, filename.length() - ".json".length()))
                    .sorted()
                    .toList();
        } catch (IOException error) {
            // An unreadable directory yields an empty list rather than an exception.
            return List.of();
        }
    }

    public boolean exists(String name) {
        // resolve throws IllegalArgumentException for an invalid name, so exists reports only on
        // valid names.
        return Files.isRegularFile(resolve(name));
    }

    public void write(String name, Map<String, Map<String, String>> data) {
        Path path = resolve(name);
        try {
            // Runs after resolve has validated the name, so a bad name never creates the
            // directory.
            Files.createDirectories(profileDir);
            // For "pvp" the temporary file is "pvp.json.tmp" in the same directory, which keeps
            // the move within one file system.
            Path tempFile = path.resolveSibling(path.getFileName().toString() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tempFile)) {
                GSON.toJson(data, writer);
            }
            try {
                Files.move(
                        tempFile,
                        path,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                // Where atomic moves are unsupported, this plain move still replaces an existing
                // profile.
                Files.move(tempFile, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException error) {
            // Any IOException from creating the directory, writing or moving is wrapped with the
            // profile name.
            throw new PckrProfileIoException("could not write profile '" + name + "'", error);
        }
    }

    public Map<String, Map<String, String>> read(String name) {
        Path path = resolve(name);
        if (!Files.isRegularFile(path)) {
            // A missing profile is reported with no cause.
            throw new PckrProfileIoException("no such profile: '" + name + "'", null);
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            Map<String, Map<String, String>> data =
                    GSON.fromJson(
                            reader,
                            new TypeToken<Map<String, Map<String, String>>>() {}.getType());
            // Gson returns null for an empty file, which becomes an empty map.
            return data != null ? data : new HashMap<>();
        } catch (Exception error) {
            // Catching Exception also turns Gson's runtime parse errors into
            // PckrProfileIoException.
            throw new PckrProfileIoException("could not read profile '" + name + "'", error);
        }
    }

    /** Thrown for profile file I/O and parse failures. */
    public static final class PckrProfileIoException extends RuntimeException {
        public PckrProfileIoException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
