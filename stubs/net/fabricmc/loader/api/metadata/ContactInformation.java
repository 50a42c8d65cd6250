// Stand-in for the Fabric loader's contact block of a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.Map;
import java.util.Optional;

public record ContactInformation(Map<String, String> entries) {
	public Optional<String> get(String key) {
		return Optional.ofNullable(entries.get(key));
	}
}
