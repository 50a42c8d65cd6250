package net.alrorix.engine.security;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.alrorix.engine.PckrEngineMod;

/**
 * The bounded management audit trail facade. Every recorded action is
 * appended as a single sanitised line to the recent ring and, when
 * configured, to a bounded file under the game directory. The file is
 * best-effort: an I/O failure never breaks gameplay.
 */
public final class PckrAudit {
    private static final int RECENT_CAPACITY = 200;

    /**
     * Holds at most RECENT_CAPACITY lines, newest last; every access is guarded by synchronising
     * on this deque.
     */
    private static final Deque<String> RECENT = new ArrayDeque<>(RECENT_CAPACITY);
    private static final Object FILE_LOCK = new Object();
    private static final PckrAuditTailRegistry TAIL = new PckrAuditTailRegistry();

    private static volatile Path gameDirectory;
    /**
     * Once one write fails, file auditing stays off until initialise is called again; the
     * in-memory ring and the tail keep working.
     */
    private static volatile boolean ioFailed;

    private PckrAudit() { }

    /**
     * Also clears an earlier I/O failure so the file is retried after re-initialising.
     */
    public static void initialise(final Path gameDir) {
        gameDirectory = gameDir;
        ioFailed = false;
    }

    // ---- Live tail -----------------------------------------------------------

    /**
     * Subscribes {@code sink} to receive a copy of every audit line written
     * from now on until {@link #stopTail(UUID)} is called. Each player UUID
     * holds at most one subscription. The sink is invoked on whatever thread
     * performs the audited action — features should marshal to the player's
     * connection thread themselves.
     */
    public static void startTail(final UUID player, final Consumer<String> sink) {
        TAIL.subscribe(player, sink);
    }

    public static void stopTail(final UUID player) {
        TAIL.unsubscribe(player);
    }

    public static boolean isTailing(final UUID player) {
        return TAIL.isSubscribed(player);
    }

    // ---- Recording ----------------------------------------------------------

    public static void record(final CommandSourceStack source,
                              final String node,
                              final String action,
                              final String target,
                              final PckrAuditRecord.Outcome outcome,
                              final String detail) {
        final PckrSecurityConfig config = PckrPermissions.config();
        if (!config.auditEnabled()) {
            return;
        }
        // Denied, rate-limited and failed outcomes are all dropped unless recording of denied
        // attempts is enabled.
        if (outcome != PckrAuditRecord.Outcome.ALLOWED && !config.auditRecordDeniedAttempts()) {
            return;
        }

        String actorName = PckrAuditRecord.CONSOLE_ACTOR;
        String actorId = null;
        String ip = null;
        String position = null;
        ServerPlayer player = null;
        // A source that throws while resolving its player is logged as the console actor.
        try {
            player = source == null ? null : source.getPlayer();
        } catch (Throwable ignored) {
            // Defensive: a misbehaving source is recorded as the console.
        }
        if (player != null) {
            try {
                actorName = player.getName().getString();
                actorId = player.getUUID().toString();
            } catch (Throwable ignored) {
                actorName = "UNKNOWN";
            }
            // IP and position are read only when verbose mode is configured.
            if (config.auditVerboseIncludesIpAndPosition()) {
                ip = safeIp(player);
                position = safePosition(player);
            }
        }

        PckrAuditRecord entry = PckrAuditRecord.of(
            Instant.now(), actorName, actorId, node, action, target, outcome, detail
        );
        if (ip != null || position != null) {
            entry = entry.withVerbose(ip, position);
        }
        emit(entry.format());
    }

    public static void recordSystem(final String action, final String target,
                                    final PckrAuditRecord.Outcome outcome, final String detail) {
        final PckrSecurityConfig config = PckrPermissions.config();
        if (!config.auditEnabled()) {
            return;
        }
        final PckrAuditRecord entry = PckrAuditRecord.of(
            Instant.now(), "SYSTEM", null, null, action, target, outcome, detail
        );
        emit(entry.format());
    }

