package net.alrorix.engine.security;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.alrorix.engine.PckrEngineMod;

/**
 * Guarded command contribution to the {@code /pckr} root. This class owns the construction of the
 * root command and the {@code requires(...)} guard for every contributed node: whatever guard a
 * contributed builder carries is replaced by the guard of its permission node.
 *
 * <pre>{@code
 * PckrCommands.contribute("my_mod", "mymod.command.admin",
 *     literal("mymod").then(literal("resetConfig").executes(ctx -> ...)));
 * PckrCommands.install();   // once, during common init
 * }</pre>
 *
 * {@link #install()} registers the root via {@code CommandRegistrationCallback}. A conflicting
 * contribution throws at contribution time: an explicit collision beats the silent loser of a
 * merged guard. Actions should go through
 * {@link #execute(CommandSourceStack, String, String, String, PrivilegedAction)}.
 */
public final class PckrCommands {

    /** The root command literal. Mods never register this name themselves. */
    public static final String ROOT = "pckr";

    /** Contributions keyed by their literal, in contribution order. */
    private static final Map<String, Contribution> CONTRIBUTIONS = new LinkedHashMap<>();

    /** Foreign subcommand names observed at the last install self-test (diagnostics). */
    private static final List<String> FOREIGN_CHILDREN = new ArrayList<>();

    /**
     * Set by buildInto after the root is registered and never cleared outside test support;
     * contribute reads it to reject contributions that could no longer reach the dispatcher.
     */
    private static volatile boolean registered;

    private PckrCommands() {
    }

    /**
     * One accepted contribution; the builder is held as given and mutated at build time when its
     * guard is replaced.
     */
    private record Contribution(String owningModId, String permissionNodeId,
                                LiteralArgumentBuilder<CommandSourceStack> builder) {
    }

    // ── Registration API ─────────────────────────────────────────────────────

    /**
     * Contribute a subcommand node under {@code /pckr}.
     *
     * @param owningModId      the contributing mod's id (error messages and conflict reporting)
     * @param permissionNodeId the node that guards the node; must be registered already, so a
     *                         declared requirement can never silently become "anyone"
     * @param builder          the subcommand, e.g. {@code literal("reload").then(...)}. Its
     *                         {@code requires(...)} guard is replaced by the permission node's guard.
     * @throws IllegalStateException on a late contribution, a duplicate literal or an unregistered
     *                               permission node
     */
    public static synchronized void contribute(String owningModId,
                                               String permissionNodeId,
                                               LiteralArgumentBuilder<CommandSourceStack> builder) {
        Objects.requireNonNull(owningModId, "owningModId");
        Objects.requireNonNull(permissionNodeId, "permissionNodeId");
        Objects.requireNonNull(builder, "builder");
        // Checked first so a late call fails with the timing error even when the node or literal
        // is also wrong.
        if (registered) {
            throw new IllegalStateException("commands are already registered; " + owningModId
                    + " contributed too late");
        }
        // An unregistered node would resolve to deny everywhere, so the mistake is surfaced at
        // boot instead of as a dead command.
        if (!PckrPermissions.isRegistered(permissionNodeId)) {
            throw new IllegalStateException("mod '" + owningModId + "' contributed command '"
                    + builder.getLiteral() + "' guarded by unregistered permission node '"
                    + permissionNodeId + "'. Register the node first.");
        }
        // Only the top-level literal is checked for collisions; two contributions may still share
        // deeper child names under different literals.
        String literal = builder.getLiteral();
        Contribution existing = CONTRIBUTIONS.get(literal);
        if (existing != null) {
            throw new IllegalStateException("command '/" + ROOT + " " + literal
                    + "' is already contributed by '" + existing.owningModId()
                    + "'; '" + owningModId + "' must choose a different literal. Duplicate "
                    + "literals would be merged by Brigadier and one guard would be lost.");
        }
        // Insertion order here becomes the order of children under the root at build time.
        CONTRIBUTIONS.put(literal, new Contribution(owningModId, permissionNodeId, builder));
    }

    /**
     * Convenience for the common {@code requires} clause:
     * {@code literal("x").requires(PckrCommands.guard("mymod.x"))}. The node must be registered.
     */
    public static Predicate<CommandSourceStack> guard(String permissionNodeId) {
        Objects.requireNonNull(permissionNodeId, "permissionNodeId");
        // The node is looked up on every call rather than captured, so a node registered after
        // this guard is created still resolves.
        return source -> PckrPermissions.check(source, permissionNodeId);
    }

