// Stand-in for Fabric API's resource conditions: the registered condition types, and the
// evaluation of a data file's "fabric:load_conditions" array.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public final class ResourceConditions {
	public static final String CONDITIONS_KEY = "fabric:load_conditions";
	private static final Map<Identifier, ResourceConditionType<?>> TYPES = new ConcurrentHashMap<>();

	private ResourceConditions() {
	}

	public static void register(ResourceConditionType<?> type) {
		if (TYPES.putIfAbsent(type.id(), type) != null) {
			throw new IllegalArgumentException("Duplicate resource condition type " + type.id());
		}
	}

	/**
	 * Whether every condition of the file holds; a file without conditions always loads. An
	 * unknown condition type or a condition that fails to decode throws.
	 */
	public static boolean conditionsMet(JsonObject file) {
		JsonElement conditions = file.get(CONDITIONS_KEY);
		if (conditions == null) {
			return true;
		}
		for (JsonElement element : conditions.getAsJsonArray()) {
			JsonObject condition = element.getAsJsonObject();
			Identifier id = Identifier.parse(condition.get("condition").getAsString());
			ResourceConditionType<?> type = TYPES.get(id);
			if (type == null) {
				throw new IllegalArgumentException("Unknown resource condition " + id);
			}
			if (!type.codec().decode(condition).test(null)) {
				return false;
			}
		}
		return true;
	}
}
