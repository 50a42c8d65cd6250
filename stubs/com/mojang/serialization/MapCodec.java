// Stand-in for DataFixerUpper's map codec, decoding JSON objects only.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

@FunctionalInterface
public interface MapCodec<A> {
	A decode(JsonObject input);

	/** Decoding maps through {@code to}; {@code from} is the way back, which only encoding would use. */
	default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
		return input -> to.apply(decode(input));
	}
}