    /** Subscribe to build {@code /pckr} from the contributions. Call once during common init. */
    public static void install() {
        // Nothing is built here; the root is assembled each time the registration callback fires,
        // which can be more than once per process.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            buildInto(dispatcher);
            selfTest(dispatcher);
        });
    }

    /**
     * Synchronized with contribute so the contribution map cannot change while the tree is being
     * built.
     */
    private static synchronized void buildInto(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(ROOT);
        for (Contribution contribution : CONTRIBUTIONS.values()) {
            // Replace any guard the contributor set with the permission node's guard.
            LiteralArgumentBuilder<CommandSourceStack> child = contribution.builder();
            // requires() overwrites the builder's predicate, so any guard the contributor set is
            // discarded in favour of this one.
            child.requires(guard(contribution.permissionNodeId()));
            root.then(child);
        }
        // If another registration under the same root literal exists, Brigadier merges the
        // children; selfTest reports any name not in the contribution list.
        dispatcher.register(root);
        // Set only after registration, so a contribution made while building is still accepted
        // rather than rejected.
        registered = true;
    }

    /**
     * Post-registration self-test: no {@code /pckr *} subcommand may exist outside the contribution
     * list. A hit is an invariant violation (WARN + an audit record).
     */
    static synchronized void selfTest(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Cleared first so the list reflects only the latest registration pass.
        FOREIGN_CHILDREN.clear();
        // Looks up the merged node in the dispatcher, not the builder, so children added by any
        // other registration are seen too.
        CommandNode<CommandSourceStack> root = dispatcher.getRoot().getChild(ROOT);
        if (root == null) {
            PckrEngineMod.LOGGER.warn("PCKR Engine: the /{} command root is missing after "
                    + "registration. No PCKR command is available this session.", ROOT);
            return;
        }
        for (CommandNode<CommandSourceStack> child : root.getChildren()) {
            String name = child.getName();
            // Children are matched by name only; a foreign registration reusing a contributed
            // literal is merged into that node and does not show up here.
            if (!CONTRIBUTIONS.containsKey(name)) {
                FOREIGN_CHILDREN.add(name);
            }
        }
        if (!FOREIGN_CHILDREN.isEmpty()) {
            PckrEngineMod.LOGGER.warn("PCKR Engine SECURITY WARNING: /{} has {} subcommand(s) not "
                            + "registered through PckrCommands: {}. Those are outside the PCKR "
                            + "permission model and their guards depend on Brigadier merge order. "
                            + "Migrate them to PckrCommands.contribute(...).",
                    ROOT, FOREIGN_CHILDREN.size(), String.join(", ", FOREIGN_CHILDREN));
            // The audit target joins names without spaces; the log message uses ", " for
            // readability.
            PckrAudit.recordSystem("commands.foreign_subcommand",
                    String.join(",", FOREIGN_CHILDREN),
                    PckrAuditRecord.Outcome.FAILED, "not registered through PckrCommands");
        }
    }

    /** Foreign subcommand names found at the last self-test (empty on a clean install). */
    public static List<String> foreignChildren() {
        synchronized (PckrCommands.class) {
            // A copy is returned so callers cannot observe or change the list while a later
            // self-test rewrites it.
            return List.copyOf(FOREIGN_CHILDREN);
        }
    }

    /** Contributed literal names, in contribution order. */
    public static List<String> contributedLiterals() {
        synchronized (PckrCommands.class) {
            return List.copyOf(CONTRIBUTIONS.keySet());
        }
    }

    // ── The privileged-execution funnel ──────────────────────────────────────

    /**
     * Re-check the node, rate-limit, run the action, and audit the result.
     *
     * <p>A {@link CommandSyntaxException} thrown by the action is recorded as
     * {@link PckrAuditRecord.Outcome#FAILED} and rethrown so vanilla renders its usage hint; any
     * other exception is recorded, logged and reported to the source as a failure.
     *
     * @return the action's return value, or {@code 0} when the action did not run or failed
     * @throws CommandSyntaxException when the action failed with a (re-thrown) usage error
     */
    public static int execute(CommandSourceStack source, String permissionNodeId, String action,
                              String target, PrivilegedAction body) throws CommandSyntaxException {
        // The permission is checked again here, independent of the requires() guard that admitted
        // the command.
        PckrPermissions.Verdict verdict = PckrPermissions.resolve(source, permissionNodeId);
        // A denial does not consume a rate-limit token, since the limiter is only consulted after
        // this check passes.
        if (!verdict.allowed()) {
            PckrAudit.record(source, permissionNodeId, action, target,
                    PckrAuditRecord.Outcome.DENIED, verdict.reason().name());
            source.sendFailure(Component.literal("You do not have permission to do that."));
            return 0;
        }
        // The token is spent before the action runs, so an action that then fails still uses up
        // budget.
        if (!PckrPermissions.consumeRateLimit(source, permissionNodeId)) {
            PckrAudit.record(source, permissionNodeId, action, target,
                    PckrAuditRecord.Outcome.RATE_LIMITED, null);
            source.sendFailure(Component.literal(
                    "That command is being used too frequently. Try again shortly."));
            return 0;
        }
        try {
            // The ALLOWED record is written only after the body returns normally; a throwing body
            // produces a FAILED record instead.
            int result = body.run();
            PckrAudit.record(source, permissionNodeId, action, target,
                    PckrAuditRecord.Outcome.ALLOWED, null);
            return result;
        } catch (CommandSyntaxException userError) {
            PckrAudit.record(source, permissionNodeId, action, target,
                    PckrAuditRecord.Outcome.FAILED, "invalid_usage");
            throw userError;
        } catch (Exception error) {
            // Only the exception's simple class name is audited; the message and stack trace go to
            // the server log only.
            PckrAudit.record(source, permissionNodeId, action, target,
                    PckrAuditRecord.Outcome.FAILED, error.getClass().getSimpleName());
            PckrEngineMod.LOGGER.error("PCKR Engine: command '{}' failed", action, error);
            source.sendFailure(Component.literal(
                    "That command failed. See the server log for details."));
            return 0;
        }
    }

    /** The privileged action run by {@link #execute}; returns Brigadier's result code. */
    @FunctionalInterface
    public interface PrivilegedAction {
        /**
         * Declared to throw Exception so actions can throw checked exceptions, which execute turns
         * into audited failures.
         */
        int run() throws Exception;
    }

    // ── Test support ─────────────────────────────────────────────────────────

    static synchronized void clearForTesting() {
        CONTRIBUTIONS.clear();
        FOREIGN_CHILDREN.clear();
        registered = false;
    }
}
