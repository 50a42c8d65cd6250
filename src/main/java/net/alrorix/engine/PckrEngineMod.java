/*
 * Fabric mod entry point that sets up the engine's security, its own managed config values and the
 * /pckr subcommands. Initialisation registers the sync packet and a resource condition, loads
 * security config and permission nodes, then hooks player join and disconnect. Each command runs
 * through PckrCommands.execute with a permission node, an audit action name and a target. Commands
 * that change values (set, import, reload) persist or reload, then push a fresh config snapshot to
 * every online player. Shared state is the reload guard flag and a lazily created profile store.
 */
package net.alrorix.engine;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.alrorix.engine.network.PckrConfigSyncPacket;
import net.alrorix.engine.resource.PckrModEnabledResourceCondition;
import net.alrorix.engine.security.PckrAudit;
import net.alrorix.engine.security.PckrCommands;
import net.alrorix.engine.security.PckrPermissionTier;
import net.alrorix.engine.security.PckrPermissions;
import net.alrorix.engine.security.PckrSecurityConfig;
import net.alrorix.engine.security.PckrText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PckrEngineMod implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("pckr_engine");

	/**
	 * Permission node ids, each registered with a default tier in bootstrapSecurity and passed as
	 * the node to PckrCommands.contribute, guard and execute.
	 */
	public static final String NODE_RELOAD = "pckr.admin.reload";
	public static final String NODE_SECURITY_RELOAD = "pckr.admin.security.reload";
	public static final String NODE_BYPASS_RATE_LIMIT = "pckr.bypass.ratelimit";
	public static final String NODE_SET = "pckr.admin.set";
	public static final String NODE_EXPORT = "pckr.admin.export";
	public static final String NODE_IMPORT = "pckr.admin.import";
	public static final String NODE_AUDIT_TAIL = "pckr.admin.audit.tail";

	/**
	 * Set only while reloadEverything runs, so a second reload started meanwhile is refused rather
	 * than overlapping.
	 */
	private static final AtomicBoolean RELOAD_IN_FLIGHT = new AtomicBoolean(false);
	/**
	 * Volatile so the double-checked locking in profileStore() sees a fully built instance; stays
	 * null until the first export or import.
	 */
	private static volatile PckrProfileStore profileStore;

	@Override
	public void onInitialize() {
		// Registered before the JOIN handler below can send this packet type.
		PckrConfigSyncPacket.register();
		ResourceConditions.register(PckrModEnabledResourceCondition.TYPE);
		// Runs before registerCommands, so the audit log and permission nodes exist before any
		// command that uses them is contributed.
		bootstrapSecurity();

		// The engine registers itself as a managed mod with a boolean "enabled" value defaulting
		// to true and a status value; status values are never set, exported, imported or synced.
		PckrEngine.registerManagedMod(PckrManagedMod.builder("pckr_engine", "PCKR Engine", PckrModSide.BOTH)
				.intendedMinecraftVersion("26.1.2")
				.value(PckrValues.bool("enabled", "Engine Enabled", "Engine", true))
				.value(PckrValues.status("state", "State", "Engine", "Ready"))
				.build());
		PckrEngine.observeLoadedFabricMods();
		// Each joining player receives a full snapshot of syncable values; later changes reach
		// them through broadcastConfig.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
				sender.sendPacket(new PckrConfigSyncPacket(syncEntries())));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Per-player permission state and any live audit tail are keyed by UUID and dropped
			// here, so a tail does not outlive the session.
			ServerPlayer player = handler.getPlayer();
			if (player != null) {
				PckrPermissions.forgetPlayer(player.getUUID());
				PckrAudit.stopTail(player.getUUID());
			}
		});
		registerCommands();
		PckrCommands.install();
	}

	private void bootstrapSecurity() {
		// Order matters: the audit log is initialised first, then the default config file is
		// written if absent, then it is loaded. Reload, security reload, set, import and audit
		// tail default to ADMIN, while the rate-limit bypass and export default to ELEVATED.
		PckrAudit.initialise(FabricLoader.getInstance().getGameDir());
		writeDefaultSecurityConfigIfMissing();
		loadSecurityConfig();
		PckrPermissions.register(NODE_RELOAD, "pckr_engine", PckrPermissionTier.ADMIN,
				"Reload PCKR configuration and server resources.");
		PckrPermissions.register(NODE_SECURITY_RELOAD, "pckr_engine", PckrPermissionTier.ADMIN,
				"Re-read pckr_security.json without restarting the server.");
		PckrPermissions.register(NODE_BYPASS_RATE_LIMIT, "pckr_engine", PckrPermissionTier.ELEVATED,
				"Exempt from PCKR command rate limits.");
		PckrPermissions.register(NODE_SET, "pckr_engine", PckrPermissionTier.ADMIN,
				"Set a single PCKR value from the command line -- the CLI equivalent of the in-menu control.");
		PckrPermissions.register(NODE_EXPORT, "pckr_engine", PckrPermissionTier.ELEVATED,
				"Export the current PCKR configuration to a named profile file.");
		PckrPermissions.register(NODE_IMPORT, "pckr_engine", PckrPermissionTier.ADMIN,
				"Import a named PCKR configuration profile and apply it to the live configuration.");
		PckrPermissions.register(NODE_AUDIT_TAIL, "pckr_engine", PckrPermissionTier.ADMIN,
				"Stream the live PCKR audit log to this command source as new entries are recorded.");
	}

	private static PckrProfileStore profileStore() {
		// Reads the volatile field once on the fast path; the null check is repeated inside the
		// lock so two first callers cannot build two stores.
		PckrProfileStore local = profileStore;
		if (local == null) {
			synchronized (PckrEngineMod.class) {
				local = profileStore;
				if (local == null) {
					local = new PckrProfileStore(FabricLoader.getInstance().getConfigDir());
					profileStore = local;
				}
			}
		}
		return local;
	}

	/** A missing pckr_security.json is written with the default document, so operators can edit it. */
	private static void writeDefaultSecurityConfigIfMissing() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve(PckrSecurityConfig.FILE_NAME);
		// An existing file is never overwritten, even if it is empty or invalid.
		if (Files.exists(file)) {
			return;
		}
		try {
			// Creates the config directory when it does not exist yet.
			Files.createDirectories(file.getParent());
			Files.writeString(file, PckrSecurityConfig.defaultDocument());
		} catch (IOException error) {
			// Only the exception class name is logged, not its message; the load that follows
			// still runs.
			LOGGER.warn("PCKR Engine could not write the default security config ({})", error.getClass().getSimpleName());
		}
	}

	/** Reads pckr_security.json and applies it to the live permission registry. */
	private static void loadSecurityConfig() {
		PckrSecurityConfig config = PckrSecurityConfig.load(
				FabricLoader.getInstance().getConfigDir().resolve(PckrSecurityConfig.FILE_NAME));
		// Config is applied before its warnings are logged, and each warning is cut to 200
		// characters by PckrText.forLog.
		PckrPermissions.applyConfig(config);
		for (String warning : config.warnings()) {
			LOGGER.warn("PCKR Engine security config: {}", PckrText.forLog(warning, 200));
		}
	}

	private void registerCommands() {
		// Every subtree is contributed under its permission node. Reload does its work only
		// through reloadEverything, which also enforces single-flight.
		PckrCommands.contribute("pckr_engine", NODE_RELOAD,
				Commands.literal("reload")
						.executes(context -> PckrCommands.execute(context.getSource(), NODE_RELOAD,
								"config.reload", "engine",
								() -> reloadEverything(context.getSource()))));

		// The "security" literal has no executes of its own, so only its children run. Reload,
		// nodes and audit all reuse the security-reload node, while tail and tail off require the
		// separate audit-tail node.
		PckrCommands.contribute("pckr_engine", NODE_SECURITY_RELOAD,
				Commands.literal("security")
						.then(Commands.literal("reload")
								.requires(PckrCommands.guard(NODE_SECURITY_RELOAD))
								.executes(context -> PckrCommands.execute(context.getSource(), NODE_SECURITY_RELOAD,
										"security.reload", "pckr_security.json", () -> {
											// Re-reads and applies the file in the same way as at
											// startup, including logging its warnings.
											loadSecurityConfig();
											context.getSource().sendSuccess(() ->
													Component.literal("§a[PCKR Engine] Security configuration reloaded."), true);
											return 1;
										})))
						.then(Commands.literal("nodes")
								.requires(PckrCommands.guard(NODE_SECURITY_RELOAD))
								.executes(context -> PckrCommands.execute(context.getSource(), NODE_SECURITY_RELOAD,
										"security.nodes", null, () -> {
											// One line per registered node, sorted by id: the id,
											// its default tier and its description, using §
											// formatting codes for colour.
											PckrPermissions.catalog().stream()
													.sorted((a, b) -> a.id().compareTo(b.id()))
													.forEach(node -> context.getSource().sendSuccess(() ->
															Component.literal("§7" + node.id()
																	+ " §8[" + node.defaultTier()
																	+ "] §f" + node.description()), false));
											return 1;
										})))
						.then(Commands.literal("audit")
								.requires(PckrCommands.guard(NODE_SECURITY_RELOAD))
								.executes(context -> PckrCommands.execute(context.getSource(), NODE_SECURITY_RELOAD,
										"security.audit", null, () -> {
											// Shows at most the 20 most recent records, or a
											// placeholder line when there are none.
											List<String> recent = PckrAudit.recent(20);
											if (recent.isEmpty()) {
												context.getSource().sendSuccess(() ->
														Component.literal("§7No audit records yet."), false);
											}
											for (String line : recent) {
												context.getSource().sendSuccess(() ->
														Component.literal("§7" + line), false);
											}
											return 1;
										}))
								.then(Commands.literal("tail")
										.requires(PckrCommands.guard(NODE_AUDIT_TAIL))
										.executes(context -> PckrCommands.execute(context.getSource(), NODE_AUDIT_TAIL,
												"security.audit.tail", null,
												() -> startAuditTail(context.getSource())))
										.then(Commands.literal("off")
												.requires(PckrCommands.guard(NODE_AUDIT_TAIL))
												.executes(context -> PckrCommands.execute(context.getSource(), NODE_AUDIT_TAIL,
														"security.audit.tail_off", null,
														() -> stopAuditTail(context.getSource()))))))
		);

		// The value argument is greedy, so it can contain spaces, while mod and key must each be a
		// single word.
		PckrCommands.contribute("pckr_engine", NODE_SET,
				Commands.literal("set")
						.then(Commands.argument("mod", StringArgumentType.word())
								.then(Commands.argument("key", StringArgumentType.word())
										.then(Commands.argument("value", StringArgumentType.greedyString())
												.executes(PckrEngineMod::runSet)))));

		PckrCommands.contribute("pckr_engine", NODE_EXPORT,
				Commands.literal("export")
						.then(Commands.argument("name", StringArgumentType.word())
								.executes(PckrEngineMod::runExport)));

		PckrCommands.contribute("pckr_engine", NODE_IMPORT,
				Commands.literal("import")
						.then(Commands.argument("name", StringArgumentType.word())
								.executes(PckrEngineMod::runImport)));
	}

	/**
	 * /pckr set &lt;mod&gt; &lt;key&gt; &lt;value&gt; -- the command-line equivalent of the in-menu control.
	 * ACTION and STATUS values cannot be set this way.
	 */
	private static int runSet(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		String modId = StringArgumentType.getString(context, "mod");
		String key = StringArgumentType.getString(context, "key");
		String rawValue = StringArgumentType.getString(context, "value");
		// The audit target is "mod.key", so set commands are logged per value even when they fail
		// later.
		return PckrCommands.execute(context.getSource(), NODE_SET, "set", modId + "." + key, () -> {
			CommandSourceStack source = context.getSource();
			// Checks run in a fixed order, and each failure sends a message and returns 0: unknown
			// mod, unknown key, ACTION or STATUS type, unparsable text, and a value rejected by
			// mutate.
			PckrManagedMod mod = PckrEngine.registry().getMod(modId);
			if (mod == null) {
				source.sendFailure(Component.literal("Unknown PCKR mod: '" + modId + "'."));
				return 0;
			}
			PckrValue<?> value = findValue(mod, key);
			if (value == null) {
				source.sendFailure(Component.literal("Mod '" + modId + "' has no value '" + key + "'."));
				return 0;
			}
			if (value.type() == PckrValueType.ACTION || value.type() == PckrValueType.STATUS) {
				source.sendFailure(Component.literal("'" + key + "' is " + value.type()
						+ " and cannot be set directly."));
				return 0;
			}
			// A null result from the typed parse is treated as invalid text for that value's type.
			Object parsed = PckrEnginePersistence.parseTypedValue(value, rawValue);
			if (parsed == null) {
				source.sendFailure(Component.literal("'" + rawValue + "' is not a valid value for '" + key + "'."));
				return 0;
			}
			PckrValueMutation result = value.mutate(parsed);
			if (!result.accepted()) {
				source.sendFailure(Component.literal("Rejected: " + result.message()));
				return 0;
			}
			// Values are saved and broadcast only after an accepted mutation; a rejected one
			// leaves both the stored file and the clients untouched.
			PckrEngine.saveRegisteredValues();
			broadcastConfig(source.getServer());
			// Reports the value as stored after mutate, not the raw text typed.
			Object applied = value.currentValue();
			source.sendSuccess(() -> Component.literal("§a[PCKR Engine] " + modId + "." + key + " = " + applied), true);
			return 1;
		});
	}

	private static PckrValue<?> findValue(PckrManagedMod mod, String key) {
		// Linear search with an exact, case-sensitive key match; the first match wins, and null
		// means the mod has no such key.
		for (PckrValue<?> candidate : mod.values()) {
			if (candidate.key().equals(key)) {
				return candidate;
			}
		}
		return null;
	}

	/** Writes the current non-null, settable values of every recognized mod to a named profile file. */
	private static int runExport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		String name = StringArgumentType.getString(context, "name");
		return PckrCommands.execute(context.getSource(), NODE_EXPORT, "export", name, () -> {
			CommandSourceStack source = context.getSource();
			try {
				// LinkedHashMap keeps registry and value order in the written profile. Values are
				// stored as toString text, which runImport later parses back through
				// parseTypedValue.
				Map<String, Map<String, String>> data = new LinkedHashMap<>();
				for (PckrManagedMod mod : PckrEngine.registry().recognizedMods()) {
					Map<String, String> values = new LinkedHashMap<>();
					for (PckrValue<?> value : mod.values()) {
						if (value.type() == PckrValueType.ACTION || value.type() == PckrValueType.STATUS) {
							continue;
						}
						Object current = value.currentValue();
						if (current != null) {
							values.put(value.key(), current.toString());
						}
					}
					// Mods with nothing exportable are left out of the profile entirely.
					if (!values.isEmpty()) {
						data.put(mod.id(), values);
					}
				}
				// A bad name or a write failure surfaces as one of the two caught exceptions, and
				// its message is shown cut to 160 characters.
				profileStore().write(name, data);
				source.sendSuccess(() -> Component.literal("§a[PCKR Engine] Exported the current configuration to '"
						+ name + "'."), true);
				return 1;
			} catch (IllegalArgumentException | PckrProfileStore.PckrProfileIoException badRequest) {
				source.sendFailure(Component.literal(PckrText.sanitiseForDisplay(badRequest.getMessage(), 160)));
				return 0;
			}
		});
	}

	/**
	 * Reads a named profile and applies each value that parses and is accepted. Unknown mods or keys,
	 * ACTION/STATUS values, unparsable and rejected values are skipped and counted.
	 */
	private static int runImport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		String name = StringArgumentType.getString(context, "name");
		return PckrCommands.execute(context.getSource(), NODE_IMPORT, "import", name, () -> {
			CommandSourceStack source = context.getSource();
			try {
				// Unknown mods count every listed key as skipped. For example, unknown mod a with
				// keys x and y, plus known mod b with a valid z and an unknown w, gives 1 applied
				// and 3 skipped.
				Map<String, Map<String, String>> data = profileStore().read(name);
				int applied = 0;
				int skipped = 0;
				for (Map.Entry<String, Map<String, String>> modEntry : data.entrySet()) {
					PckrManagedMod mod = PckrEngine.registry().getMod(modEntry.getKey());
					if (mod == null) {
						skipped += modEntry.getValue().size();
						continue;
					}
					for (Map.Entry<String, String> valueEntry : modEntry.getValue().entrySet()) {
						PckrValue<?> value = findValue(mod, valueEntry.getKey());
						if (value == null || value.type() == PckrValueType.ACTION || value.type() == PckrValueType.STATUS) {
							skipped++;
							continue;
						}
						Object parsed = PckrEnginePersistence.parseTypedValue(value, valueEntry.getValue());
						if (parsed == null) {
							skipped++;
							continue;
						}
						// Each value is mutated as it is reached, with no rollback, so values
						// accepted before a later rejection stay applied.
						if (value.mutate(parsed).accepted()) {
							applied++;
						} else {
							skipped++;
						}
					}
				}
				// Saving and broadcasting happen even when nothing was applied.
				PckrEngine.saveRegisteredValues();
				broadcastConfig(source.getServer());
				// Copied into effectively final locals so the message lambda can capture the
				// counts.
				int finalApplied = applied;
				int finalSkipped = skipped;
				source.sendSuccess(() -> Component.literal("§a[PCKR Engine] Imported '" + name
						+ "': " + finalApplied + " value(s) applied, " + finalSkipped + " skipped."), true);
				return 1;
			} catch (IllegalArgumentException | PckrProfileStore.PckrProfileIoException badRequest) {
				source.sendFailure(Component.literal(PckrText.sanitiseForDisplay(badRequest.getMessage(), 160)));
				return 0;
			}
		});
	}

	/** /pckr security audit tail -- streams live audit records to this player until '/pckr security audit tail off'. */
	private static int startAuditTail(CommandSourceStack source) throws CommandSyntaxException {
		// Throws CommandSyntaxException for a non-player source such as the console, so tailing
		// works only for players.
		ServerPlayer player = source.getPlayerOrException();
		UUID id = player.getUUID();
		// At most one tail per player UUID; a second start is refused with 0.
		if (PckrAudit.isTailing(id)) {
			source.sendFailure(Component.literal("You are already tailing the PCKR audit log. Use '/pckr security audit tail off' to stop."));
			return 0;
		}
		MinecraftServer server = source.getServer();
		// The listener looks the player up by UUID for each record and drops the line when that
		// player is not online, instead of holding on to the ServerPlayer.
		PckrAudit.startTail(id, line -> {
			ServerPlayer target = server.getPlayerList().getPlayer(id);
			if (target != null) {
				PckrPlayerMessages.system(target, Component.literal("§7[audit] " + line));
			}
		});
		source.sendSuccess(() -> Component.literal("§a[PCKR Engine] Now tailing the audit log live. "
				+ "Use '/pckr security audit tail off' to stop."), false);
		return 1;
	}

	private static int stopAuditTail(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		// Called whether or not a tail is active, and always reports success.
		PckrAudit.stopTail(player.getUUID());
		source.sendSuccess(() -> Component.literal("§a[PCKR Engine] Stopped tailing the audit log."), false);
		return 1;
	}

	private static int reloadEverything(CommandSourceStack source) {
		// compareAndSet claims the flag atomically, so a concurrent caller gets a failure and 0.
		// The finally block clears the flag even if the reload throws.
		if (!RELOAD_IN_FLIGHT.compareAndSet(false, true)) {
			source.sendFailure(Component.literal("A PCKR reload is already running."));
			return 0;
		}
		try {
			MinecraftServer server = source.getServer();
			// Engine configs are reloaded first, then server resources are reloaded with the
			// currently selected pack ids, so the same packs are re-read.
			List<String> results = PckrEngine.reload(server);
			server.reloadResources(server.getPackRepository().getSelectedIds());
			source.sendSuccess(() -> Component.literal("§a[PCKR Engine] Reloaded configurations:"), true);
			for (String result : results) {
				// Sanitise reload-result text before it is shown.
				String safe = PckrText.sanitiseForDisplay(result, 160);
				source.sendSuccess(() -> Component.literal("§7 - " + safe), false);
			}
			// Broadcast runs last, so clients receive the values as they stand after the reload.
			broadcastConfig(server);
			return 1;
		} finally {
			RELOAD_IN_FLIGHT.set(false);
		}
	}

	private static void broadcastConfig(MinecraftServer server) {
		// One packet is built and the same instance is sent to every online player.
		PckrConfigSyncPacket packet = new PckrConfigSyncPacket(syncEntries());
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			ServerPlayNetworking.send(player, packet);
		}
	}

	/** ACTION, STATUS and CLIENT-side values, and null values, are not synced. */
	private static List<PckrConfigSyncPacket.Entry> syncEntries() {
		List<PckrConfigSyncPacket.Entry> entries = new ArrayList<>();
		// Only recognized mods are included. For example, an "enabled" value holding true becomes
		// Entry("pckr_engine", "enabled", "true").
		for (PckrManagedMod mod : PckrEngine.registry().recognizedMods()) {
			for (PckrValue<?> value : mod.values()) {
				if (value.type() == PckrValueType.ACTION || value.type() == PckrValueType.STATUS || value.side() == PckrModSide.CLIENT) {
					continue;
				}
				Object current = value.currentValue();
				if (current != null) {
					entries.add(new PckrConfigSyncPacket.Entry(mod.id(), value.key(), current.toString()));
				}
			}
		}
		return entries;
	}
}
