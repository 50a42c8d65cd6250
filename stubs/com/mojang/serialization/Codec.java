// Stand-in for DataFixerUpper's codec, decoding JSON only: what Codec.STRING.fieldOf(..) needs.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
	Codec<String> STRING = element -> {
		if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
			throw new IllegalArgumentException("Not a string: " + element);
		}
		return element.getAsString();
	};

	/**
	 * Throws on bad input, where the library returns an error result instead.
	 */
	A decode(JsonElement input);

	/** The value of one named field of a JSON object; a missing field fails to decode. */
	default MapCodec<A> fieldOf(String name) {
		return object -> {
			if (!object.has(name)) {
				throw new IllegalArgumentException("No key " + name + " in " + object);
			}
			return decode(object.get(name));
		};
	}
}
