// Stand-in for Minecraft's native image: a decoded picture of known size.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Keeps only the size; Minecraft's NativeImage also holds the pixels.
 */
public final class NativeImage {
	private final int width;
	private final int height;

	private NativeImage(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static NativeImage read(InputStream stream) throws IOException {
		BufferedImage image = ImageIO.read(stream);
		if (image == null) {
			throw new IOException("not an image");
		}
		return new NativeImage(image.getWidth(), image.getHeight());
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