    // ---- Reading --------------------------------------------------------------

    /** Most-recent entries, newest last, capped at {@code limit} (at least one). */
    public static List<String> recent(final int limit) {
        synchronized (RECENT) {
            final List<String> snapshot = new ArrayList<>(RECENT);
            // A limit below 1 is raised to 1, for example limit 0 returns just the newest line; a
            // limit above the size returns everything.
            final int from = Math.max(0, snapshot.size() - Math.max(1, limit));
            return List.copyOf(snapshot.subList(from, snapshot.size()));
        }
    }

    // ---- Internals ----------------------------------------------------------

    private static void emit(final String line) {
        // The ring is updated under its lock; the file write and the tail run outside it, so slow
        // subscribers do not block readers of the ring.
        synchronized (RECENT) {
            if (RECENT.size() >= RECENT_CAPACITY) {
                RECENT.removeFirst();
            }
            RECENT.addLast(line);
        }
        write(line);
        TAIL.publish(line);
    }

    /** Forget every live-tail subscription. */
    public static void clearTailSubscribers() {
        TAIL.clear();
    }

    private static void write(final String line) {
        if (ioFailed) {
            return;
        }
        // The audit path is re-read from config on every write, so changing it takes effect on the
        // next line.
        final Path target = resolveWithinGameDir(PckrPermissions.config().auditFile());
        if (target == null) {
            return;
        }
        // Rotation and append happen under one lock so two writers cannot both rotate or
        // interleave half lines.
        synchronized (FILE_LOCK) {
            try {
                final Path parent = target.getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                rotateIfOversized(target);
                try (Writer writer = Files.newBufferedWriter(
                        target, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                    writer.write(line);
                    writer.write(System.lineSeparator());
                }
            } catch (IOException | RuntimeException error) {
                ioFailed = true;
                // Single warning naming only the error type; no stack trace.
                PckrEngineMod.LOGGER.error(
                    "PCKR Engine could not write the audit log ({}); " +
                        "auditing to file is disabled for this session. " +
                        "In-game audit inspection still works.",
                    error.getClass().getSimpleName()
                );
            }
        }
    }

    private static void rotateIfOversized(final Path target) throws IOException {
        final long max = PckrPermissions.config().auditMaxFileBytes();
        // Rotates once the file reaches max bytes; a single ".1" backup is kept and overwritten,
        // so older history is lost.
        if (!Files.isRegularFile(target) || Files.size(target) < max) {
            return;
        }
        final Path rotated = target.resolveSibling(target.getFileName().toString() + ".1");
        Files.move(target, rotated, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Resolves the configured audit file strictly inside the game directory,
     * blocking traversal (e.g. {@code ../escape.log}). Returns {@code null}
     * when the path escapes the sandbox or no game directory is known.
     */
    private static Path resolveWithinGameDir(final String configured) {
        final Path root = gameDirectory;
        if (root == null || configured == null || configured.isBlank()) {
            return null;
        }
        try {
            final Path base = root.toAbsolutePath().normalize();
            // normalize removes ".." segments before the prefix check; an absolute configured path
            // resolves to itself and is rejected unless it lies under the game directory.
            final Path candidate = base.resolve(configured).normalize();
            return candidate.startsWith(base) ? candidate : null;
        } catch (RuntimeException invalid) {
            return null;
        }
    }

    private static String safeIp(final ServerPlayer player) {
        // Best-effort: any failure to read the address yields null.
        try {
            return player.getIpAddress();
        } catch (Throwable unavailable) {
            return null;
        }
    }

    /**
     * Coordinates are block positions formatted as "x,y,z".
     */
    private static String safePosition(final ServerPlayer player) {
        try {
            return player.blockPosition().getX() + ","
                + player.blockPosition().getY() + ","
                + player.blockPosition().getZ();
        } catch (Throwable unavailable) {
            return null;
        }
    }
}
