/*
 * Stores each managed mod's settings in two pretty-printed JSON files under the config directory,
 * one for client-side values and one for server-side values, each shaped as mod id to key to
 * string. snapshot reads both files once, so several load calls can share that read. load turns
 * each stored string into a typed object with parseTypedValue and passes it to the value's mutate.
 * save re-reads the files, lays current values over them and writes each file through a temporary
 * sibling. loadJson returns null for a file it cannot parse: snapshot swaps that for an empty map,
 * and save leaves that file untouched.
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
import java.util.Map;
import java.util.Objects;

import net.alrorix.engine.security.PckrText;

public final class PckrEnginePersistence {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private final Path configDir;
	private final Path clientPath;
	private final Path serverPath;

	public PckrEnginePersistence (Path configDir) {
		this.configDir = Objects.requireNonNull(configDir, "configDir");
		this.clientPath = configDir.resolve("pckr_client.json");
		this.serverPath = configDir.resolve("pckr_server.json");
	}

	/**
	 * An unreadable file becomes an empty map here, so loading falls back to defaults instead of
	 * failing; the maps are those produced by loadJson.
	 */
	public Snapshot snapshot () {
		return new Snapshot(Objects.requireNonNullElseGet(loadJson(this.clientPath), HashMap::new),
				Objects.requireNonNullElseGet(loadJson(this.serverPath), HashMap::new));
	}

	public void load (PckrManagedMod mod) {
		load(mod, snapshot(), true);
	}
	public void load (PckrManagedMod mod, Snapshot snapshot) {
		load(mod, snapshot, true);
	}
	public void load (PckrManagedMod mod, boolean permitServerSideFromDisk) {
		load(mod, snapshot(), permitServerSideFromDisk);
	}

	/**
	 * Any value whose side is not CLIENT is read from the server map, and it is skipped when
	 * permitServerSideFromDisk is false. A missing mod entry or missing key leaves the current
	 * value as it is.
	 */
	public void load (PckrManagedMod mod, Snapshot snapshot, boolean permitServerSideFromDisk) {
		Map<String, Map<String, String>> clientData = snapshot.clientData();
		Map<String, Map<String, String>> serverData = snapshot.serverData();
		for (PckrValue<?> value : mod.values()) {
			boolean isClientValue = value.side() == PckrModSide.CLIENT;
			if (!isClientValue && !permitServerSideFromDisk) continue;

			Map<String, Map<String, String>> sourceData = isClientValue ? clientData : serverData;
			Map<String, String> modVals = sourceData.get(mod.id());
			if (modVals == null) continue;

			String rawValue = modVals.get(value.key());
			if (rawValue == null) continue;

			// A null result means ACTION or STATUS, or a string that failed to parse and was
			// already logged, so nothing is mutated.
			Object parsed = parseTypedValue(value, rawValue);
			if (parsed != null) {
				PckrValueMutation result = value.mutate(parsed);
				// mutate can still refuse a well-formed value, for example an integer the value
				// does not accept; the refusal is logged and loading goes on with the next value.
				if (!result.accepted()) {
					PckrEngineMod.LOGGER.warn(
						"PCKR Engine ignored malformed config value for {}.{}: \"{}\". Reason: {}",
						mod.id(), value.key(), PckrText.forLog(rawValue, 64),
						PckrText.forLog(result.message(), 96)
					);
				}
			}
		}
	}

	public void save(List<PckrManagedMod> mods) {
		// Re-reading the files first keeps entries for mods and keys not in this list, so saving
		// one mod never erases another's settings; a file that cannot be read is left as it is.
		Map<String, Map<String, String>> clientData = loadJson(this.clientPath);
		Map<String, Map<String, String>> serverData = loadJson(this.serverPath);

		for (PckrManagedMod mod : mods) {
			for (PckrValue<?> value : mod.values()) {
				// ACTION and STATUS values carry nothing to persist.
				if (value.type() == PckrValueType.ACTION || value.type() == PckrValueType.STATUS) continue;

				Object currentValue = value.currentValue();
				// A null current value writes nothing, so any entry already in the file stays.
				if (currentValue != null) {
					Map<String, Map<String, String>> targetData =
						value.side() == PckrModSide.CLIENT ? clientData : serverData;
					// Null here means loadJson could not read that file, so its values are dropped
					// rather than written over the unreadable file.
					if (targetData == null) continue;
					targetData.computeIfAbsent(mod.id(), k -> new HashMap<>())
							.put(value.key(), currentValue.toString());
				}
			}
		}

		if (clientData != null) saveJson(clientData, this.clientPath);
		if (serverData != null) saveJson(serverData, this.serverPath);
	}


	/**
	 * Missing or empty files yield an empty mutable map; an unreadable or malformed file yields
	 * null, so that it is not overwritten.
	 */
	private Map<String, Map<String, String>> loadJson(Path filePath) {
		// Anything that is not a regular file, including a missing path or a directory, counts as
		// empty.
		if (!Files.isRegularFile(filePath)) {
			return new HashMap<>();
		}
		try (Reader reader = Files.newBufferedReader(filePath)) {
			Map<String, Map<String, String>> data = GSON.fromJson(
					reader, new TypeToken<Map<String, Map<String, String>>>() {}.getType()
			);
			return data != null ? data : new HashMap<>();
		} catch (Exception error) {
			PckrEngineMod.LOGGER.warn(
				"PCKR Engine could not load config {} ({}); defaults are in use",
				filePath.getFileName(), error.getClass().getSimpleName()
			);
			return null;
		}
	}

	private void saveJson(Map<String, Map<String, String>> data, Path filePath) {
		try {
			Path parent = filePath.getParent();
			// Creates the config directory on the first save if it does not exist yet.
			if (parent != null) Files.createDirectories(parent);
			// Writing to "pckr_client.json.tmp" first and then moving it means the real file is
			// only ever replaced by a fully written one.
			Path tempFile = filePath.resolveSibling(filePath.getFileName().toString() + ".tmp");
			try (Writer writer = Files.newBufferedWriter(tempFile)) {
				GSON.toJson(data, writer);
			}
			try {
				Files.move(tempFile, filePath, StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException ignored) {
				// Falls back to a plain replacing move on file systems that cannot move
				// atomically.
				Files.move(tempFile, filePath, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException error) {
			PckrEngineMod.LOGGER.error(
				"PCKR Engine could not save config {} ({})",
				filePath.getFileName(), error.getClass().getSimpleName()
			);
		}
	}

	public static Object parseTypedValue (PckrValue<?> value, String rawValue) {
		try {
			// Example: INTEGER with "42" returns 42; "12a" or "3000000000" makes parseInt throw,
			// which is logged and returns null.
			return switch (value.type()) {
				case BOOLEAN -> parseBoolean(rawValue);
				case INTEGER -> Integer.parseInt(rawValue);
				case SELECT -> rawValue;
				case ACTION, STATUS -> null;
			};
		} catch (NumberFormatException error) {
			PckrEngineMod.LOGGER.warn(
				"PCKR Engine ignored malformed config value for {}: \"{}\"",
				value.key(), PckrText.forLog(rawValue, 64)
			);
			return null;
		}
	}

	/**
	 * Case-insensitive, so "TRUE" and "False" are accepted; any other text, such as "yes" or "1",
	 * is logged and returns null.
	 */
	private static Boolean parseBoolean (String rawValue) {
		if ("true".equalsIgnoreCase(rawValue)) {
			return true;
		}
		if ("false".equalsIgnoreCase(rawValue)) {
			return false;
		}

		PckrEngineMod.LOGGER.warn(
			"PCKR Engine ignored malformed boolean config value: \"{}\"",
			PckrText.forLog(rawValue, 64)
		);
		return null;
	}

	public record Snapshot(
			Map<String, Map<String, String>> clientData,
			Map<String, Map<String, String>> serverData
	) {}
}
