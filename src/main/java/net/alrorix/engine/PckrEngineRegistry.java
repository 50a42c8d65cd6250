/*
 * Holds the managed mods registered by id, the mods seen as loaded with their display names, and
 * registration error messages, all in insertion order. Every method is synchronized on the
 * instance, and getters return copies. clear empties all three and also clears the compatibility
 * reports.
 */
package net.alrorix.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PckrEngineRegistry {
	private final Map<String, PckrManagedMod> recognizedMods = new LinkedHashMap<>();
	private final Map<String, String> loadedMods = new LinkedHashMap<>();
	private final List<String> registrationErrors = new ArrayList<>();

	public synchronized void register(PckrManagedMod mod) {
		// A duplicate id throws and the first registration is kept.
		if (this.recognizedMods.containsKey(mod.id())) {
			throw new IllegalArgumentException("Duplicate PCKR managed mod id: " + mod.id());
		}

		this.recognizedMods.put(mod.id(), mod);
	}

	public synchronized PckrManagedMod getMod(String modId) {
		return this.recognizedMods.get(modId);
	}

	public synchronized void observeLoadedMod(String id, String displayName) {
		if (id == null || id.isBlank()) {
			throw new IllegalArgumentException("loaded mod id must not be blank");
		}
		// A null or blank display name falls back to the id; observing an id again replaces its
		// name but keeps its original position.
		this.loadedMods.put(id, displayName == null || displayName.isBlank() ? id : displayName);
	}

	public synchronized List<PckrManagedMod> recognizedMods() {
		return List.copyOf(this.recognizedMods.values());
	}

	public synchronized Map<String, String> loadedMods() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(this.loadedMods));
	}

	public synchronized boolean recognizes(String modId) {
		return this.recognizedMods.containsKey(modId);
	}

	public synchronized List<String> getRegistrationErrors() {
		return List.copyOf(this.registrationErrors);
	}

	public synchronized void addError(String error) {
		this.registrationErrors.add(error);
	}

	public synchronized void clear() {
		this.recognizedMods.clear();
		this.loadedMods.clear();
		this.registrationErrors.clear();
		PckrCompatibilityMode.clearReports();
	}
}
