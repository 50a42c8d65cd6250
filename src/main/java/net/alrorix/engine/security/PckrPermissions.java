package net.alrorix.engine.security;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.alrorix.engine.PckrEngineMod;

/**
 * Registry and resolver for PCKR permission nodes.
 *
 * <p>Safety rules this class enforces:
 * <ul>
 *   <li>A request with no source or node, an unregistered node, a disabled node, or a failing
 *       operator check resolves to <b>deny</b>.</li>
 *   <li>{@code EVERYONE} nodes are allowed; {@code ELEVATED}/{@code ADMIN} nodes are decided by
 *       {@code fabric-permissions-api} when present, otherwise by the vanilla operator check.</li>
 *   <li>Explicit per-player/per-node config denies are evaluated <em>before</em> any allow option and
 *       always win (see {@link PckrSecurityConfig}).</li>
 *   <li>Registration is first-writer-wins and cross-mod: re-registering a node with a different
 *       default tier throws, so authority can never depend on load order.</li>
 * </ul>
 */
public final class PckrPermissions {

    /** Operator level passed to the permission backend as its fallback. */
    private static final int ELEVATED_DEFAULT_LEVEL = 2;

    /** All registered nodes (first registration wins the slot). */
    private static final Map<String, PckrPermissionNode> NODES = new ConcurrentHashMap<>();

    /** Process-wide rate limiter with per-player, per-node buckets. */
    private static final PckrRateLimiter RATE_LIMITER = new PckrRateLimiter();

    /** The live config; swapped atomically on reload. */
    private static volatile PckrSecurityConfig config = PckrSecurityConfig.defaults();

    private PckrPermissions() {
    }

    // ── Registry API ─────────────────────────────────────────────────────────

    /**
     * Register a node. Re-registering the same {@code (id, defaultTier)} is an idempotent no-op,
     * which makes boot-time contribution safe to repeat; the default tier is fixed by the first
     * registration.
     *
     * @return the catalog's effective node for this id (the first registration that won)
     * @throws IllegalStateException on a different default tier at a duplicate id - that would make
     *                               effective rights depend on which mod loaded first
     */
    public static PckrPermissionNode register(PckrPermissionNode node) {
        Objects.requireNonNull(node, "node");
        // putIfAbsent makes the first-writer check atomic, so two concurrent registrations cannot
        // both win the slot.
        PckrPermissionNode existing = NODES.putIfAbsent(node.id(), node);
        if (existing == null) {
            return node;
        }
        // Only the tier is compared; a duplicate with a different owner or description is accepted
        // and the first node is kept.
        if (existing.defaultTier() != node.defaultTier()) {
            throw new IllegalStateException("permission node '" + node.id()
                    + "' already registered by '" + existing.owningModId() + "' with tier "
                    + existing.defaultTier() + "; '" + node.owningModId() + "' requested "
                    + node.defaultTier() + ". Authority must not depend on load order.");
        }
        // Same id + tier: idempotent re-register (e.g. a boot-time contribution running twice).
        return existing;
    }

    /** Convenience overload for {@link #register(PckrPermissionNode)}. */
    public static PckrPermissionNode register(String id, String owningModId,
                                              PckrPermissionTier defaultTier, String description) {
        return register(new PckrPermissionNode(id, owningModId, defaultTier, description));
    }

    /** Whether {@code nodeId} is part of the registered catalog. */
    public static boolean isRegistered(String nodeId) {
        return nodeId != null && NODES.containsKey(nodeId);
    }

    /** Snapshot of the catalog. */
    public static Collection<PckrPermissionNode> catalog() {
        // Returns a copy taken at call time; nodes registered later do not appear in it.
        return List.copyOf(NODES.values());
    }

    // ── Config lifecycle ─────────────────────────────────────────────────────

    /** Swap in a new config (reload) and reset the buckets: consumed budgets must not survive a
     *  config change that could change the limits they were drawn under. */
    public static void applyConfig(PckrSecurityConfig newConfig) {
        // The null check runs before the assignment, so a null config leaves the previous one in
        // place.
        config = Objects.requireNonNull(newConfig, "newConfig");
        // The reset follows the swap, so a token drawn between the two steps is cleared along with
        // the rest.
        RATE_LIMITER.reset();
    }

    /** The live config. */
    public static PckrSecurityConfig config() {
        return config;
    }

    /** Drop a player's buckets on logout so the limiter cannot grow with disconnects. */
    public static void forgetPlayer(UUID player) {
        RATE_LIMITER.forget(player);
    }

    // ── Resolution ───────────────────────────────────────────────────────────

    /** Boolean check for predicates ({@code requires(...)}). */
    public static boolean check(CommandSourceStack source, String nodeId) {
        return resolve(source, nodeId).allowed();
    }

