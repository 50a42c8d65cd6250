/*
 * Records which server keys have been marked as having seen the guided tour, stored as a JSON
 * array of strings in pckr_tour_seen.json. Nothing is cached in memory: each query and each mark
 * rereads the file. markSeen writes the file only when the key was not already present. Load and
 * save failures are logged and not thrown.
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
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Per-server "has seen the guided tour" state, persisted to
 * `pckr_tour_seen.json` in the config directory. One entry per server key.
 */
public final class PckrTourState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The file is not created until the first save.
     */
    private final Path statePath;

    public PckrTourState(Path configDir) {
        this.statePath = Objects.requireNonNull(configDir, "configDir").resolve("pckr_tour_seen.json");
    }

    public boolean hasSeenTour(String serverKey) {
        Objects.requireNonNull(serverKey, "serverKey");
        // Keys are compared exactly, so case and whitespace differences count as different
        // servers.
        return load().contains(serverKey);
    }

    public void markSeen(String serverKey) {
        Objects.requireNonNull(serverKey, "serverKey");
        Set<String> seen = load();
        // add returns false for a key already present, which skips the write.
        if (seen.add(serverKey)) {
            save(seen);
        }
    }

    private Set<String> load() {
        if (!Files.isRegularFile(statePath)) {
            return new HashSet<>();
        }
        try (Reader reader = Files.newBufferedReader(statePath)) {
            // Repeated entries in the file collapse into one set element, and the order of the
            // saved array is not preserved.
            Set<String> data = GSON.fromJson(reader, new TypeToken<Set<String>>() {}.getType());
            // Gson returns null for an empty file, which is treated as no servers seen.
            return data != null ? data : new HashSet<>();
        } catch (Exception error) {
            // Safe to swallow: the only consequence is the tour appearing again.
            PckrEngineMod.LOGGER.warn(
                    "PCKR Engine could not load {} ({}); the guided tour may reappear",
                    statePath.getFileName(),
                    error.getClass().getSimpleName());
            // An empty set makes hasSeenTour return false for every key.
            return new HashSet<>();
        }
    }

    private void save(Set<String> seen) {
        try {
            Path parent = statePath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // The temporary sibling stays in the same directory, so the following move stays
            // within one file system.
            Path tempFile = statePath.resolveSibling(
                    statePath.getFileName().toString() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tempFile)) {
                GSON.toJson(seen, writer);
            }
            try {
                Files.move(
                        tempFile,
                        statePath,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                // Where atomic moves are unsupported, this plain move still replaces an existing
                // file.
                Files.move(tempFile, statePath, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException error) {
            // The failure is only logged: markSeen returns normally, and the key is missing the
            // next time the file is read.
            PckrEngineMod.LOGGER.warn(
                    "PCKR Engine could not save {} ({}); tour dismissal not persisted: {}",
                    statePath.getFileName(),
                    error.getClass().getSimpleName(),
                    error.getMessage());
        }
    }
}
