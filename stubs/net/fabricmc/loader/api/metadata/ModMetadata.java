// Stand-in for the Fabric loader's mod metadata, parsed from a fabric.mod.json document.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.Version;

public final class ModMetadata {
	private final JsonObject json;
	private final String type;

	public ModMetadata(JsonObject json, String type) {
		this.json = json;
		this.type = type;
	}

	public String getId() {
		return text("id");
	}

	public String getName() {
		String name = text("name");
		return name == null ? getId() : name;
	}

	public String getType() {
		return type;
	}

	public Version getVersion() {
		return new Version(text("version"));
	}

	public String getDescription() {
		String description = text("description");
		return description == null ? "" : description;
	}

	public Collection<Person> getAuthors() {
		List<Person> people = new ArrayList<>();
		for (JsonElement author : array("authors")) {
			people.add(new Person(author.isJsonObject() ? author.getAsJsonObject().get("name").getAsString() : author.getAsString()));
		}
		return people;
	}

	public Collection<String> getLicense() {
		JsonElement license = json.get("license");
		if (license != null && license.isJsonPrimitive()) {
			return List.of(license.getAsString());
		}
		return array("license").stream().map(JsonElement::getAsString).toList();
	}

	public ContactInformation getContact() {
		Map<String, String> entries = new LinkedHashMap<>();
		if (json.get("contact") instanceof JsonObject contact) {
			contact.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
		}
		return new ContactInformation(entries);
	}

	public ModEnvironment getEnvironment() {
		return ModEnvironment.of(text("environment"));
	}

	/** The icon for the requested size: a plain "icon" string serves every size, a map picks the nearest size at or above it. */
	public Optional<String> getIconPath(int size) {
		JsonElement icon = json.get("icon");
		if (icon == null) {
			return Optional.empty();
		}
		if (icon.isJsonPrimitive()) {
			return Optional.of(icon.getAsString());
		}
		String best = null;
		int bestSize = Integer.MAX_VALUE;
		for (Map.Entry<String, JsonElement> entry : icon.getAsJsonObject().entrySet()) {
			int candidate = Integer.parseInt(entry.getKey());
			if (candidate >= size && candidate < bestSize) {
				bestSize = candidate;
				best = entry.getValue().getAsString();
			}
		}
		// When every size in the icon map is below the one requested, this stub gives an empty
		// result, whereas the Fabric loader falls back to the largest icon it has.
		return Optional.ofNullable(best);
	}

	private String text(String key) {
		JsonElement element = json.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private List<JsonElement> array(String key) {
		List<JsonElement> items = new ArrayList<>();
		if (json.get(key) != null && json.get(key).isJsonArray()) {
			json.get(key).getAsJsonArray().forEach(items::add);
		}
		return items;
	}
}