    /**
     * Resolve the verdict for one request, in precedence order - fail-closed at every step:
     *
     * <ol>
     *   <li>null source/node -> DENY ({@code INVALID_REQUEST}); a node missing from the catalog
     *       -> DENY ({@code UNREGISTERED_NODE})</li>
     *   <li>node disabled in config -> DENY</li>
     *   <li>explicit per-player DENY -> DENY (beats everything below)</li>
     *   <li>explicit per-player ALLOW -> ALLOW</li>
     *   <li>config tier override, else the declared tier; a (possibly overridden) {@code EVERYONE}
     *       tier -> ALLOW</li>
     *   <li>otherwise (ELEVATED/ADMIN): a {@code fabric-permissions-api} backend decides when
     *       present; else the vanilla operator check decides, and a check that throws is a DENY</li>
     * </ol>
     */
    public static Verdict resolve(CommandSourceStack source, String nodeId) {
        if (source == null || nodeId == null) {
            return Verdict.denied(Reason.INVALID_REQUEST);
        }
        PckrPermissionNode node = NODES.get(nodeId);
        if (node == null) {
            return Verdict.denied(Reason.UNREGISTERED_NODE);
        }
        // Read once into a local so a concurrent reload cannot mix two configs within one verdict.
        PckrSecurityConfig current = config;
        if (current.isNodeDisabled(nodeId)) {
            return Verdict.denied(Reason.NODE_DISABLED);
        }
        // Console / command blocks have no player; they skip the per-player rules below.
        ServerPlayer player = null;
        try {
            // Catches Throwable, not only exceptions, so any failure while getting the player
            // falls through to the playerless path instead of escaping the check.
            player = source.getPlayer();
        } catch (Throwable ignored) {
            // A modded source that cannot report a player is treated as playerless.
        }
        UUID playerId = player == null ? null : player.getUUID();
        if (playerId != null) {
            // Explicit per-player rules outrank the tier; a deny beats an allow.
            if (current.isExplicitlyDenied(nodeId, playerId)) {
                return Verdict.denied(Reason.EXPLICIT_DENY);
            }
            if (current.isExplicitlyAllowed(nodeId, playerId)) {
                return Verdict.allowed(Reason.EXPLICIT_ALLOW);
            }
        }
        // An override can lower a node's tier as well as raise it, including down to EVERYONE.
        PckrPermissionTier tier = current.tierOverride(nodeId);
        // The reason is chosen before the fallback is applied, because afterwards tier is no
        // longer null.
        Reason tierSource = tier == null ? Reason.DECLARED_TIER : Reason.CONFIG_OVERRIDE;
        if (tier == null) {
            tier = node.defaultTier();
        }
        if (tier == PckrPermissionTier.EVERYONE) {
            return Verdict.allowed(tierSource);
        }
        // The backend is also asked for playerless sources; the operator level given is its
        // fallback, not a floor this class enforces.
        Boolean backendDecision = PckrPermissionsBridge.check(source, nodeId, ELEVATED_DEFAULT_LEVEL);
        if (backendDecision != null) {
            // A backend answer is final; the vanilla operator check is never consulted once it has
            // decided.
            return backendDecision ? Verdict.allowed(Reason.PERMISSION_MANAGER)
                    : Verdict.denied(Reason.PERMISSION_MANAGER);
        }
        boolean operator;
        try {
            operator = isVanillaOperator(source);
        } catch (Throwable error) {
            // An unevaluable operator state on a security boundary is a deny, never a crash.
            return Verdict.denied(Reason.CHECK_FAILED);
        }
        // Both ELEVATED and ADMIN fall back to the same admin-command check, so the two tiers
        // differ here only through backend or config rules.
        return operator ? Verdict.allowed(tierSource) : Verdict.denied(tierSource);
    }

    /**
     * Acquire one use from the source's player for {@code nodeId}. Console and command blocks have
     * no player bucket and are not rate limited.
     */
    public static boolean consumeRateLimit(CommandSourceStack source, String nodeId) {
        if (source == null || nodeId == null) {
            // Null input is refused, which matches resolve denying the same request.
            return false;
        }
        ServerPlayer player;
        try {
            player = source.getPlayer();
        } catch (Throwable ignored) {
            // A source that fails to report a player is treated like the console and is not
            // limited.
            return true;
        }
        if (player == null) {
            return true;
        }
        // The bypass check itself does not consume a token.
        if (check(source, PckrEngineMod.NODE_BYPASS_RATE_LIMIT)) {
            return true;
        }
        PckrRateLimiter.Limit limit = config.limitFor(nodeId);
        // System.nanoTime is monotonic, so wall-clock changes cannot refill or drain a bucket.
        return RATE_LIMITER.tryAcquire(player.getUUID(), nodeId, limit, System.nanoTime());
    }

    /** The vanilla fallback: whether the source holds the admin command permission. */
    private static boolean isVanillaOperator(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
    }

    /** Nodes + buckets cleared between tests. */
    static void clearForTesting() {
        NODES.clear();
        RATE_LIMITER.reset();
        config = PckrSecurityConfig.defaults();
    }

    /** Why a verdict came out as it did (never shown to players; recorded in the audit trail). */
    public enum Reason {
        INVALID_REQUEST,
        UNREGISTERED_NODE,
        NODE_DISABLED,
        EXPLICIT_DENY,
        EXPLICIT_ALLOW,
        PERMISSION_MANAGER,
        CONFIG_OVERRIDE,
        DECLARED_TIER,
        CHECK_FAILED
    }

    /** Outcome of {@link #resolve}. */
    public record Verdict(boolean allowed, Reason reason) {
        static Verdict allowed(Reason reason) {
            return new Verdict(true, reason);
        }

        static Verdict denied(Reason reason) {
            return new Verdict(false, reason);
        }
    }
}
