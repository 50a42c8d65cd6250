// Stand-in for DataFixerUpper's codec, on JSON only: what Codec.STRING.fieldOf(..) needs.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<A> {
	Codec<String> STRING = of(element -> {
		if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
			throw new IllegalArgumentException("Not a string: " + element);
		}
		return element.getAsString();
	}, JsonPrimitive::new);

	A decode(JsonElement input);

	JsonElement encode(A value);

	static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
		return new Codec<>() {
			@Override
			public A decode(JsonElement input) {
				return decoder.apply(input);
			}

			@Override
			public JsonElement encode(A value) {
				return encoder.apply(value);
			}
		};
	}

	/** The value of one named field of a JSON object; a missing field fails to decode. */
	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return MapCodec.of(object -> {
			if (!object.has(name)) {
				throw new IllegalArgumentException("No key " + name + " in " + object);
			}
			return self.decode(object.get(name));
		}, (value, object) -> object.add(name, self.encode(value)));
	}
}
