// Stand-in for DataFixerUpper's map codec, on JSON objects only.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface MapCodec<A> {
	A decode(JsonObject input);

	void encode(A value, JsonObject output);

	static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
		return new MapCodec<>() {
			@Override
			public A decode(JsonObject input) {
				return decoder.apply(input);
			}

			@Override
			public void encode(A value, JsonObject output) {
				encoder.accept(value, output);
			}
		};
	}

	default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
		MapCodec<A> self = this;
		return of(input -> to.apply(self.decode(input)), (value, output) -> self.encode(from.apply(value), output));
	}
}
