// Stand-in for Minecraft's common stream codecs.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
	/**
	 * No length limit, unlike Minecraft's STRING_UTF8, capped at 32767 characters.
	 */
	public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
		@Override
		public String decode(FriendlyByteBuf buffer) {
			return buffer.readUtf();
		}

		@Override
		public void encode(FriendlyByteBuf buffer, String value) {
			buffer.writeUtf(value);
		}
	};

	private ByteBufCodecs() {
	}

	/** A length-prefixed list of the element codec's values. */
	public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
		return element -> new StreamCodec<>() {
			@Override
			public List<V> decode(B buffer) {
				int size = buffer.readVarInt();
				List<V> values = new ArrayList<>(Math.min(size, 65536));
				for (int i = 0; i < size; i++) {
					values.add(element.decode(buffer));
				}
				return values;
			}

			@Override
			public void encode(B buffer, List<V> values) {
				buffer.writeVarInt(values.size());
				for (V value : values) {
					element.encode(buffer, value);
				}
			}
		};
	}
}
