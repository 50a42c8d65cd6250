// Stand-in for Minecraft's packet buffer: a growable byte buffer with var-ints and UTF-8 strings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
	private byte[] bytes = new byte[64];
	private int writerIndex;
	private int readerIndex;

	public void writeByte(int value) {
		if (writerIndex == bytes.length) {
			bytes = Arrays.copyOf(bytes, bytes.length * 2);
		}
		bytes[writerIndex++] = (byte) value;
	}

	public byte readByte() {
		if (readerIndex >= writerIndex) {
			throw new IndexOutOfBoundsException("no byte left to read at " + readerIndex);
		}
		return bytes[readerIndex++];
	}

	public void writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) {
				throw new IllegalStateException("VarInt too big");
			}
			byte next = readByte();
			value |= (next & 0x7F) << shift;
			if ((next & 0x80) == 0) {
				return value;
			}
		}
	}

	public void writeUtf(String text) {
		byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
		// No length limit, unlike Minecraft, which refuses strings over 32767 characters.
		writeVarInt(encoded.length);
		for (byte b : encoded) {
			writeByte(b);
		}
	}

	public String readUtf() {
		int length = readVarInt();
		if (length < 0 || length > writerIndex - readerIndex) {
			throw new IllegalStateException("string length " + length + " exceeds the readable bytes");
		}
		String text = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
		readerIndex += length;
		return text;
	}
}
