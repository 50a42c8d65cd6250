// Stand-in for Minecraft's registry: values by identifier, and identifiers by value.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
	private final Map<Identifier, T> byId = new LinkedHashMap<>();

	public synchronized T register(Identifier id, T value) {
		if (byId.putIfAbsent(id, value) != null) {
			throw new IllegalStateException("Duplicate registration of " + id);
		}
		return value;
	}

	public synchronized Optional<T> getOptional(Identifier id) {
		return Optional.ofNullable(byId.get(id));
	}

	/** The identifier of a registered value, or null for one that is not registered. */
	public synchronized Identifier getKey(T value) {
		// Null even for blocks; Minecraft's block registry gives air.
		return byId.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
	}
}
